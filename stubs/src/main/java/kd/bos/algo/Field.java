// Stand-in for the platform's Field: a named, typed column of a row.
package kd.bos.algo;

public class Field {
    final String name;
    final DataType type;

    public Field(String name, DataType type) {
        this.name = name;
        this.type = type;
    }
}
