// Stand-in for the platform's DataType: the field types that the job names.
package kd.bos.algo;

public enum DataType {
    LongType, IntegerType
}
