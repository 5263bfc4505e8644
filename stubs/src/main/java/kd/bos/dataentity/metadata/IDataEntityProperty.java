// Stand-in for the platform's entity property: its alias is its database column (or table).
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getAlias();
}
