// Stand-in for the platform's DataSetX: a lazy in-memory data set, computed when its session commits.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class DataSetX {
    private final JobSession session;
    private final RowMeta rowMeta;
    private final Supplier<List<RowX>> rows;

    DataSetX(JobSession session, RowMeta rowMeta, Supplier<List<RowX>> rows) {
        this.session = session;
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void output(Output output) {
        session.outputs.add(() -> output.write(rows.get()));
    }

    public DataSetX addFields(Field[] fields, Object[] values) {
        Field[] all = Stream.concat(Arrays.stream(rowMeta.getFields()), Arrays.stream(fields)).toArray(Field[]::new);
        return map(all, row -> new RowX(Stream.concat(Arrays.stream(row.values), Arrays.stream(values)).toArray()));
    }

    public DataSetX removeFields(String[] names) {
        List<Integer> removed = Arrays.stream(names).map(rowMeta::getFieldIndex).collect(Collectors.toList());
        int[] kept = IntStream.range(0, rowMeta.getFields().length).filter(i -> !removed.contains(i)).toArray();
        Field[] fields = Arrays.stream(kept).mapToObj(i -> rowMeta.getFields()[i]).toArray(Field[]::new);
        return map(fields, row -> new RowX(Arrays.stream(kept).mapToObj(i -> row.values[i]).toArray()));
    }

    public GroupedDataSetX groupBy(String[] keys) {
        int[] keyIndexes = Arrays.stream(keys).mapToInt(rowMeta::getFieldIndex).toArray();
        return function -> new DataSetX(session, function.getResultRowMeta(), () -> {
            Map<List<Object>, List<RowX>> groups = new LinkedHashMap<>();
            for (RowX row : rows.get()) {
                List<Object> key = Arrays.stream(keyIndexes).mapToObj(i -> row.values[i]).collect(Collectors.toList());
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            }
            List<RowX> result = new ArrayList<>();
            groups.values().forEach(group -> function.reduce(group, result::add));
            return result;
        });
    }

    public DataSetX union(DataSetX other) {
        return new DataSetX(session, rowMeta, () -> {
            List<RowX> all = new ArrayList<>(rows.get());
            all.addAll(other.rows.get());
            return all;
        });
    }

    private DataSetX map(Field[] fields, Function<RowX, RowX> mapper) {
        return new DataSetX(session, new RowMeta(fields),
                () -> rows.get().stream().map(mapper).collect(Collectors.toList()));
    }
}
