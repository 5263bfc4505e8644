// Stand-in for the platform's DataSet: the rows of a query, closable without a checked exception.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    default void close() {
    }
}
