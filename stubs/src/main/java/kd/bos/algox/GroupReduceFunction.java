// Stand-in for the platform's GroupReduceFunction: reduces the rows of one group.
package kd.bos.algox;

import kd.bos.algo.RowMeta;

public abstract class GroupReduceFunction {
    public abstract void reduce(Iterable<RowX> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
