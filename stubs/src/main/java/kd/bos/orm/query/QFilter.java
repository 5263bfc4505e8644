// Stand-in for the platform's QFilter: a condition on property paths, translated to SQL with parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.db.DB;

public class QFilter {
    private static final Pattern PATH = Pattern.compile("[A-Za-z_][\\w.]*");
    public final String sql;
    public final List<Object> params = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        sql = DB.column(property) + ' ' + compare + " ?";
        params.add(value);
    }

    private QFilter(String sql) {
        this.sql = sql;
    }

    public static QFilter of(String expression) {
        return new QFilter(PATH.matcher(expression).replaceAll(m -> DB.column(m.group())));
    }
}
