// Stand-in for the platform's Input: a source of rows for an AlgoX job.
package kd.bos.algo;

import java.util.List;

import kd.bos.algox.RowX;

public interface Input {
    RowMeta getRowMeta();

    List<RowX> read();
}
