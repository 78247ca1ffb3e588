package com.ralnoro.smu.webinfpltfm;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A class for managing the state of a database connection and 
 * the configuration of the connection. 
 * <p>
 * This class can be used for a single call to the 
 * {@link #setConnection(Connection)} to initialize and set the state of the 
 * connection. However, if more than one database connection is needed, you 
 * must use an instance of this class for each connection or disconnect the 
 * connection associated with this instance by calling {@link #destroy()} before 
 * calling the {@link #setConnection(Connection)} method a second time.
 *      
 */
public class DbConfig {

    /**
     * Keys under which DbConnectionFactory passes the user name and password in the connection
     * properties.
     */
    public static final String CONNECTION_USER = "user";

    public static final String CONNECTION_PASSWORD = "password";

    private String _databaseName;

    private Connection _connection;

    private DbVendor _dbVendor;

    /**
     * Sets the database connection this instance is using.
     * 
     * @param connection The database connection. This can be <code>null
     * </code>.
     * @throws SQLException Thrown if a database error occurs.
     */
    public void setConnection(final Connection connection)
            throws SQLException {

        // The vendor is derived from the connection's URL. A null connection leaves the previous
        // vendor in place.
        if (null != connection) {
            setDatabaseVendorForURL(connection.getMetaData().getURL());
        }

        // Assigned only after the vendor lookup. If reading the metadata throws, the previous
        // connection stays.
        _connection = connection;
    }

    /**
     * Resets the instance variables so that 1. object reference can be 
     * released for garbage collection 2. data structures can be cleared 
     * and made ready for another use
     * <p>
     * Database connections are not closed.
     */
    public void destroy() {
        // Only drops references. The caller must close the connection, and the vendor keeps its
        // last value.
        _connection = null;
        _databaseName = null;
    }

    /**
     * Gets the database connection.
     * 
     * @return The database connection or <code>null</code> if one is
     * not yet available.
     * @throws DbException Thrown if a database connection cannot
     *  be obtained.
     */
    public Connection getConnection() throws DbException {
        // Never throws. Returns null before setConnection and after destroy.
        return _connection;
    }

    /**
     * Gets the name of the database.
     * 
     * @return The name of the database or <code>null</code> if the name
     * is unknown.
     */
    public String getDatabaseName() {
        return _databaseName;
    }

    /**
     * Sets the name of the database.
     * 
     * @param databaseName The name of the database. This can be <code>null
     * </code>.
     */
    public void setDatabaseName(final String databaseName) {
        _databaseName = databaseName;
    }

    /**
     * Gets the database vendor.
     * 
     * @return The database vendor.
     */
    public DbVendor getDatabaseVendor() {
        return _dbVendor;
    }

    /**
     * Sets the database vendor to be one associated with the given URL.
     * 
     * @param url The database URL.
     */
    private final void setDatabaseVendorForURL(final String url) {
        _dbVendor = DbVendor.getDbVendorForURL(url);
    }
}
