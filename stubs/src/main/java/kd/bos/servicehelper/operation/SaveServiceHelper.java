// Stand-in for the platform's SaveServiceHelper: inserts each object as a header row with a new id.
package kd.bos.servicehelper.operation;

import java.util.Collections;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class SaveServiceHelper {
    /**
     * This writes only the header row; the platform's save also stores the entry rows.
     */
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            object.set("id", DB.genLongId());
            StringJoiner columns = new StringJoiner(",");
            StringJoiner marks = new StringJoiner(",");
            object.values.keySet().forEach(name -> {
                columns.add("F" + name.toUpperCase());
                marks.add("?");
            });
            DB.executeBatch("INSERT INTO " + DB.table(object.entityName) + "(" + columns + ") VALUES (" + marks + ")",
                    Collections.singletonList(object.values.values().toArray()));
        }
        return objects;
    }
}
