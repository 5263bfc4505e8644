// Stand-in for the platform's BusinessDataServiceHelper: creates empty entity objects.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
