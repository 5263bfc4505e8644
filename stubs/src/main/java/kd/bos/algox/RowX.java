// Stand-in for the platform's RowX: a mutable row of an AlgoX data set.
package kd.bos.algox;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.Row;

public class RowX implements Row {
    final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public Integer getInteger(int index) {
        return (Integer) values[index];
    }

    @Override
    public Long getLong(int index) {
        return values[index] == null ? null : ((Number) values[index]).longValue();
    }

    public BigDecimal getBigDecimal(int index) {
        return (BigDecimal) values[index];
    }

    public Date getDate(int index) {
        return (Date) values[index];
    }
}
