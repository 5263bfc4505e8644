// Stand-in for the platform's QueryServiceHelper: SELECTs an entity's fields, its entry joined on FID.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algox.RowX;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * The algo key and orderBy are ignored, so rows come back unsorted, whereas the platform's
     * queryDataSet orders them by orderBy.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        List<Row> rows = new ArrayList<>(select(entityName, selectFields, filters));
        return rows::iterator;
    }

    /** Runs a select of "path alias" items; the rows hold the items in order. */
    public static List<RowX> select(String entityName, String selectFields, QFilter[] filters) {
        StringJoiner columns = new StringJoiner(",");
        for (String item : selectFields.split(",")) {
            columns.add(DB.column(item.trim().split(" ")[0]));
        }
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            where.add(filter.sql);
            params.addAll(filter.params);
        }
        String table = DB.table(entityName);
        String join = (columns + where.toString()).contains("e.") ? " JOIN " + table + "ENTRY e ON e.FID = h.FID" : "";
        List<RowX> rows = new ArrayList<>();
        for (Object[] values : DB.query("SELECT " + columns + " FROM " + table + " h" + join + where, params.toArray())) {
            rows.add(new RowX(values));
        }
        return rows;
    }
}
