// Stand-in for the platform's database: one H2 connection for the process, and its storage
// convention (entity x_y is table T_X_Y, its entry T_X_YENTRY, property name is column FNAME).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's DB methods take a DBRoute naming the database; here every call shares one lazily
 * opened H2 connection.
 */
public final class DB {
    /** The JDBC URL; by default an in-memory database created from schema.sql. */
    private static final String URL = System.getProperty("mrp.db.url",
            "jdbc:h2:mem:mrp;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
    private static Connection connection;

    private DB() {
    }

    private static synchronized PreparedStatement prepare(String sql) throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(URL);
        }
        return connection.prepareStatement(sql);
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    public static List<Object[]> query(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql)) {
            bind(ps, params);
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void executeBatch(String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = prepare(sql)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long genLongId() {
        return (Long) query("SELECT NEXT VALUE FOR SEQ_ID").get(0)[0];
    }

    public static String table(String entityName) {
        return "T_" + entityName.toUpperCase();
    }

    /** The column of a property path: "name" is h.FNAME, "entryentity.name" is e.FNAME. */
    public static String column(String path) {
        boolean entry = path.startsWith("entryentity.");
        String name = path.substring(path.indexOf('.') + 1);
        if ("id".equals(name)) {
            return entry ? "e.FENTRYID" : "h.FID";
        }
        return (entry ? "e.F" : "h.F") + name.toUpperCase();
    }
}
