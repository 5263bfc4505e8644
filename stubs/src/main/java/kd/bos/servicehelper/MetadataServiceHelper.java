// Stand-in for the platform's MetadataServiceHelper: describes an entity from its tables' columns.
package kd.bos.servicehelper;

import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class MetadataServiceHelper {
    /**
     * This adds an "entryentity" property even where no entry table exists, unlike the platform's
     * metadata.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        String table = DB.table(entityName);
        MainEntityType type = describe(table);
        type.getProperties().put("entryentity", new EntryProp(table + "ENTRY", describe(table + "ENTRY")));
        return type;
    }

    private static MainEntityType describe(String table) {
        MainEntityType type = new MainEntityType();
        for (Object[] row : DB.query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", table)) {
            String column = (String) row[0];
            type.getProperties().put(column.substring(1).toLowerCase(), () -> column);
        }
        return type;
    }
}
