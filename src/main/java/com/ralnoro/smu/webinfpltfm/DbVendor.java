package com.ralnoro.smu.webinfpltfm;

/**
 * <p>
 * A <code>DbVendor</code> enumeration represents the supported database vendors.
 * </p>
 */
public enum DbVendor {

    /**
     * The first argument is matched exactly and case-sensitively against the protocol token of a
     * JDBC URL. It must be unique, because the lookup returns the first constant in declaration
     * order that matches. The second argument feeds hasBulkInsert and the third feeds
     * hasScopeSupport.
     */
    MYSQL("mysql", true, true), // MySQL
    MSSQL("sqlserver", true, true), // SQL Server
    ORACLE("oracle", false, true), // Oracle
    DB2("db2", false, true), // DB2
    POSTGRES("postgresql", true, true), // Postgres
    SAS("sastkts", false, false); // SAS (Toolkit Server)

    /**
     * <p>
     * Represents the SAS database vendor.
     * </p>
     */
    public static final String VENDOR_SAS = "SAS";

    private final String _jdbcProtocol;
    /**
     * These flags are assigned only in the constructor, so each constant keeps its values for the
     * life of the JVM.
     */
    private boolean _hasBulkInsert;
    private boolean _hasScopeSupport;

    /**
     * <p>
     * Constructs an instance of {@code DbVendor}.
     * </p>
     * 
     * @param jdbcProtocol the associated JDBC protocol.
     * @param hasBulkInsert indicates if the database vendor is known to support
     * bulk operations that do not require DatabaseImporterInterface and ColumnDefinitionInterface
     * to read the data from the database into memory.
     * @param hasScopeSupport indicates if the database vendor supports scope
     * information.
     */
    DbVendor(String jdbcProtocol, boolean hasBulkInsert, boolean hasScopeSupport) {
        _jdbcProtocol = jdbcProtocol;
        _hasBulkInsert = hasBulkInsert;
        _hasScopeSupport = hasScopeSupport;
    }

    /**
     * <p>
     * Indicates if the database supports bulk insert operations that do not
     * require DatabaseImports to access the underlying data during the import
     * operation.
     * </p>
     * 
     * @return boolean {@code true} if the database supports bulk insert
     * operations that do not require any additional database interaction beyond
     * what is executed on the PreparedStatementInterface - {@code false} if the database
     * driver does not support {@code PreparedStatement.setBytes}
     * {@code PreparedStatement.setAsciiStream} methods.
     */
    public boolean hasBulkInsert() {
        return _hasBulkInsert;
    }

    /**
     * <p>
     * Indicates if the database contains scope support. Scope support includes
     * if the database supports SCOPE_CATALOG, SOURCE_DATA_TYPE, SCOPE_SCHEMA,
     * etc.
     * </p>
     * 
     * @return boolean {@code true} if the database supports scope
     * information such as SCOPE_CATALOG, SOURCE_DATA_TYPE, SCOPE_SCHEMA, etc.
     * - {@code false} if the database product doesn't support scope
     * information about tables/columns/etc.
     */
    public boolean hasScopeSupport() {
        return _hasScopeSupport;
    }

    /**
     * <p>
     * Returns the JDBC protocol associated with this DbVendor.
     * </p>
     * 
     * @return String the JDBC protocol associated with this DbVendor.
     */
    public String getProtocol() {
        return _jdbcProtocol;
    }

    /**
     * <p>
     * Returns the DbVendor for the specified JDBC URL.
     * </p>
     * 
     * @param jdbcUrl the JDBC URL, e.g.,: "jdbc:mysql://localhost:3306/exampledb?useUnicode=yes&characterEncoding=UTF-8"
     * 
     * @return DbVendor a DbVendor.
     * 
     * @throws IllegalArgumentException if the specified JDBC URL is {@code null}.
     * 
     * @throws IllegalStateException if a DbVendor cannot be determined for the
     * specified JDBC URL.
     */
    public static DbVendor getDbVendorForURL(String jdbcUrl) {
        if (null == jdbcUrl) {
            throw new IllegalArgumentException("A JDBC URL must be specified to retrieve a database vendor.");
        }

        DbVendor dbVendor = null;
        String[] tokens = jdbcUrl.split(":");
        String protocol = tokens[1];

        // jTDS URLs carry the actual vendor protocol in the next token.
        if ("jtds".equalsIgnoreCase(protocol) && 2 < tokens.length) {
            protocol = tokens[2];
        }

        dbVendor = getDbVendorForProtocol(protocol);

        // An unknown protocol comes back from the lookup as null and is turned into an
        // IllegalStateException here, so callers of this method never receive null.
        if (null == dbVendor) {
            throw new IllegalStateException("Unable to determine the database vendor for JDBC URL "
                    + jdbcUrl);
        }
        return dbVendor;
    }

    /**
     * <p>
     * Returns the DbVendor associated with the specified JDBC protocol.
     * </p>
     * 
     * @param protocol the JDBC protocol, e.g., mysql.
     * 
     * @return DbVendor a DbVendor; may be {@code null}.
     * 
     * @throws IllegalArgumentException if the specified protocol is {@code null}.
     */
    public static DbVendor getDbVendorForProtocol(String protocol) {
        // Unlike getDbVendorForURL, this returns null for an unknown protocol. Only a null
        // argument throws.
        if (null == protocol) {
            throw new IllegalArgumentException("A JDBC protocol must be specified to retrieve a database vendor.");
        }

        DbVendor dbVendor = null;
        for (DbVendor vendor : DbVendor.values()) {
            if (protocol.equals(vendor.getProtocol())) {
                dbVendor = vendor;
                break;
            }
        }
        return dbVendor;
    }
}
