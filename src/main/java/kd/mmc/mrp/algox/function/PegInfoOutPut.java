/*
 * The output of MRPCreatePegInfoJob: inserts every row it receives with the job's INSERT statement,
 * each row taking a new entry id and the next seq first, and keeps the count of rows written under
 * the context id until removeCache.
 */
package kd.mmc.mrp.algox.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Output;
import kd.bos.algox.RowX;
import kd.bos.db.DB;

public class PegInfoOutPut implements Output {
    private static final Map<String, Integer> ROW_SIZE_CACHE = new ConcurrentHashMap<>();

    private String contextId;
    private String insertSql;
    private RowMeta rowMeta;

    public PegInfoOutPut(String contextId, String insertSql, RowMeta rowMeta) {
        this.contextId = contextId;
        this.insertSql = insertSql;
        this.rowMeta = rowMeta;
    }

    @Override
    public void write(Iterable<RowX> rows) {
        int entryIdIdx = rowMeta.getFieldIndex("entryid");
        int seqIdx = rowMeta.getFieldIndex("seq");
        int size = rowMeta.getFields().length;
        List<Object[]> params = new ArrayList<>();
        for (RowX row : rows) {
            row.set(entryIdIdx, DB.genLongId());
            row.set(seqIdx, params.size() + 1);
            Object[] values = new Object[size];
            for (int i = 0; i < size; i++) {
                values[i] = row.get(i);
            }
            params.add(values);
        }
        DB.executeBatch(insertSql, params);
        ROW_SIZE_CACHE.merge(contextId, params.size(), Integer::sum);
    }

    public int getRowSize() {
        return ROW_SIZE_CACHE.getOrDefault(contextId, 0);
    }

    public void removeCache() {
        ROW_SIZE_CACHE.remove(contextId);
    }
}
