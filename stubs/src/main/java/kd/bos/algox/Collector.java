// Stand-in for the platform's Collector: takes the rows a reduce function emits.
package kd.bos.algox;

public interface Collector {
    void collect(RowX row);
}
