package com.ralnoro.smu.webinfpltfm;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * <p>
 * A <code>DbMetaData</code> class wraps meta data information about the database
 * defined by its {@link ExportProfile} or {@link ImportProfile}.
 * </p>
 */
public class DbMetaData {

    /**
     * The vendor is fixed at construction and has no setter, so scope support always follows the
     * vendor passed in. Versions and product strings are filled in afterwards by newDbMetaData;
     * the int versions stay 0 until set.
     */
    private DbVendor _dbVendor;
    private int _majorVersion;
    private int _minorVersion;
    private String _productName;
    private String _productVersion;

    /**
     * <p>
     * Constructs an instance of {@code DbMetaData}.
     * </p>
     * 
     * @param dbVendor a DbVendor which represents the vendor of the associated
     * database.
     */
    public DbMetaData(DbVendor dbVendor) {
        _dbVendor = dbVendor;
    }

    /**
     * <p>
     * Indicates if the database has scope support.
     * </p>
     * 
     * @return boolean {@code true} if the database contains scope support -
     * e.g. the Table Column Definition contains SCOPE_TABLE,
     * SCOPE_CATALOG, SCOPE_SCHEMA, and SOURCE_DATA_TYPE, etc. - {@code false}
     * otherwise.
     */
    public boolean hasScopeSupport() {
        // A DbMetaData built without a vendor reports no scope support instead of failing.
        // DefaultColumnDefinitionFactory then never reads the scope columns.
        return (null != _dbVendor ? _dbVendor.hasScopeSupport() : false);
    }

    /**
     * <p>
     * Returns the DbVendor which represents the vendor of the database.
     * </p>
     * 
     * @return DbVendor a DbVendor; may be {@code null}.
     */
    public DbVendor getDbVendor() {
        return _dbVendor;
    }

    /**
     * <p>
     * Returns the database's major version.
     * </p>
     * 
     * @return int the major version.
     */
    public int getMajorVersion() {
        return _majorVersion;
    }

    /**
     * <p>
     * Sets the database's major version.
     * </p>
     * 
     * @param majorVersion the database's major version.
     */
    public void setMajorVersion(int majorVersion) {
        _majorVersion = majorVersion;
    }

    /**
     * <p>
     * Returns the database's minor version.
     * </p>
     * 
     * @return int the minor version.
     */
    public int getMinorVersion() {
        return _minorVersion;
    }

    /**
     * <p>
     * Sets the database's minor version.
     * </p>
     * 
     * @param minorVersion the database's minor version.
     */
    public void setMinorVersion(int minorVersion) {
        _minorVersion = minorVersion;
    }

    /**
     * <p>
     * Returns the database's product name.
     * </p>
     * 
     * @return String the product name; may be {@code null}.
     */
    public String getProductName() {
        return _productName;
    }

    /**
     * <p>
     * Sets the database's product name.
     * </p>
     * 
     * @param productName the product name.
     */
    public void setProductName(String productName) {
        _productName = productName;
    }

    /**
     * <p>
     * Returns the database's product version.
     * </p>
     * 
     * @return String the product version; may be {@code null}.
     */
    public String getProductVersion() {
        return _productVersion;
    }

    /**
     * <p>
     * Sets the database's product version.
     * </p>
     * 
     * @param productVersion the product version; may be {@code null}.
     */
    public void setProductVersion(String productVersion) {
        _productVersion = productVersion;
    }

    /**
     * <p>
     * Creates an instance of {@code DbMetaData}.
     * </p>
     * 
     * @param databaseMetaData a DatabaseMetaData which is used to determine
     * the database meta data information; cannot be {@code null}.
     * 
     * @param dbVendor the DbVendor; cannot be {@code null}.
     * 
     * @return DbMetaData a DbMetaData.
     * 
     * @throws DbException if an error occurs retrieving meta data information.
     */
    public static DbMetaData newDbMetaData(DatabaseMetaData databaseMetaData, DbVendor dbVendor)
            throws DbException {
        DbMetaData dbMetaData = null;
        try {
            // All four values are read before the vendor check so the failure message below can
            // name the product and version. Any SQLException from the driver surfaces as a
            // DbException.
            String dbProductName = databaseMetaData.getDatabaseProductName();
            String dbProductVersion = databaseMetaData.getDatabaseProductVersion();
            int dbMajorVersion = databaseMetaData.getDatabaseMajorVersion();
            int dbMinorVersion = databaseMetaData.getDatabaseMinorVersion();

            // Only the vendors listed here produce an instance. Any other constant leaves
            // dbMetaData null and ends in the DbException below, so a new DbVendor constant needs
            // a case here too.
            switch (dbVendor) {
                case DB2:
                case MSSQL:
                case MYSQL:
                case ORACLE:
                case POSTGRES:
                case SAS:
                    dbMetaData = new DbMetaData(dbVendor);
                    break;
                default:
                    break;
            }

            if (null == dbMetaData) {
                throw new DbException("Unable to determine vendor for database product name '"
                        + dbProductName + "' version '" + dbProductVersion + "'.");
            }

            // Set the additional database meta data information.
            dbMetaData.setMajorVersion(dbMajorVersion);
            dbMetaData.setMinorVersion(dbMinorVersion);
            dbMetaData.setProductName(dbProductName);
            dbMetaData.setProductVersion(dbProductVersion);
        } catch (SQLException e) {
            throw new DbException("Unable to get the database metadata data.", e);
        }
        return dbMetaData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The vendor is not part of this text, only the product name and the versions.
        return super.toString() + "[productName=" + _productName + "][majorVersion=" + _majorVersion
                + "][minorVersion=" + _minorVersion + "][productVersion=" + _productVersion + ']';
    }
}
