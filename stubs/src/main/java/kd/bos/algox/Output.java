// Stand-in for the platform's job output: receives all rows of a data set when the job runs.
package kd.bos.algox;

public interface Output {
    void write(Iterable<RowX> rows);
}
