// Stand-in for the platform's JobSession: builds data sets and runs their outputs in memory on commit.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Input;

public class JobSession {
    final List<Runnable> outputs = new ArrayList<>();
    private int parallelism;

    public DataSetX fromInput(Input... inputs) {
        return new DataSetX(this, inputs[0].getRowMeta(), () -> {
            List<RowX> rows = new ArrayList<>();
            for (Input input : inputs) {
                rows.addAll(input.read());
            }
            return rows;
        });
    }

    public JobSession getContext() {
        return this;
    }

    public void setParallelism(int parallelism) {
        this.parallelism = parallelism;
    }

    /**
     * The timeout is ignored here, whereas the platform's commit waits at most that long for the
     * job.
     */
    public void commit(long timeout, TimeUnit unit) {
        outputs.forEach(Runnable::run);
        outputs.clear();
    }
}
