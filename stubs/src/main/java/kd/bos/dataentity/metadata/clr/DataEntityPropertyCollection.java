// Stand-in for the platform's property collection: an entity's properties by name.
package kd.bos.dataentity.metadata.clr;

import java.util.HashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends HashMap<String, IDataEntityProperty> {
}
