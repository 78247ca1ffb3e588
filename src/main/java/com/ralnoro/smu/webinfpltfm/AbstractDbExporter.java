package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.i18n.RB;
import com.ralnoro.text.Message;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Title: AbstractDbExporter.java
 * <p>
 * Description: This class is the base extended by all DBMS vendor-specific exporters. This class
 * handles the generating of the utility and database version information which is saved to the
 * summary file contained in the exported ZIP file. This class also handles the serialization of
 * common data types. Any serialization of vendor-specific data types should be handled by the
 * respective vendor-specific subclass.
 * </p>
 */
public abstract class AbstractDbExporter implements DbExporterInterface {

    /**
     * The file name in which information about the highest identity property for the different
     * tables vended by a DBMS is stored.
     */
    public static final String FILENAME_MAX_IDENTITY_ID = "max_identity_id.properties";

    /**
     * The log4j logger.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractDbExporter.class);

    /**
     * The profile which holds the configuration information from which the database will be
     * exported.
     */
    private ExportProfile _exportProfile;

    /**
     * The utility wrapper class which handles BLOB and CLOB serialization.
     */
    private final ByteArrayUtil _byteArrayUtil = new ByteArrayUtil();

    /**
     * Constructor.
     */
    protected AbstractDbExporter() {
        // Do nothing
    }

    public abstract UsageVersion getDatabaseSchemaVersion() throws DbException;

    public Connection getConnection() throws DbException {
        // setExportProfile must have been called first; the connection comes from the profile's
        // database configuration.
        return _exportProfile.getDbConfig().getConnection();
    }

    public void setExportProfile(ExportProfile exportProfile) {
        _exportProfile = exportProfile;
    }

    public ExportProfile getExportProfile() {
        return _exportProfile;
    }

    /**
     * Returns the ByteArrayUtil instance.
     * 
     * @return The ByteArrayUtil instance
     */
    protected ByteArrayUtil getByteArrayUtil() {
        return _byteArrayUtil;
    }

    /**
     * Writes the data for the column to the output stream.
     * 
     * @param columnDefinition the column definition describing the column for which the data is to
     *            be written
     * @param rowResultSet the result set positioned on the current row
     * @param objectOutput The object output stream which will persist the data
     * @throws DbException An error occurred attempting to write the column data to the file
     */
    protected void writeColumnData(ColumnDefinition columnDefinition, ResultSet rowResultSet,
                                   ObjectOutput objectOutput) throws DbException {
        String columnName = columnDefinition.getColumnName();
        int columnDataType = columnDefinition.getDataType();
        try {
            // BLOB and CLOB values are handed to ByteArrayUtil together with the column name, and
            // it writes them to the same stream.
            if (Types.BLOB == columnDataType) {
                getByteArrayUtil().writeBLOBBytes(columnName, rowResultSet.getBlob(columnName),
                        objectOutput);
            } else if (Types.CLOB == columnDataType) {
                getByteArrayUtil().writeCLOBBytes(columnName, rowResultSet.getClob(columnName),
                        objectOutput);
            } else if (Types.LONGVARCHAR == columnDataType) {
                // LONGVARCHAR is read as a String, so a plain String is serialized and not
                // whatever object the driver would return.
                Object data = rowResultSet.getString(columnName);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(getColumnDataMessage(columnName, data));
                }
                try {
                    objectOutput.writeObject(data);
                } catch (IOException e) {
                    throw new DbException("Unable to write data for column " + columnName, e);
                }
            } else if (Types.TIMESTAMP == columnDataType) {
                Object data = rowResultSet.getTimestamp(columnName);
                if (LOGGER.isDebugEnabled()) {
                    String msg = (null == data) ? null : data.getClass().getName();
                    LOGGER.debug(getColumnDataMessage(columnName, data) + '(' + msg + ')');
                }
                try {
                    objectOutput.writeObject(data);
                } catch (IOException e) {
                    throw new DbException("Unable to write data for column " + columnName, e);
                }
            } else if (Types.DATE == columnDataType) {
                Object data = rowResultSet.getDate(columnName);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(getColumnDataMessage(columnName, data));
                }
                try {
                    objectOutput.writeObject(data);
                } catch (IOException e) {
                    throw new DbException(getUnableToWriteColumnDataMsg(columnName), e);
                }
            } else if (Types.TIME == columnDataType) {
                Object data = rowResultSet.getTime(columnName);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(getColumnDataMessage(columnName, data));
                }
                try {
                    objectOutput.writeObject(data);
                } catch (IOException e) {
                    throw new DbException(getUnableToWriteColumnDataMsg(columnName), e);
                }
            } else {
                // For any other type the driver's own object is serialized as is, so its class
                // must be Serializable.
                Object data = rowResultSet.getObject(columnName);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(getColumnDataMessage(columnName, data));
                }
                try {
                    // A driver value whose class is not Serializable fails here with
                    // NotSerializableException, which this catch turns into a DbException.
                    objectOutput.writeObject(data);
                } catch (IOException e) {
                    throw new DbException("IOException encountered writing data for "
                            + columnDefinition.getTableName() + " column " + columnName, e);
                }
            }
        } catch (SQLException e) {
            throw new DbException("SQLException encountered processing data for "
                    + columnDefinition.getTableName() + " column " + columnName, e);
        }
    }

    /**
     * Returns the database name.
     * 
     * @return The database name
     */
    public String getDatabaseName() {
        return _exportProfile.getDbConfig().getDatabaseName();
    }

    /**
     * Destroys the database configuration of the export profile, if any.
     */
    public void destroy() {
        // Calling this without a profile, or with a profile that has no database configuration,
        // does nothing.
        if (null != _exportProfile) {
            DbConfig dbConfig = _exportProfile.getDbConfig();
            if (null != dbConfig) {
                dbConfig.destroy();
            }
        }
    }

    public void exportDatabaseToFile(File exportFile) throws DbException {
        ObjectOutput objectOutput = null;
        try {
            // A missing export file is created as an empty file, together with any missing parent
            // directories, before the ZIP is written into it.
            if (!exportFile.exists()) {
                File directory = exportFile.getParentFile();
                if (null != directory && !directory.exists()) {
                    directory.mkdirs();
                }
                exportFile.createNewFile();
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Exporting records from the '" + getDatabaseName()
                        + "' database to the " + exportFile.getAbsolutePath() + " file.");
            }

            exportDatabaseToZip(exportFile);
        } catch (IOException e) {
            throw new DbException("Error creating file.", e);
        } finally {
            if (null != objectOutput) {
                try {
                    objectOutput.close();
                } catch (IOException e) {
                    LOGGER.error("Error closing output stream.", e);
                }
            }
        }
    }

    /**
     * Exports all the records from the specified database and writes the contents to a ZIP file
     * containing serialized versions of each table and a summary file. The following is a list of
     * the entries which will be in the ZIP:
     * <ul>
     * <li>database.ser</li>
     * <li>database.properties</li>
     * <li>tables/&lt;1st table name&gt;.ser</li>
     * <li>tables/&lt;2nd table name&gt;.ser</li>
     * <li>tables/&lt;3rd table name&gt;.ser</li>
     * </ul>
     * 
     * @param zipFile the file to which the database records will be exported
     * @throws DbException An error occurred attempting to write all the database records to the
     *             file.
     */
    private void exportDatabaseToZip(File zipFile) throws DbException {
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        Boolean isAutoCommit = null;
        Connection connection = null;
        ResultSet tablesResultSet = null;
        ObjectOutput objectOutput = null;
        Statement statement = null;
        List<File> tableFiles = new ArrayList<File>(100);
        try {
            connection = getConnection();
            // The connection is marked read-only because the export only reads.
            connection.setReadOnly(true);
            // TRUE is recorded only when auto-commit was on at the start, so the finally block
            // restores it only in that case.
            isAutoCommit = (connection.getAutoCommit()) ? Boolean.TRUE : null;
            statement = connection.createStatement();
            // All temporary files are created in the ZIP's directory. If the ZIP path has no
            // parent, they resolve against the current working directory.
            File directory = zipFile.getParentFile();

            // The utility version used to export the database goes to the summary file
            UsageVersion dbFileUsageVersion = getDbFileUsageVersion();

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Export utility version: " + dbFileUsageVersion.toString());
            }

            // Now add the database version to the summary file
            UsageVersion dbSchemaUsageVersion = getDatabaseSchemaVersion();
            File summaryFile = createSummaryFile(directory, "database.ser", dbFileUsageVersion,
                    dbSchemaUsageVersion);

            // Create the file which will hold the metadata for the contents of the file
            File infoFile = new File(directory, "database.properties");
            // The info file is removed when the JVM exits, not right after the export.
            infoFile.deleteOnExit();

            // Create the file which will hold the metadata for the max identity ID values for the
            // tables in the database
            File maxIdentityIDsFile = new File(directory, FILENAME_MAX_IDENTITY_ID);
            maxIdentityIDsFile.deleteOnExit();

            // Set auto commit to false
            if (connection.getAutoCommit()) {
                // Auto-commit stays off while the tables are read and is restored in the finally
                // block of this method.
                connection.setAutoCommit(false);
            }
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            // The vendor, and so the protocol written to the properties, is derived from the
            // connection URL.
            DbVendor dbVendor = DbVendor.getDbVendorForURL(connection.getMetaData().getURL());
            DbMetaData dbMetaData = DbMetaData.newDbMetaData(databaseMetaData, dbVendor);
            String dbProductName = dbMetaData.getProductName();
            String dbProductVersion = dbMetaData.getProductVersion();
            int dbMajorVersion = dbMetaData.getMajorVersion();
            int dbMinorVersion = dbMetaData.getMinorVersion();
            String dbDriverName = databaseMetaData.getDriverName();
            String dbDriverVersion = databaseMetaData.getDriverVersion();
            int jdbcMajorVersion = databaseMetaData.getJDBCMajorVersion();
            int jdbcMinorVersion = databaseMetaData.getJDBCMinorVersion();

            Properties properties = new Properties();
            properties.put("database.protocol", dbVendor.getProtocol());
            properties.put("database.name", getDatabaseName());
            properties.put("database.fileUsageVersion", dbFileUsageVersion.toString());
            // A null schema version is stored as an empty string, because Properties, being a
            // Hashtable, rejects null values.
            properties.put("database.schemaUsageVersion", (null == dbSchemaUsageVersion) ? ""
                    : dbSchemaUsageVersion.toString());
            properties.put("db.productName", dbProductName);
            properties.put("db.productVersion", dbProductVersion);
            properties.put("db.majorVersion", String.valueOf(dbMajorVersion));
            properties.put("db.minorVersion", String.valueOf(dbMinorVersion));

            if (isDebugLogEnabled) {
                LOGGER.debug("Database[ProductName=" + dbProductName + "][ProductVersion="
                        + dbProductVersion + "][MajorVersion=" + dbMajorVersion + "][MinorVersion="
                        + dbMinorVersion + ']');
                LOGGER.debug("Driver[Name=" + dbDriverName + "][Version=" + dbDriverVersion + ']');
                LOGGER.debug("JDBC[MajorVersion=" + jdbcMajorVersion + "][MinorVersion="
                        + jdbcMinorVersion + ']');
            }
            
            ExportProfile exportProfile = getExportProfile();
            ColumnDefinitionFactoryInterface columnDefinitionFactory = ColumnDefinitionFactory
                    .newColumnDefinitionFactory(dbMetaData);

            Map<String, Long> tableNameRecordCountMap = new HashMap<String, Long>(100);
            // The null table pattern selects every table in the profile's catalog and schema; the
            // "TABLE" type leaves out views and other object types.
            tablesResultSet = databaseMetaData.getTables(exportProfile.getDatabaseCatalog(),
                    exportProfile.getDatabaseSchema(), null, new String[] {"TABLE"});
            while (tablesResultSet.next()) {
                String tableCatalog = tablesResultSet.getString("TABLE_CAT");
                String tableType = tablesResultSet.getString("TABLE_TYPE");
                String tableSchema = tablesResultSet.getString("TABLE_SCHEM");

                // Decisions about tables are made using the upper case table name.
                String tableName = tablesResultSet.getString("TABLE_NAME");
                // Locale.US keeps upper-casing independent of the default locale, so the same
                // table always maps to the same key and file name.
                String tableNameUpperCase = tableName.toUpperCase(Locale.US);
                if (exportProfile.isIncludingDatabaseTable(tableNameUpperCase)) {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("[TABLE_CAT=" + tableCatalog + "][TABLE_SCHEM=" + tableSchema
                                + "][TABLE_NAME=" + tableName + "[TABLE_TYPE=" + tableType + ']');
                    }
                    // The upper-case name is used as the map key, the properties key and the file
                    // name. Two tables differing only by case or by schema would collide, for
                    // example "Orders" and "ORDERS" both becoming ORDERS.ser, so the export stops
                    // instead.
                    if (tableNameRecordCountMap.containsKey(tableNameUpperCase)) {
                        String msg = "More than one table was found for \""
                                + tableNameUpperCase
                                + "\". Specify the desired database catalog or schema to uniquely identify the table and re-run this exporter.";
                        LOGGER.error(msg);
                        throw new DbException(msg);
                    }
                    // The table file is written next to the ZIP; it gets its "tables/" prefix only
                    // as a ZIP entry name.
                    File tableFile = new File(directory, tableNameUpperCase + ".ser");
                    tableFile.deleteOnExit();
                    TableDefinition tableDefinition = null;
                    try {
                        tableDefinition = writeTableToFile(databaseMetaData, statement,
                                columnDefinitionFactory, tableName, tableFile);
                        if (null != tableDefinition) {
                            int recordCount = tableDefinition.getRecordCount();
                            tableNameRecordCountMap.put(tableNameUpperCase, Long.valueOf(recordCount));
                            // For example, a table ORDERS holding 42 records adds
                            // table.recordCount.ORDERS=42.
                            properties.put("table.recordCount." + tableNameUpperCase,
                                    String.valueOf(recordCount));
                            tableFiles.add(tableFile);
                        }
                    } catch (NotSerializableException e) {
                        throw new DbException("Unable to write database table " + tableName
                                + " due to a data serialization issue.", e);
                    }
                }
            }

            // The entries are added in this order: database.ser, database.properties, then
            // tables/<NAME>.ser for each exported table.
            createZip(properties, summaryFile, infoFile, tableFiles, zipFile);

            // Write the record count summary to the console or log file.
            ImportSummary.logRecordCountSummary(tableNameRecordCountMap);
        } catch (SQLException e) {
            throw new DbException(
                    "Unable to read data meta data which describes the tables.", e);
        } finally {
            // Auto-commit is switched back on only if it was on originally; a connection that
            // began with it off is left as it was.
            if (Boolean.TRUE.equals(isAutoCommit)) {
                try {
                    connection.setAutoCommit(isAutoCommit);
                } catch (SQLException e) {
                    LOGGER.error("Unable to set auto commit.", e);
                }
            }
            if (null != objectOutput) {
                try {
                    objectOutput.flush();
                } catch (IOException e) {
                    LOGGER.error("Exception encountered flushing data to file.", e);
                }
            }
            if (null != tablesResultSet) {
                try {
                    tablesResultSet.close();
                } catch (SQLException e) {
                    LOGGER.error("Error encountered closing SQL result set.", e);
                }
            }
            if (null != statement) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    LOGGER.error("Error encountered closing SQL statement.", e);
                }
            }
            if (null != objectOutput) {
                try {
                    objectOutput.close();
                } catch (IOException e) {
                    LOGGER.error("Exception encountered closing object output.", e);
                }
            }
            // The table files are deleted whether or not zipping succeeded. The summary and info
            // files are left to deleteOnExit.
            for (File file : tableFiles) {
                file.delete();
            }
        }
    }

    private UsageVersion getDbFileUsageVersion() {
        // This fixed format version goes both into database.ser and into database.fileUsageVersion
        // in database.properties.
        return DbFileVersions.VERSION_2_0_0;
    }

    /**
     * Creates an object output stream and writes the utility and database version data to the file.
     * 
     * @param directory the directory in which the database tables will be written
     * @param fileName the name of the database summary file to be created
     * @param dbFileUsageVersion The utility version number
     * @param dbSchemaUsageVersion The database version number
     * @return The summary file which appears in each ZIP file.
     * @throws DbException An error occurred attempting to write the version data to the file
     */
    private File createSummaryFile(File directory, String fileName,
                                   UsageVersion dbFileUsageVersion,
                                   UsageVersion dbSchemaUsageVersion) throws DbException {
        File file = new File(directory, fileName);
        file.deleteOnExit();
        ObjectOutput objectOutput = null;
        try {
            objectOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(
                    file)));
            // The file version is written first and the schema version second, so a reader must
            // read them in the same order. The schema version may be null.
            objectOutput.writeObject(dbFileUsageVersion);
            objectOutput.writeObject(dbSchemaUsageVersion);
            objectOutput.flush();
        } catch (IOException e) {
            throw new DbException("Unable to write file.", e);
        } finally {
            if (null != objectOutput) {
                try {
                    objectOutput.close();
                } catch (IOException e) {
                    LOGGER.error("Exception encountered closing object output.", e);
                }
            }
        }
        return file;
    }

    /**
     * Creates a ZIP file containing serialized versions of each table and a summary file.
     * 
     * @param properties the Properties instance used to hold the record count summaries
     * @param summaryFile the file which contains the summary of the database exported to a ZIP
     * @param infoFile the file which holds the metadata for the database export
     * @param files The list of serialized table files to be included in the ZIP
     * @param zipFile the file to which the database records will be exported
     * @return the ZIP file
     * @throws DbException An I/O error occurred writing the table information to the Zip
     */
    private File createZip(Properties properties, File summaryFile, File infoFile, List<File> files,
                           File zipFile) throws DbException {
        ZipOutputStream zipOutputStream = null;
        FileOutputStream propertiesOutputFileStream = null;
        try {
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }

            propertiesOutputFileStream = new FileOutputStream(infoFile);

            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            // ZIP entry names use '/' as separator whatever the platform separator is.
            final ZipEntry summaryZipEntry = new ZipEntry(summaryFile.getName().replace(
                    File.separatorChar,
                    '/'));
            writeFileToZipOutputStream(zipOutputStream, summaryZipEntry, summaryFile);

            // The properties must be stored before the info entry is copied, because that entry is
            // read back from the same file. store flushes its writer once it is done.
            properties.store(propertiesOutputFileStream, null);

            final ZipEntry infoZipEntry = new ZipEntry(infoFile.getName().replace(
                    File.separatorChar,
                    '/'));
            writeFileToZipOutputStream(zipOutputStream, infoZipEntry, infoFile);
            ZipEntry zipEntry;
            for (Iterator<File> iterator = files.iterator(); iterator.hasNext();) {
                File file = iterator.next();
                // Table files go under the "tables/" folder inside the ZIP.
                zipEntry = new ZipEntry(("tables/" + file.getName()).replace(File.separatorChar,
                        '/'));
                writeFileToZipOutputStream(zipOutputStream, zipEntry, file);
            }
        } catch (IOException e) {
            throw new DbException("Error writing the database file.", e);
        } finally {
            if (null != propertiesOutputFileStream) {
                try {
                    propertiesOutputFileStream.close();
                } catch (IOException e) {
                    LOGGER.error("Error closing properties file.", e);
                }
            }
            if (null != zipOutputStream) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    LOGGER.error("Error closing Zip output stream.", e);
                }
            }
        }
        return zipFile;
    }

    /**
     * Writes the content of the specified file to the ZIP output stream.
     * 
     * @param zipOutputStream the ZIP output stream
     * @param zipEntry the current ZIP entry being written
     * @param file the file to be added to the ZIP
     * @throws IOException An I/O error occurred writing the table information to the Zip
     */
    private void writeFileToZipOutputStream(ZipOutputStream zipOutputStream, ZipEntry zipEntry,
                                            File file) throws IOException {
        // putNextEntry closes the previous entry before this one is started.
        zipOutputStream.putNextEntry(zipEntry);
        int bufferLength = 1024;
        byte[] buffer = new byte[bufferLength];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The file is copied in 1024-byte chunks until read returns -1 at end of file; an
            // empty file yields an empty entry.
            int numBytes = inputStream.read(buffer);
            while (numBytes != -1) {
                zipOutputStream.write(buffer, 0, numBytes);
                numBytes = inputStream.read(buffer);
            }
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
    }

    /**
     * Given a table name and the file name, writes the table definition and the records for the
     * table, if any, to the file.
     * 
     * @param databaseMetaData the vendor-specific database meta data
     * @param statement the JDBC statement used for standard SQL statements
     * @param columnDefinitionFactory the factory creating the column definitions of the table
     * @param tableName the name of the table to be exported
     * @param file the file to which the table definition and records are to be written
     * @return The table definition and record count for the specified table, or null if the
     *         record count could not be queried
     * @throws DbException an error occurred while attempting to write the table data to the file
     * @throws NotSerializableException A serialization error occurred
     */
    private TableDefinition writeTableToFile(DatabaseMetaData databaseMetaData,
                                             Statement statement,
                                             ColumnDefinitionFactoryInterface columnDefinitionFactory,
                                             String tableName, File file) throws DbException,
            NotSerializableException {
        TableDefinition tableDefinition = null;
        ObjectOutput objectOutput = null;
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        ResultSet columnsResultSet = null;
        ResultSet recordCountResultSet = null;
        String columnName = null;
        // The record number starts at 1 and appears only in the serialization error message.
        int row = 1;
        Object data = null;
        try {
            objectOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(
                    file)));
            // A '_' in a name pattern matches any character: escaped, the pattern matches this table alone.
            columnsResultSet = databaseMetaData.getColumns(_exportProfile.getDatabaseCatalog(),
                    _exportProfile.getDatabaseSchema(),
                    tableName.replace("_", databaseMetaData.getSearchStringEscape() + "_"), null);
            while (columnsResultSet.next()) {
                // The table definition is created only when the first column row arrives, so a
                // table with no column rows leaves it null.
                if (null == tableDefinition) {
                    tableDefinition = new TableDefinition(tableName, columnsResultSet
                            .getMetaData().getColumnCount());
                }
                ColumnDefinition columnDefinition = columnDefinitionFactory.newColumnDefinition(
                        tableName, columnsResultSet);
                tableDefinition.addColumnDefinition(columnDefinition);
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("   " + columnDefinition.toString());
                }
            }
            // The result set is set to null after closing so that the finally block does not close
            // it a second time.
            columnsResultSet.close();
            columnsResultSet = null;

            recordCountResultSet = null;
            try {
                // The same Statement serves every table and query, so executing a new query closes
                // the previous result set.
                recordCountResultSet = statement.executeQuery("SELECT COUNT(*) FROM " + tableName);
            } catch (SQLException e) {
                // A failing count query means the table is skipped, not that the export fails.
                // This method then returns null, and the caller leaves the table out of the ZIP
                // and out of the record-count properties.
                tableDefinition = null;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Unable to query record count for table " + tableName, e);
                }
            }
            if (null != recordCountResultSet) {
                // COUNT(*) yields one row; if no row comes back, the table is treated as holding 0
                // records.
                int numRecords = (recordCountResultSet.next()) ? recordCountResultSet.getInt(1) : 0;
                tableDefinition.setRecordCount(numRecords);
                recordCountResultSet.close();
                recordCountResultSet = null;
                // The table definition is written ahead of its rows, so a reader learns the column
                // list and record count before any values. Each row that follows is a bare run of
                // one object per column, in column-definition order, with no row marker.
                objectOutput.writeObject(tableDefinition);

                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt",
                            tableName, numRecords));
                }
                row = 1;
                // Rows are selected only when the count is positive, so an empty table's file
                // holds just its table definition.
                if (numRecords > 0) {
                    String sql = "SELECT * FROM " + tableName;
                    if (isDebugLogEnabled) {
                        LOGGER.debug(sql);
                    }
                    ResultSet rowResultSet = statement.executeQuery(sql);
                    while (rowResultSet.next()) {
                        if (isDebugLogEnabled) {
                            LOGGER.debug("   Record: " + (row));
                        }
                        columnName = null;
                        // Values must be written in exactly this column order, because the file
                        // holds nothing but the values themselves. For example, 3 columns and 2
                        // records give 6 objects after the table definition.
                        for (ColumnDefinition columnDefinition : tableDefinition
                                .getColumnDefinitions()) {
                            columnName = columnDefinition.getColumnName();
                            writeColumnData(columnDefinition, rowResultSet, objectOutput);
                        }
                        row++;
                    }
                }
                objectOutput.flush();
            }
        } catch (java.io.NotSerializableException e) {
            LOGGER.error("Unable to export database table " + tableName + " because column "
                    + columnName + "'s value " + data + " for record " + row
                    + " is not serializable.", e);
            throw e;
        } catch (IOException e) {
            throw new DbException("Error persisting the database table " + tableName + " to "
                    + file.getAbsolutePath(), e);
        } catch (SQLException e) {
            throw new DbException("Error reading database table " + tableName, e);
        } finally {
            if (null != objectOutput) {
                try {
                    objectOutput.close();
                } catch (IOException e) {
                    LOGGER.error("Exception encountered closing object output.", e);
                }
            }
            if (null != columnsResultSet) {
                // Either result set is still open here only if an exception escaped before its
                // normal close.
                closeResultSet(columnsResultSet);
                columnsResultSet = null;
            }
            if (null != recordCountResultSet) {
                closeResultSet(recordCountResultSet);
                recordCountResultSet = null;
            }
        }
        return tableDefinition;
    }

    /**
     * Closes the result set.
     * 
     * @param resultSet The SQL result set
     */
    private void closeResultSet(ResultSet resultSet) {
        if (null != resultSet) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                LOGGER.error("Exception encountered closing result set.", e);
            }
        }
    }

    /**
     * Returns a formated message for the specified column name and data.
     * 
     * @param columnName the column name
     * @param data the column value
     * @return The message for the column and the data. This message has the format
     *         "      &lt;column.name&gt;=&lt;data&gt;"
     */
    private String getColumnDataMessage(String columnName, Object data) {
        return "      " + columnName + '=' + data;
    }

    /**
     * Returns the message indicating that an error occurred attempting to write data for the
     * specified column name.
     * 
     * @param columnName the column name for which the message is intended
     * @return the message indicating that an error occurred attempting to write data for the
     *         specified column name
     */
    private String getUnableToWriteColumnDataMsg(String columnName) {
        return "Unable to write data for column " + columnName;
    }
}
