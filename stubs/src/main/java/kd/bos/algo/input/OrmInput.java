// Stand-in for the platform's OrmInput: a SELECT of an entity's "path alias" fields under filters.
package kd.bos.algo.input;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrmInput implements Input {
    private final String entityName;
    private final String selectFields;
    private final QFilter[] filters;

    public OrmInput(String name, String entityName, String selectFields, QFilter[] filters) {
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
    }

    @Override
    public RowMeta getRowMeta() {
        // Field types are left null here, whereas the platform's OrmInput types each field from
        // the entity's metadata.
        return new RowMeta(Arrays.stream(selectFields.split(","))
                .map(item -> new Field(item.trim().replaceAll(".* ", "").toLowerCase(), null)).toArray(Field[]::new));
    }

    @Override
    public List<RowX> read() {
        return QueryServiceHelper.select(entityName, selectFields, filters);
    }
}
