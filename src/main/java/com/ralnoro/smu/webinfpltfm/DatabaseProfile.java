package com.ralnoro.smu.webinfpltfm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A helper class that provides access to descriptions of fields and 
 * tables of the database. 
 */
public class DatabaseProfile {

    /**
     * The name of a parameter specifying the database catalog associated 
     * with a connection to the database.
     */
    public static final String DB_CATALOG = "dbCatalog";

    /**
     * The name of a parameter specifying the database schema associated 
     * with a connection to the database.
     */
    public static final String DB_SCHEMA = "dbSchema";

    private DbConfig _dbConfig;

    /**
     * Protected, so subclasses can change entries directly without going through the setters
     * below.
     */
    protected Map<String, String> _properties = new HashMap<String, String>(5);

    /**
     * Keyed by the table name uppercased with Locale.US. Any lookup must apply the same
     * conversion.
     */
    private final Map<String, TableDefinition> _tableDefinitions =
            new HashMap<String, TableDefinition>(50);

    public void setDbConfig(final DbConfig dbConfig) {
        _dbConfig = dbConfig;
    }

    public DbConfig getDbConfig() {
        return _dbConfig;
    }

    public void setTableDefinitions(
            final Set<TableDefinition> tableDefinitions) {
        // Cleared first, so the call replaces the whole content rather than merging into it.
        _tableDefinitions.clear();
        for (final TableDefinition tableDefinition : tableDefinitions) {
            // Locale.US keeps the keys independent of the default locale, where uppercasing "i"
            // can give a dotted capital I. Names differing only in case share a key, and the later
            // one in iteration order wins.
            _tableDefinitions.put(tableDefinition.getTableName().toUpperCase(
                    Locale.US), tableDefinition);
        }
    }

    /**
     * The returned set holds the same definition objects, so changing an element changes this
     * profile.
     */
    public Set<TableDefinition> getTableDefinitions() {
        // Return a copy of the table definitions
        return new HashSet<TableDefinition>(_tableDefinitions.values());
    }

    /**
     * Gets a table definition for the given table name. The specified 
     * table name is converted to uppercase before looking for a table 
     * definition. The conversion is done using the US locale.
     * 
     * @param tableName The name of the requested table.
     * @return The table for the specified name or null if one was not 
     * found.
     */
    public TableDefinition getTableDefinition(final String tableName) {
        TableDefinition tableDefinition = null;
        // A null name returns null rather than throwing.
        if (null != tableName) {
            tableDefinition =
                    _tableDefinitions.get(tableName.toUpperCase(Locale.US));
        }
        return tableDefinition;
    }

    /**
     * Sets the database catalog used for connecting to the database. If 
     * not set, then no specific database catalog is used.  This is a 
     * convenience method for putting a value into the table of key, 
     * value pairs.
     * 
     * @param catalogName The database catalog's name.  If <code>null</code>
     *  is specified, then the catalog name is removed from the table 
     * of key, value pairs.
     * @see DatabaseProfile#putProperty(String, String)
     * @see DatabaseProfile#DB_CATALOG
     */
    public void setDatabaseCatalog(final String catalogName) {
        if (null == catalogName) {
            _properties.remove(DB_CATALOG);
        } else {
            _properties.put(DB_CATALOG, catalogName);
        }
    }

    /**
     * Gets the name of the database catalog. This is a convenience method 
     * for getting a value from the table of key, value pairs. If the 
     * table does not contain a database catalog's name, then 
     * <code>null</code> is returned.
     * 
     * @return The name of the database catalog or <code>null</code> if not found.
     * @see DatabaseProfile#getProperty(String)
     * @see DatabaseProfile#DB_CATALOG
     */
    public String getDatabaseCatalog() {
        String value = getProperty(DB_CATALOG);
        // A blank or whitespace-only value is reported as absent. For example, "  " returns null,
        // while the stored value is left as it is.
        if (null != value && 0 == value.trim().length()) {
            value = null;
        }
        return value;
    }

    /**
     * Sets the value for the specified property name.
     * 
     * @param propertyName The property's name.
     * @param value The property's value.
     */
    public void putProperty(final String propertyName, final String value) {
        if (null == propertyName) {
            _properties.remove(propertyName);
        } else {
            _properties.put(propertyName, value);
        }
    }

    /**
     * Gets the property value for the given property name.
     * 
     * @param propertyName The property's name.
     * @return The property's value or <code>null</code> if no such 
     * property name exists.
     */
    public String getProperty(final String propertyName) {
        // Returns the raw stored value, without the blank-to-null rule of the catalog and schema
        // getters.
        return _properties.get(propertyName);
    }

    /**
     * Sets the database schema used for connecting to the database. If 
     * not set, then no specific database schema is used.  This is a 
     * convenience method for putting a value into the table of key, 
     * value pairs.
     * 
     * @param schemaName The database schema's name.  If <code>null</code>
     * is specified, then the schema name is removed from the table 
     * of key, value pairs.
     * @see DatabaseProfile#putProperty(String, String)
     * @see DatabaseProfile#DB_SCHEMA
     */
    public void setDatabaseSchema(final String schemaName) {
        if (null == schemaName) {
            _properties.remove(DB_SCHEMA);
        } else {
            _properties.put(DB_SCHEMA, schemaName);
        }
    }

    /**
     * Gets the name of the database schema. This is a convenience method 
     * for getting a value from the table of key, value pairs. If the  
     * table does not contain a database schema's name, then 
     * <code>null</code> is returned.
     * 
     * @return The name of the database schema or <code>null</code> if none found.
     * @see DatabaseProfile#getProperty(String)
     * @see DatabaseProfile#DB_SCHEMA
     */
    public String getDatabaseSchema() {
        // Same blank-to-null rule as getDatabaseCatalog.
        String value = getProperty(DB_SCHEMA);
        if (null != value && 0 == value.trim().length()) {
            value = null;
        }
        return value;
    }
}
