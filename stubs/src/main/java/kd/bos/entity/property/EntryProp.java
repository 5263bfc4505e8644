// Stand-in for the platform's entry property: an entity's entry table and the type of its rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class EntryProp implements IDataEntityProperty {
    private final String alias;
    private final MainEntityType itemType;

    public EntryProp(String alias, MainEntityType itemType) {
        this.alias = alias;
        this.itemType = itemType;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public MainEntityType getItemType() {
        return itemType;
    }
}
