// Stand-in for the platform's entity type: the properties of an entity or of its entry.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType {
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }
}
