package com.ralnoro.smu.webinfpltfm;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * A <code>ExportProfile</code> defines which tables of a database are exported
 * and the product version the database archive is created from.
 * </p>
 */
public class ExportProfile extends DatabaseProfile {

    private static final Logger LOGGER = Logger.getLogger(ExportProfile.class);

    /**
     * <p>
     * The property name for the product version used to encode the database
     * archive.
     * </p>
     */
    public static final String PRODUCT_VERSION = "productVersion";

    /**
     * Names are stored upper-cased with Locale.US, so lookups ignore case the same way under every
     * default locale.
     */
    private final Set<String> _excludeTableNames = new HashSet<String>(5);
    private final Set<String> _includeTableNames = new HashSet<String>(5);

    /**
     * <p>
     * Sets the table names to exclude. This means that these tables will not
     * be exported. If a table is in this set and also in the set given to
     * {@link #setIncludeTableNames(Set)} the table will still not be exported.
     * </p>
     * 
     * @param tableNames the set of tables to exclude; may be {@code null} or
     * empty.
     */
    public void setExcludeTableNames(Set<String> tableNames) {
        // This replaces any previous set rather than merging with it. Null elements are skipped,
        // and null or empty input leaves no exclusions.
        _excludeTableNames.clear();

        if (null != tableNames) {
            for (String tableName : tableNames) {
                if (null != tableName) {
                    _excludeTableNames.add(tableName.toUpperCase(Locale.US));
                }
            }
        }
    }

    /**
     * <p>
     * Returns a copy of the Set of tables to exclude.
     * </p>
     * 
     * @return Set<String> the Set of tables to exclude.
     */
    public Set<String> getExcludeTableNames() {
        // Returning a copy means callers cannot change the stored set.
        return new HashSet<String>(_excludeTableNames);
    }

    /**
     * <p>
     * Specifies a set of table names to export. Note: if a table is within this
     * set of tables and the same table is also within the ExcludeTables set,
     * the table will not be exported.
     * </p>
     * 
     * @param tableNames a Set of tables to export; empty or null indicates that
     * all tables are to be exported. When tables are included, ONLY the
     * specified tables will be exported (unless a table is also in the
     * ExcludeTables set).
     */
    public void setIncludeTableNames(Set<String> tableNames) {
        // This replaces any previous set. Null or empty input leaves the set empty, which means
        // every table is included.
        _includeTableNames.clear();

        if (null != tableNames) {
            for (String tableName : tableNames) {
                if (null != tableName) {
                    _includeTableNames.add(tableName.toUpperCase(Locale.US));
                }
            }
        }
    }

    /**
     * <p>
     * Returns a copy of the Set of tables to include; an empty Set
     * indicates that all the tables of the database will be exported.
     * </p>
     * 
     * @return Set<String> the Set of tables to include.
     */
    public Set<String> getIncludeTableNames() {
        return new HashSet<String>(_includeTableNames);
    }

    /**
     * <p>
     * Indicates if a table with the specified name will be exported or not.
     * </p>
     * 
     * @return boolean {@code true} if the table with the specified name will
     * be exported - {@code false} if not.
     */
    public boolean isIncludingDatabaseTable(String tableName) {
        // A null name is never exported. Exclusion wins over inclusion. Example: with include {A}
        // and exclude {A}, "a" gives false; with include {} and exclude {B}, "a" gives true.
        boolean isIncludingTable = false;

        if (null != tableName) {
            String tableNameUpperCase = tableName.toUpperCase(Locale.US);

            if (_excludeTableNames.contains(tableNameUpperCase)) {
                // The table has been excluded.
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(tableName + " will not be exported since it has been excluded.");
                }
            } else {
                isIncludingTable = ((_includeTableNames.isEmpty()) || (_includeTableNames
                        .contains(tableNameUpperCase)));
            }
        }
        return isIncludingTable;
    }

    /**
     * <p>
     * Sets the product version that the database archive is created from.
     * </p>
     * 
     * @param productVersion the product version which the database archive is
     * created from; {@code null} if not set yet.
     */
    public void setProductVersion(String productVersion) {
        // A null value removes the key instead of storing null.
        if (null == productVersion) {
            _properties.remove(PRODUCT_VERSION);
        } else {
            _properties.put(PRODUCT_VERSION, productVersion);
        }
    }

    /**
     * <p>
     * Returns the product version the database archive is created from.
     * </p>
     * 
     * @return String the product version, the database archive is created from;
     * may be {@code null}.
     */
    public String getProductVersion() {
        return getProperty(PRODUCT_VERSION);
    }
}
