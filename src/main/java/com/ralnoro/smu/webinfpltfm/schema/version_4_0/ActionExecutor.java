package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

/**
 * The executor of an audited action, as a schema 3.0 database holds it in its SAS_ACTION_EXECUTOR
 * table; schema 4.0 moved it into the SAS_AUDIT table.
 */
public class ActionExecutor {

    /**
     * Plain bean properties with no checks. Each is null until set, and any value, null included,
     * is accepted.
     */
    private String _name;

    private String _typeName;

    private String _version;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getTypeName() {
        return _typeName;
    }

    public void setTypeName(String typeName) {
        _typeName = typeName;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }
}
