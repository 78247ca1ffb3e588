package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * An object of this class can produce multiple database connections
 * for a single JDBC driver.
 *
 */
public class DbConnectionFactory {

    private String _dbDriver;

    private String _dbURL;

    private final Properties _dbProperties = new Properties();

    /**
     * Set only after a successful Class.forName. Once true, loading is skipped for the life of the
     * instance, and destroy leaves it set.
     */
    private boolean _isDriverLoaded;

    /**
     * Sets the object's variable to <code>null</code>s in order to ready the 
     * object to be ready for garbage collection and or reuse.
     */
    public void destroy() {

        if (null != _dbProperties) {
            _dbProperties.clear();
        }

        _dbURL = null;
        _dbDriver = null;
    }

    /**
     * Sets the JDBC driver name without loading the driver.
     * <p>
     * The driver is not loaded until the 
     * first attempt is made to establish a connection.
     * 
     * @param dbDriver The JDBC driver name.
     */
    public void setDbDriver(final String dbDriver) {
        _dbDriver = dbDriver;
    }

    /**
     * Sets the database URL.
     * 
     * @param dbURL The database URL.
     */
    public void setDbURL(final String dbURL) {
        _dbURL = dbURL;
    }

    /**
     * Sets the properties that are used to connect to the database.
     * <p>
     * The user name and password are passed under the property names 
     * {@link DbConfig#CONNECTION_USER} and 
     * {@link DbConfig#CONNECTION_PASSWORD}.
     * 
     * @param dbProperties A map of additional connection properties. See
     * {@link DbConfig} for the names of several of 
     *  these properties.
     */
    public void setDbProperties(final Properties dbProperties) {
        // Replaces rather than merges. The entries are copied, so later changes to the argument do
        // not affect this factory.
        _dbProperties.clear();
        _dbProperties.putAll(dbProperties);
    }

    /**
     * Creates a new database connection and sets it to read-write.
     * 
     * @return The newly created database connection.
     * @throws DbException Thrown if an error occurs.
     */
    public Connection newConnection() throws DbException {
        return newConnection(false);
    }

    /**
     * Creates a new database connection.
     * 
     * @param isReadOnly <code>true</code> if only read actions
     *  are performed on the database but <code>false</code> if read 
     * and/or write tasks are performed on the database.
     * @return The newly created database connection.
     * @throws DbException Thrown if an error occurs.
     */
    public Connection newConnection(
            final boolean isReadOnly) throws DbException {

        final Logger logger = Logger.getLogger(getClass());

        // The driver class must be loaded before DriverManager is asked for a connection so that
        // it can register itself.
        loadDriver();

        // Working on a copy keeps any decoded password out of _dbProperties, where the value stays
        // as it was given.
        final Properties dbProperties = new Properties();
        dbProperties.putAll(_dbProperties);

        /*
         * We must decode the password in order to open a connection.
         */
        String password = (String) dbProperties.get(
                DbConfig.CONNECTION_PASSWORD);
        // Only encoded values are decoded, and plain values pass through as they are. If decoding
        // fails, the error is logged and the encoded value is sent unchanged.
        if (null != password && SasPasswordString.isEncoded(password)) {
            try {
                dbProperties.put(
                        DbConfig.CONNECTION_PASSWORD,
                        SasPasswordString.decode(password));
            } catch (final SasPasswordEncodingException e) {
                logger.error("Unable to decode password.", e);
            }
        }

        /*
         * Clear the password variable in order to help release it 
         * for garbage collection.
         */
        password = null;

        Connection connection = null;

        try {

            if (logger.isInfoEnabled()) {
                logger.info("Creating database connection.");
            }

            connection = DriverManager.getConnection(_dbURL,
                    dbProperties);

            // If setting read-only fails, the connection already obtained is closed before the
            // DbException is thrown.
            connection.setReadOnly(isReadOnly);

        } catch (final SQLException e) {
            // connection is still null when getConnection itself failed. closeConnection ignores
            // null.
            closeConnection(connection);
            throw new DbException(
                    "Unable to get database connection from the driver manager.",
                    e);
        }

        return connection;
    }

    /**
     * Closes the given database connection.
     * 
     * @param connection The database connection to close.
     */
    public static void closeConnection(final Connection connection) {
        if (null != connection) {
            final Logger logger = Logger.getLogger(DbConnectionFactory.class);

            try {

                if (logger.isDebugEnabled()) {
                    logger.debug("Closing database connection.");
                }

                connection.close();

                if (logger.isInfoEnabled()) {
                    logger.info("Closed database connection.");
                }

            } catch (final SQLException e) {
                // A failure to close is logged, not thrown, so callers can use this in cleanup
                // paths.
                logger.error("An exception was encountered attempting to "
                        + "close the database connection.", e);
            }
        }
    }

    /**
     * Loads the JDBC driver.
     * 
     * @throws DbException Thrown if the JDBC driver is not found.
     */
    private void loadDriver() throws DbException {
        if (!_isDriverLoaded) {
            try {
                /*
                 * Load the database driver if it exists.
                 */
                Class.forName(_dbDriver);
                _isDriverLoaded = true;
            } catch (final ClassNotFoundException e) {
                final String msg =
                        "Unable to load database driver '"
                                + _dbDriver + "'.";
                Logger.getLogger(
                        DbConnectionFactory.class.getName())
                .error(msg, e);
                // _isDriverLoaded stays false, so the next connection attempt tries to load the
                // driver again.
                throw new DbException(msg, e);
            }
        }
    }
}
