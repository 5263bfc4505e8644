// Stand-in for the platform's grouped data set: the step between groupBy and reduceGroup.
package kd.bos.algox;

public interface GroupedDataSetX {
    DataSetX reduceGroup(GroupReduceFunction function);
}
