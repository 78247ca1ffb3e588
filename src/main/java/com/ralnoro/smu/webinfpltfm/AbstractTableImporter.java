package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterFactory;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.i18n.RB;
import com.ralnoro.text.Message;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Base for table importers. It keeps the pre- and post-insert SQL and the per-table deleted column
 * names, all keyed by uppercase table name, plus the global deleted column names and the type
 * conversion adapters. setImportProfile must be called before adapters are used or BLOB and CLOB
 * columns are read.
 */
public abstract class AbstractTableImporter implements TableImporterInterface {
    private static final Logger LOGGER = Logger.getLogger(AbstractTableImporter.class);

    // Keyed by the uppercase table name.
    private final Map<String, List<String>> _tableName2PreInsertSQL = new HashMap<String, List<String>>(5);

    // Keyed by the uppercase table name.
    private final Map<String, List<String>> _tableName2PostInsertSQL = new HashMap<String, List<String>>(5);

    // The data adapter factory used to retrieve the data adapters for the various java.sql.Types.
    private DataAdapterFactory _dataAdapterFactory;

    // The data adapters used to convert data between the source and target column types.
    private Map<String, DataAdapterInterface> _dataAdapters;

    /**
     * Null until setImportProfile is called.
     */
    private ImportProfile _importProfile = null;

    // Indicates whether the table file being imported is version 2.0.0. This affects how BLOB and CLOB data is read.
    private boolean _isTableVersion2;

    // This is created here once and only once so that it may be reused when interacting with binary data.
    private final ByteArrayUtil _byteArrayUtil = new ByteArrayUtil();

    /**
     * Holds uppercase names. These columns are skipped for every table.
     */
    private Set<String> _deletedColumnNames = new HashSet<String>(5);

    /**
     * Keys are uppercase table names and values are sets of uppercase column names.
     */
    private Map<String, Set<String>> _deletedColumnNamesMap = new HashMap<String, Set<String>>(5);

    public long processTableRecords(Connection connection, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary)
            throws DbException {

        // Delegates unchanged to the subclass.
        return processTable(connection, zipFile, zipEntry, importSummary);
    }

    public abstract long processTable(Connection connection, ZipFile zipFile, ZipEntry zipEntry,
            ImportSummary importSummary) throws DbException;

    public void setPreInsertSQL(String tableName, List<String> preInsertSQL) {
        if (null != tableName) {
            List<String> list = preInsertSQL;
            // A null list is stored as an empty list so getPreInsertSQL never returns null for
            // this table. A null tableName stores nothing.
            if (null == preInsertSQL) {
                list = Collections.emptyList();
            }
            // Keys are uppercased with Locale.US so case is ignored independently of the default
            // locale; "orders" and "ORDERS" share one entry. A later call for the same table
            // replaces the list.
            _tableName2PreInsertSQL.put(tableName.toUpperCase(Locale.US), list);
        }
    }

    public void setPostInsertSQL(String tableName, List<String> postInsertSQL) {
        if (null != tableName) {
            List<String> list = postInsertSQL;
            if (null == postInsertSQL) {
                list = Collections.emptyList();
            }
            // Same keying as the pre-insert map. A later call for the same table replaces the
            // list.
            _tableName2PostInsertSQL.put(tableName.toUpperCase(Locale.US), list);
        }
    }

    public List<String> getPreInsertSQL(String tableName) {
        // tableName must not be null. An unknown table yields an empty list.
        List<String> list = _tableName2PreInsertSQL.get(tableName.toUpperCase(Locale.US));
        if (null == list) {
            list = Collections.emptyList();
        }
        return list;
    }

    public List<String> getPostInsertSQL(String tableName) {
        // tableName must not be null. An unknown table yields an empty list.
        List<String> list = _tableName2PostInsertSQL.get(tableName.toUpperCase(Locale.US));
        if (null == list) {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Gets the column data from the {@link ObjectInput} by calling the appropriate read method.
     * 
     * @param columnDefinition The column's definition.
     * @param objectInput The {@link ObjectInput} to read from.
     * @return The column's data.
     * @throws DbException if an exception occurs while reading the data.
     */
    protected Object readColumnDataFromObjectInput(ColumnDefinition columnDefinition, ObjectInput objectInput)
            throws DbException {

        Object data = null;

        /*
         * For version 2 table files, BLOB and CLOB data is read as raw bytes.
         */
        int sqlDataType = columnDefinition.getDataType();
        // Both conditions are required. A BLOB column from a file that is not version 2.0.0 is
        // still read with readObject, and the flag stays false until setImportProfile has run.
        if (((Types.BLOB == sqlDataType) || (Types.CLOB == sqlDataType)) && _isTableVersion2) {

            // The bytes must have been written in the matching raw form. A mismatch desynchronises
            // every column read after this one.
            data = _byteArrayUtil.readBytes(objectInput);

        } else {

            try {

                data = objectInput.readObject();

            } catch (IOException ioe) {

                throw newIODbException(ioe);

            } catch (ClassNotFoundException cnfe) {

                throw newCNFDbException(cnfe);
            }

        }

        return data;
    }

    /**
     * Gets the {@link ByteArrayUtil} provided by this class.
     * 
     * @return The {@link ByteArrayUtil} provided by this class.
     */
    protected ByteArrayUtil getByteArrayUtil() {
        return _byteArrayUtil;
    }

    /**
     * Gets the {@link TableDefinition} that has been written to the {@link ObjectInput}.
     * 
     * @param objectInput The {@link ObjectInput} to read from.
     * @return The read {@link TableDefinition}
     * @throws DbException in case of an {@link IOException} or a {@link ClassNotFoundException}.
     */
    protected TableDefinition getTableDefinition(ObjectInput objectInput) throws DbException {
        // Logs the definition by default.
        return getTableDefinition(objectInput, true);
    }

    /**
     * Gets the {@link TableDefinition} that has been written to the {@link ObjectInput}.
     * 
     * @param objectInput The {@link ObjectInput} to read from.
     * @param isLog Indicates whether this table's definition should be logged.
     * @return The read {@link TableDefinition}
     * @throws DbException in case of an {@link IOException} or a {@link ClassNotFoundException}.
     */
    protected TableDefinition getTableDefinition(ObjectInput objectInput, boolean isLog) throws DbException {

        TableDefinition tableDefinition = null;

        try {

            // An object of another type raises ClassCastException, which is not converted into a
            // DbException.
            tableDefinition = (TableDefinition) objectInput.readObject();

            if (isLog) {

                logTableDefinition(tableDefinition);
            }
        } catch (IOException ioe) {

            throw newIODbException(ioe);

        } catch (ClassNotFoundException cnfe) {

            throw newCNFDbException(cnfe);
        }

        return tableDefinition;
    }

    /**
     * A null safe close of the {@link ObjectInput}.
     * 
     * @param objectInput The {@link ObjectInput} to close.
     */
    protected void closeObjectInput(ObjectInput objectInput) {

        if (null != objectInput) {

            try {

                objectInput.close();

            } catch (IOException ioe) {

                Logger.getLogger(AbstractTableImporter.class)
                        .error("An exception was encountered closing the object input stream.", ioe);
            }
        }
    }

    /**
     * Attempts to close the collection of {@link Closeable} objects. If the Closeable was successfully closed, it is
     * removed from the provided {@link Collection}.
     * 
     * @param closeables The {@link Collection} of {@link Closeable} objects to close.
     */
    protected void closeCloseables(Collection<Closeable> closeables) {

        // The collection must support Iterator.remove.
        for (Iterator<Closeable> iter = closeables.iterator(); iter.hasNext();) {
            try {

                iter.next().close();
                // Removed only after a successful close. One that failed stays in the collection
                // so the caller can see it or try again, and the loop goes on with the rest.
                iter.remove();

            } catch (IOException ioe) {
                Logger.getLogger(AbstractTableImporter.class).error(
                        "An IOException occurred while attempting to close a Closeable.", ioe);
            }
        }
    }

    /**
     * A null safe close of the {@link ResultSet}.
     * 
     * @param resultSet The {@link ResultSet} to close.
     */
    protected void closeResultSet(ResultSet resultSet) {

        if (null != resultSet) {

            try {

                resultSet.close();

            } catch (SQLException sqle) {

                Logger.getLogger(AbstractTableImporter.class)
                        .error("An exception was encountered closing the SQL result set.", sqle);
            }
        }
    }

    /**
     * A null safe close of the {@link Statement}.
     * 
     * @param statement The {@link Statement} to close.
     */
    protected void closeStatement(Statement statement) {

        if (null != statement) {
            try {

                statement.close();

            } catch (SQLException sqle) {

                Logger.getLogger(AbstractTableImporter.class)
                        .error("An exception was encountered closing the SQL statement.", sqle);
            }
        }
    }

    /**
     * Gets a {@link ObjectInput} instance to read the named {@link ZipEntry}. Be sure to call
     * {@link AbstractTableImporter#closeObjectInput(ObjectInput)} after reading the archive contents.
     * 
     * @param zipFile The {@link ZipFile} to read from.
     * @param zipEntry The {@link ZipEntry} to read.
     * @return The {@link ObjectInput} that may be used to read the named {@link ZipEntry}.
     * @throws DbException if the object input stream cannot be created.
     */
    protected ObjectInput newObjectInput(ZipFile zipFile, ZipEntry zipEntry) throws DbException {

        ObjectInput objectInput = null;

        try {

            // The ObjectInputStream constructor reads the stream header at once, so an empty or
            // non-serialized entry fails here. Closing the returned ObjectInput also closes the
            // entry's stream.
            objectInput = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntry)));

        } catch (IOException ioe) {

            throw new DbException("Error creating object input stream to read " + zipEntry.getName() + " from "
                    + zipFile.getName(), ioe);
        }

        return objectInput;
    }

    /**
     * Executes the provided prepared statement.
     * 
     * @param preparedStatement The {@link PreparedStatement} to execute.
     * @param rowIndex An int that represents the index of the row being inserted. It is written to DEBUG logging if
     *            the update affected any rows.
     * @param tableName The name of the table being processed.
     * @return An int that represents the number of affected rows.
     * @throws DbException if the SQL execution fails.
     */
    protected int executeUpdate(PreparedStatement preparedStatement, int rowIndex, String tableName) throws DbException {

        int numRows = 0;

        try {

            numRows = preparedStatement.executeUpdate();

            // Only an update that affected rows is logged. Zero affected rows returns 0 without an
            // error.
            if (0 < numRows) {

                logRecordInsertion(rowIndex);
            }

        } catch (SQLException sqle) {

            throw newSQLDbExceptionForTable(sqle, tableName);
        }

        return numRows;
    }

    /**
     * A utility method used in creating a {@link DbException} for {@link ClassNotFoundException}s.
     * 
     * @param cnfe The {@link ClassNotFoundException} on which the new {@link DbException} will be based.
     * @return The {@link DbException}.
     */
    protected DbException newCNFDbException(ClassNotFoundException cnfe) {

        return new DbException("An unexpected object was read.", cnfe);
    }

    /**
     * A utility method used in creating a {@link DbException} for {@link IOException}s.
     * 
     * @param ioe The {@link IOException} on which the new {@link DbException} will be based.
     * @return The {@link DbException}.
     */
    protected DbException newIODbException(IOException ioe) {

        return new DbException("An IOException was encountered.", ioe);
    }

    /**
     * A utility method used in creating a {@link DbException} for {@link SQLException}s.
     * 
     * @param sqle The {@link SQLException} on which the new {@link DbException} will be based.
     * @return The {@link DbException}.
     */
    protected DbException newSQLDbException(SQLException sqle) {
        return newSQLDbExceptionForTable(sqle, null);
    }

    /**
     * A utility method used in creating a {@link DbException} for {@link SQLException}s.
     * 
     * @param sqle The {@link SQLException} on which the new {@link DbException} will be based.
     * @param tableName The name of the database table that caused the {@link SQLException}. This may be null.
     * @return The {@link DbException}.
     */
    protected DbException newSQLDbExceptionForTable(SQLException sqle, String tableName) {

        StringBuilder sb = new StringBuilder(128);
        sb.append("SQLException[Error code=");
        sb.append(sqle.getErrorCode());
        sb.append("][SQLState=");
        sb.append(sqle.getSQLState());
        sb.append(']');

        if (null != tableName) {
            sb.append(" processing table ");
            sb.append(tableName);
        }

        String msg = sb.toString();

        // Logged at ERROR here as well as returned, so callers that throw the result do not need
        // to log it again.
        LOGGER.error(msg, sqle);

        return new DbException(msg, sqle);
    }

    /**
     * A utility method used in creating a {@link DbException} for {@link SQLException}s.
     * 
     * @param sqle The {@link SQLException} on which the new {@link DbException} will be based.
     * @param columnDefinition The {@link ColumnDefinition} of the column that caused the exception.
     * @param data The data that was being written to the database to cause the exception.
     * @return The {@link DbException}.
     */
    protected DbException newColumnSQLDbException(SQLException sqle, ColumnDefinition columnDefinition, Object data) {

        StringBuilder sb = new StringBuilder(64);
        // With a null columnDefinition the message has only the error code and SQLState; the
        // table, column and data are left out.
        sb.append("SQLException[Error code=" + sqle.getErrorCode() + "][SQLState=" + sqle.getSQLState() + ']');

        if (null != columnDefinition) {

            sb.append("[table=");
            sb.append(columnDefinition.getTableName());
            sb.append("][column=");
            sb.append(columnDefinition.getColumnName());
            sb.append("][data=");
            // The data is appended through its toString, and null prints as "null".
            sb.append(data);
            sb.append(']');
        }

        String msg = sb.toString();

        LOGGER.error(msg, sqle);

        return new DbException(msg, sqle);
    }

    /**
     * Logs the name of the database table being processed and the number of records in that table.
     * 
     * @param tableDefinition The {@link TableDefinition} of the table being logged.
     */
    protected void logTableDefinition(TableDefinition tableDefinition) {

        String tableName = tableDefinition.getTableName();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Using " + getClass().getName() + " to process database table " + tableName);
        }

        // The record count comes from the table definition as read, not from a count of inserted
        // rows.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt", tableName,
                    tableDefinition.getRecordCount()));
        }
    }

    /**
     * Called after successfully inserting a record.
     * 
     * @param rowIndex An int that specifies the index of the row used in identification for logging purposes.
     */
    protected void logRecordInsertion(int rowIndex) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("   Inserted record " + rowIndex);
        }
    }

    /**
     * Logs a summary DEBUG log statement.
     * 
     * @param insertedRecordCount The insertedRecordCount to log.
     */
    protected void logRecordInsertionCount(int insertedRecordCount) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("   Inserted record count: " + insertedRecordCount);
        }
    }

    /**
     * Called inside loops that read and insert a row.
     * 
     * @param rowIndex An int that specifies the index of the row used in identification for logging purposes.
     */
    protected void logRecord(int rowIndex) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("   Record: " + rowIndex);
        }
    }

    /**
     * Verifies that this importer is being used to process the table it supports.
     * 
     * @param supportedTableName The name of the {@link TableDefinition} that the given importer supports.
     * @param tableName The name of the database table that was actually set during processing.
     * @throws DbException The exception that displays an appropriate message.
     */
    protected void verifyImporterSupportsTable(String supportedTableName, String tableName) throws DbException {

        // The comparison ignores case. supportedTableName must not be null, and a null tableName
        // always fails.
        if (!supportedTableName.equalsIgnoreCase(tableName)) {

            throw new DbException("The " + getClass().getName() + " can not be used to process data from the '"
                    + tableName + "' table.");
        }
    }

    /**
     * Called after reading the data for a column from an {@link ObjectInput}.
     * 
     * @param columnName The column name.
     * @param data The data.
     */
    protected void logData(String columnName, Object data) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("      " + columnName + '=' + data);
        }
    }

    /**
     * Gets the {@link ImportProfile} to use during import operations.
     * 
     * @return The {@link ImportProfile} to use during import operations.
     */
    public ImportProfile getImportProfile() {
        return _importProfile;
    }

    /**
     * Sets the {@link ImportProfile} to use during import operations.
     * 
     * @param importProfile the {@link ImportProfile} to use during import operations.
     */
    public void setImportProfile(ImportProfile importProfile) {

        _importProfile = importProfile;

        DbVendor dbVendor = _importProfile.getDbConfig().getDatabaseVendor();

        // Each call rebuilds the factory and the default adapters for the profile's vendor, so
        // adapters installed earlier through setDataAdapters are discarded and must be set again
        // afterwards.
        _dataAdapterFactory = new DataAdapterFactory(dbVendor);

        _dataAdapters = _dataAdapterFactory.getDefaultDataAdapters();

        UsageVersion tableFileVersion;

        if (null == importProfile) {

            tableFileVersion = new UsageVersion(0, 0, 0);

        } else {

            tableFileVersion = importProfile.getDatabaseTableVersion();
        }

        // Only an exact match with version 2.0.0 sets the flag. Any other version, such as 2.0.1
        // or 3.0.0, and a null profile (treated as 0.0.0) leave BLOB and CLOB columns on the
        // readObject path.
        _isTableVersion2 = DbFileVersions.VERSION_2_0_0.compareTo(tableFileVersion) == 0;
    }

    /**
     * Gets a copy of the {@link Map} that contains the data adapters to use for converting data between different
     * java.sql.Types.
     * 
     * @return The {@link Map} of all available data adapters.
     */
    public Map<String, DataAdapterInterface> getDataAdapters() {
        // A copy, so edits to the returned map do not change the adapters used until they are
        // passed to setDataAdapters.
        return new HashMap<String, DataAdapterInterface>(_dataAdapters);
    }

    /**
     * Replaces the data adapters to use for converting data between different java.sql.Types with the given ones.
     * 
     * @param dataAdapters The data adapters for conversion of data between different java.sql.Types.
     */
    public void setDataAdapters(Map<String, DataAdapterInterface> dataAdapters) {
        // Replaces the contents of the existing map in place, so setImportProfile must have
        // created it first. Because getDataAdapters returns a copy, a caller can edit that copy
        // and pass it back here.
        _dataAdapters.clear();
        _dataAdapters.putAll(dataAdapters);
    }

    /**
     * Gets the DataAdapter to use for converting the data between a source column type and the corresponding target
     * column type.
     * 
     * @param fromJavaSqlType The type of the source column.
     * @param toJavaSqlType The type of the corresponding target column.
     * @return The DataAdapter to use to convert the data between the two types.
     */
    public DataAdapterInterface getDataAdapter(int fromJavaSqlType, int toJavaSqlType) {
        // Returns null when no adapter is registered for the type pair. Callers must treat null as
        // "no conversion available".
        return _dataAdapters.get(_dataAdapterFactory.getTypeToTypeMapKey(fromJavaSqlType, toJavaSqlType));
    }

    /**
     * Gets the ordered {@link List} of data adapters that will be used to convert the column data from the
     * fromTableDefinition's column types to the data types of the matching toTableDefinition. Each column in the
     * source table has an associated {@link DataAdapterInterface}. In cases where a column is deleted or doesn't exist
     * in the target table, or no adapter is registered for the type combination, a null entry will be used.
     * 
     * @param fromTableDefinition The {@link TableDefinition} that represents the source schema.
     * @param toTableDefinition The {@link TableDefinition} that represents the target schema.
     * @return The {@link List} of data adapters for the named fromTableDefinition.
     */
    public List<DataAdapterInterface> getDataAdapters(TableDefinition fromTableDefinition,
            TableDefinition toTableDefinition) {

        List<ColumnDefinition> fromColumnDefinitions = fromTableDefinition.getColumnDefinitions();
        Map<String, ColumnDefinition> toColumnDefinitionsMap = toTableDefinition.getColumnDefinitionMap();

        int numColumns = fromColumnDefinitions.size();
        List<DataAdapterInterface> dataAdapters = new ArrayList<DataAdapterInterface>(numColumns);

        DataAdapterInterface dataAdapter = null;
        ColumnDefinition toColumnDefinition = null;
        ColumnDefinition fromColumnDefinition = null;

        for (int i = 0; i < numColumns; i++) {

            dataAdapter = null;
            fromColumnDefinition = fromColumnDefinitions.get(i);

            // Only the deleted set shared by all tables is consulted here. Deleted columns still
            // get a null entry, so list positions stay aligned with the source column positions.
            if (!isColumnDeleted(fromColumnDefinition.getColumnName())) {

                // The lookup uses the uppercase source name, so it only finds columns whose keys
                // in the target map are uppercase.
                toColumnDefinition = toColumnDefinitionsMap.get(fromColumnDefinition.getColumnName()
                        .toUpperCase(Locale.US));

                if (null != toColumnDefinition) {

                    dataAdapter = getDataAdapter(fromColumnDefinition.getDataType(), toColumnDefinition.getDataType());
                }

            } else if (LOGGER.isDebugEnabled()) {

                // This message is written only for columns in the shared deleted set. A column
                // missing from the target gets its null entry without a log line.
                LOGGER.debug("Database table " + fromTableDefinition.getTableName() + " column "
                        + fromColumnDefinition.getColumnName() + " is not defined in the target database schema.");
            }

            /*
             * Add the data adapter even if it is null to ensure the List index is the same as the ColumnDefinition
             * index in the TableDefinition.
             */
            dataAdapters.add(dataAdapter);
        }

        return dataAdapters;
    }

    /**
     * Searches the {@link List} of {@link ColumnDefinition} objects for the first instance that matches the named
     * column. Matches are case insensitive.
     * 
     * @param columnDefinitions The list of {@link ColumnDefinition} objects to search.
     * @param columnName The name of the column to search for.
     * @return The {@link ColumnDefinition} found in the provided list that matches the provided column name.
     */
    public ColumnDefinition getColumnDefinitionByName(List<ColumnDefinition> columnDefinitions, String columnName) {

        ColumnDefinition columnDefinition = null;

        if ((null != columnName) && (null != columnDefinitions)) {

            for (ColumnDefinition nextColumnDefinition : columnDefinitions) {

                if (columnName.equalsIgnoreCase(nextColumnDefinition.getColumnName())) {

                    columnDefinition = nextColumnDefinition;
                    break;
                }
            }
        }

        return columnDefinition;
    }

    /**
     * Gets the columns in the source table that should be imported into the target table for the named target database
     * table.
     * 
     * @param srcTableDefinition The schema of the source database table.
     * @param targetTableDefinition The schema of the target database table.
     * @return The list of source column definitions representing the columns that should be present in the target
     *         database table.
     */
    public List<ColumnDefinition> getColumnDefinitions(TableDefinition srcTableDefinition,
            TableDefinition targetTableDefinition) {

        String srcTableName = srcTableDefinition.getTableName();

        List<ColumnDefinition> srcColumnDefinitions = srcTableDefinition.getColumnDefinitions();

        List<ColumnDefinition> list = new ArrayList<ColumnDefinition>(srcColumnDefinitions.size());

        // Create a set of the target table's columns all in uppercase
        List<String> targetColumnNames = targetTableDefinition.getColumnNames();

        // Names are uppercased so matching ignores case; "Name" in the source matches "NAME" in
        // the target.
        Set<String> targetColumnNamesSet = new HashSet<String>(targetColumnNames.size());
        for (String columnName : targetColumnNames) {

            targetColumnNamesSet.add(columnName.toUpperCase(Locale.US));
        }

        for (ColumnDefinition columnDefinition : srcColumnDefinitions) {

            String srcColumnName = columnDefinition.getColumnName();

            // A column is skipped if it is deleted for every table or only for this source table.
            if (isColumnDeleted(srcColumnName) || isColumnDeletedFromTable(srcTableName, srcColumnName)) {

                // the column is deleted, for every table or for this one
                continue;
            }

            // Ensure that the target database's table has the column in the source database's table.
            if (targetColumnNamesSet.contains(srcColumnName.toUpperCase(Locale.US))) {

                list.add(columnDefinition);

            } else if (LOGGER.isTraceEnabled()) {

                LOGGER.trace("Database table '" + srcTableName + "' column '" + srcColumnName
                        + "' is not defined in the target database table.");
            }
        }

        return list;
    }

    /**
     * Gets the names of the columns in the target table that match the columns in the source table that should be
     * imported. The list is ordered to match the order of the source column definitions.
     * 
     * @param srcTableDefinition The schema of the source database table.
     * @param targetTableDefinition The schema of the target database table.
     * @return The list of target column names that match the source column names.
     * @throws DbException If the target column name cannot be determined for one of the source column names.
     */
    public List<String> getTargetColumnNames(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition)
            throws DbException {

        // Already filtered for deleted and missing columns, so the result can be shorter than the
        // source table. It keeps the source column order, which fixes the bind order of the
        // insert.
        List<ColumnDefinition> srcColumnDefinitions = getColumnDefinitions(srcTableDefinition, targetTableDefinition);

        int numColumns = srcColumnDefinitions.size();

        List<String> colNames = new ArrayList<String>(numColumns);

        for (ColumnDefinition columnDefinition : srcColumnDefinitions) {

            String srcColumnName = columnDefinition.getColumnName();

            String targetColumnName = getTargetColumnName(srcColumnName, targetTableDefinition);

            // Presence was checked against the target's column names, but this lookup uses its
            // column definition map. A name present in one and not the other ends the import here.
            if (null == targetColumnName) {

                throw new DbException("Unable to determine the target database table column for source database table '"
                        + srcTableDefinition.getTableName() + "' column '" + srcColumnName + "'.");
            }

            colNames.add(targetColumnName);
        }

        return colNames;
    }

    /**
     * Get the target column name for the given source column name. The lookup is case insensitive. If the column is
     * deleted in the data archive being imported, this method will return null.
     * 
     * @param srcColumnName The name of the column from the source table definition.
     * @param targetTableDefinition The schema of the target database table.
     * @return The target column name corresponding to the given source column name.
     */
    public String getTargetColumnName(String srcColumnName, TableDefinition targetTableDefinition) {

        String targetColumnName = null;

        // A column in the shared deleted set yields null even when the target table has it.
        if (!isColumnDeleted(srcColumnName)) {

            Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();

            ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(srcColumnName.toUpperCase(Locale.US));

            if (null != targetColumnDefinition) {

                targetColumnName = targetColumnDefinition.getColumnName();
            }
        }

        return targetColumnName;
    }

    /**
     * Sets the {@link Set} of column names that should not be processed in this import operation. Note the storage
     * mechanism for the column names maps them to uppercase.
     * <p>
     * The {@link Set} of {@link String} column names will be copied.
     * 
     * @param deletedColumnNames The new set of column names that data should not be extracted from the archive being
     *            imported.
     */
    public final void setDeletedColumns(Set<String> deletedColumnNames) {

        // Cleared first, so each call replaces the previous set instead of adding to it. A null
        // argument leaves no column deleted.
        _deletedColumnNames.clear();

        if (null != deletedColumnNames) {

            for (String columnName : deletedColumnNames) {
                _deletedColumnNames.add(columnName.toUpperCase(Locale.US));
            }
        }
    }

    /**
     * Sets the {@link Set} of column names that should not be processed in this import operation for the named
     * tableName.
     * 
     * @param tableName The name of the database table whose deleted columns are to be set.
     * @param deletedColumnNames The {@link Set} of {@link String} column names that should not be processed for the
     *            named table's record. This {@link Set} will be copied.
     */
    public final void setDeletedColumnsForTable(String tableName, Set<String> deletedColumnNames) {

        /*
         * Purge this table's deleted columns and then reload them based upon the provided Set of deleted column names.
         */
        _deletedColumnNamesMap.remove(null == tableName ? null : tableName.toUpperCase(Locale.US));

        // A null set leaves the table with no per-table deleted columns. A non-null set requires a
        // non-null tableName, because the key is uppercased.
        if (null != deletedColumnNames) {

            // Copied and uppercased, so later changes to the caller's set have no effect and
            // lookups ignore case.
            Set<String> columnNames = new HashSet<String>(deletedColumnNames.size());
            for (String columnName : deletedColumnNames) {
                columnNames.add(columnName.toUpperCase(Locale.US));
            }
            _deletedColumnNamesMap.put(tableName.toUpperCase(Locale.US), columnNames);
        }

    }

    /**
     * Logs all of the columns from the named tableDefinition whose column names are contained in the set of deleted
     * column names.
     * 
     * @param tableDefinition The TableDefinition whose columns are to be used to determine the ones that are to be
     *            discarded.
     */
    protected void logDiscardedColumns(TableDefinition tableDefinition) {

        Logger logger = Logger.getLogger(AbstractTableImporter.class);
        if (logger.isDebugEnabled()) {

            // Requires setImportProfile to have been called. Only the shared deleted set is
            // checked, not the per-table sets.
            ImportProfile importProfile = getImportProfile();
            UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
            UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();

            String columnName = null;
            for (ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions()) {

                columnName = columnDefinition.getColumnName();

                if (isColumnDeleted(columnName)) {

                    logger.debug("The data for column '" + columnName + "' from source database schema version "
                            + sourceSchemaVersion.toString()
                            + " will be discarded since this column is not supported in target database schema version "
                            + targetSchemaVersion.toString());
                }
            }
        }
    }

    /**
     * Indicates whether the named column exists in the collection of columns that are no longer supported in the schema.
     * 
     * @param columnName The name of the column whose existence in the deleted columns is to be determined.
     * @return true if the column with the given name exist in deleted columns.
     */
    public boolean isColumnDeleted(String columnName) {

        boolean hasColumn = false;
        if (null != columnName) {

            hasColumn = _deletedColumnNames.contains(columnName.toUpperCase(Locale.US));
        }

        return hasColumn;
    }

    /**
     * Indicates whether the named column exists in the collection of columns that are no longer supported in the
     * mapping of table names to column names.
     * 
     * @param tableName The name of the table whose column names are to be used to determine if the column name is
     *            defined in a deleted column.
     * @param columnName The name of the column whose existence in the deleted columns is to be determined.
     * @return true if the column with the given name exist in deleted columns.
     */
    public boolean isColumnDeletedFromTable(String tableName, String columnName) {

        boolean hasColumn = false;
        if ((null != tableName) && (null != columnName)) {

            Set<String> deletedColumnNames = _deletedColumnNamesMap.get(tableName.toUpperCase(Locale.US));
            if (null != deletedColumnNames) {

                hasColumn = deletedColumnNames.contains(columnName.toUpperCase(Locale.US));
            }
        }

        return hasColumn;
    }

    /**
     * The method selects the column names to be used for importing into the target database.
     * 
     * @param srcColumnDefinitions The columns in the source database table.
     * @param targetColumnDefinitions The columns that exist in the target database table.
     * @return The list of columns that will be used for importing into the target database.
     */
    public List<String> getColumnNames(List<ColumnDefinition> srcColumnDefinitions,
            List<ColumnDefinition> targetColumnDefinitions) {

        // A null or empty source list yields an empty, modifiable list.
        int numColumns = null == srcColumnDefinitions ? 0 : srcColumnDefinitions.size();

        List<String> colNames = new ArrayList<String>(numColumns);

        if (0 < numColumns) {

            String columnName;
            String targetColumnName;
            for (ColumnDefinition columnDefinition : srcColumnDefinitions) {

                columnName = columnDefinition.getColumnName();

                // Deleted columns and columns absent from the target are dropped. The result can
                // therefore be shorter than the source list, and its positions no longer line up
                // with it.
                if (!isColumnDeleted(columnName)) {

                    targetColumnName = getTargetColumnName(columnName, targetColumnDefinitions);

                    if (null != targetColumnName) {

                        colNames.add(targetColumnName);
                    }
                }
            }
        }

        return colNames;
    }

    /**
     * Gets the name of the column in the targetColumnDefinitions that matches the provided srcColumnName.
     * 
     * @param srcColumnName The column name to use when searching the targetColumnDefinitions.
     * @param targetColumnDefinitions The ColumnDefinitions to search.
     * @return The name of the target column found or null, if the column name is null or the targetColumnDefinitions is
     *         null or the srcColumnName is not present in the targetColumnDefinitions.
     */
    public String getTargetColumnName(String srcColumnName, List<ColumnDefinition> targetColumnDefinitions) {

        String targetColumnName = null;
        if ((null != srcColumnName) && (null != targetColumnDefinitions)) {

            for (ColumnDefinition columnDefinition : targetColumnDefinitions) {

                String columnName = columnDefinition.getColumnName();

                // The first case-insensitive match wins, and the target's own spelling is
                // returned.
                if (srcColumnName.equalsIgnoreCase(columnName)) {

                    targetColumnName = columnName;
                    break;
                }
            }
        }

        return targetColumnName;
    }

    /**
     * Gets a {@link Map} of the target table's column names to the columns' one-based ordinal position within the
     * given list. The keys are all uppercase.
     * 
     * @param targetColumnNames The names of the target table's columns.
     * @return A {@link Map} of the target table's column names to the columns' ordinal position.
     */
    public Map<String, Integer> getTargetColumnNameMap(List<String> targetColumnNames) {

        int numColumns = targetColumnNames.size();
        Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
        for (int i = 0; i < numColumns; i++) {

            // Ordinals are one-based to match JDBC parameter indexes. For ["id", "Name"] the map
            // is {ID=1, NAME=2}. Names differing only in case collapse to one key, and the later
            // position wins.
            targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), i + 1);
        }

        return targetColumnNameMap;
    }

    /**
     * Gets the SQL used to insert data into the target database table based upon the given target table column names.
     * 
     * @param targetTableDefinition The table definition of the target database table.
     * @param tableColumnNames The target table column names to use in binding data to the prepared statement.
     * @return The SQL that can be used for inserting data into the target database table.
     */
    protected String getSQLPreparedStatementForTableDefinition(TableDefinition targetTableDefinition,
            List<String> tableColumnNames) {

        int numColumns = tableColumnNames.size();
        // The capacities are estimates of 15 characters per name and 3 per placeholder. Three
        // columns a, b, c give "a, b, c" and "?, ?, ?".
        StringBuilder columnNames = new StringBuilder(15 * numColumns);
        StringBuilder valuePlaceholders = new StringBuilder(3 * numColumns);
        for (int i = 0; i < numColumns; i++) {

            // A separator goes before every element except the first, so there is no trailing
            // comma.
            if (i > 0) {

                valuePlaceholders.append(", ");
                columnNames.append(", ");
            }

            valuePlaceholders.append('?');
            columnNames.append(tableColumnNames.get(i));
        }

        StringBuilder sqlPreparedStatementBuffer = new StringBuilder();
        sqlPreparedStatementBuffer.append("INSERT INTO ");
        // The table and column names are appended verbatim without quoting, so their case and
        // spelling reach the database unchanged. An empty column list produces "INSERT INTO T ()
        // VALUES ()".
        sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
        sqlPreparedStatementBuffer.append(" (");
        sqlPreparedStatementBuffer.append(columnNames.toString());
        sqlPreparedStatementBuffer.append(") VALUES (");
        sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
        sqlPreparedStatementBuffer.append(")");

        return sqlPreparedStatementBuffer.toString();
    }

    /**
     * Gets the SQL statement used to insert data from the source database table into the target database table. The
     * generated SQL will exclude any columns in the source database that are no longer defined in the target database.
     * 
     * @param srcTableDefinition The source {@link TableDefinition}.
     * @param targetTableDefinition The target {@link TableDefinition}.
     * @return The SQL statement for inserting a row of data in the source table into the target table.
     * @throws DbException if the SQL prepared statement can not be obtained.
     */
    protected String getSQLPreparedStatementInsert(TableDefinition srcTableDefinition,
            TableDefinition targetTableDefinition) throws DbException {

        // The placeholder count equals the number of names returned here, so callers must bind
        // exactly that many parameters, in this order.
        List<String> targetColumnNames = getTargetColumnNames(srcTableDefinition, targetTableDefinition);
        int columnCount = targetColumnNames.size();

        StringBuilder columnNames = new StringBuilder(15 * columnCount);
        StringBuilder valuePlaceholders = new StringBuilder(3 * columnCount);
        for (int i = 0; i < columnCount; i++) {

            if (i > 0) {

                valuePlaceholders.append(", ");
                columnNames.append(", ");
            }

            valuePlaceholders.append('?');
            columnNames.append(targetColumnNames.get(i));
        }

        // The column list omits source columns that are not defined in the target database table.
        StringBuilder sqlPreparedStatementBuffer = new StringBuilder();
        sqlPreparedStatementBuffer.append("INSERT INTO ");
        sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
        sqlPreparedStatementBuffer.append(" (");
        sqlPreparedStatementBuffer.append(columnNames.toString());
        sqlPreparedStatementBuffer.append(") VALUES (");
        sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
        sqlPreparedStatementBuffer.append(")");

        String sql = sqlPreparedStatementBuffer.toString();

        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

        return sql;
    }

    /**
     * Sets the parameter identified by the parameter index on the {@link PreparedStatement} to the given data.
     * 
     * @param preparedStatement The {@link PreparedStatement} whose parameter value is to be set to data.
     * @param parameterIndex An int that represents the prepared statement parameter to set.
     * @param columnDefinition The {@link ColumnDefinition} which provides information about the column's data type.
     * @param data An {@link Object} that represents the data to set on the PreparedStatement.
     * @return An int that represents the next parameter index to set.
     * @throws DbException if a {@link SQLException} occurs while setting the parameter.
     */
    protected int setPreparedStatementParameter(PreparedStatement preparedStatement, int parameterIndex,
            ColumnDefinition columnDefinition, Object data) throws DbException {

        try {

            // A null value goes through setNull with the column's java.sql.Types code, so the
            // driver is told the SQL type even though there is no value to infer it from.
            if (null == data) {

                preparedStatement.setNull(parameterIndex, columnDefinition.getDataType());

            } else {

                preparedStatement.setObject(parameterIndex, data, columnDefinition.getDataType());
            }

        } catch (SQLException sqle) {

            throw newColumnSQLDbException(sqle, columnDefinition, data);
        }

        // Returns the index after the one just set, so callers can chain calls. Setting index 1
        // returns 2.
        return ++parameterIndex;
    }

    /**
     * Logs a message about the SQL prepared statement for tracing and debug purposes.
     * 
     * @param srcTableDefinition The source {@link TableDefinition}.
     * @param targetTableDefinition The target {@link TableDefinition}.
     * @param sql The SQL that will reference the target table with bind parameters.
     */
    protected void logSQLPreparedStatement(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition,
            String sql) {

        if (LOGGER.isDebugEnabled()) {

            // The line separator puts the SQL on its own line under the table names.
            LOGGER.debug("SQL prepared statement for inserting records from " + srcTableDefinition.getTableName()
                    + " into " + targetTableDefinition.getTableName() + System.getProperty("line.separator") + sql);
        }
    }

    /**
     * Converts the provided data to a {@link Long} based upon the source column's java.sql.Types and the target
     * database's data type. Only DECIMAL and BIGINT source columns are supported.
     * 
     * @param columnDefinition The {@link ColumnDefinition} which contains the name of table and column that will be
     *            referenced in an exception should the data not be convertible.
     * @param recordNumber An int that represents the current record being processed.
     * @param data An {@link Object} that represents the data to be converted to a Long.
     * @param targetDataType An int which represents the target database's data type for this column.
     * @return A {@link Long} that is the converted data.
     * @throws DbException if the source data type is not one that is known to be convertible to a {@link Long}.
     */
    protected Long toLong(ColumnDefinition columnDefinition, int recordNumber, Object data, int targetDataType)
            throws DbException {

        Long value = null;

        int srcDataType = columnDefinition.getDataType();

        // For a DECIMAL source and a DECIMAL target, data must be a BigDecimal. For any target
        // other than DECIMAL or BIGINT, data must already be a Long, or the cast fails.
        if (Types.DECIMAL == srcDataType) {

            if (Types.DECIMAL == targetDataType) {

                // longValue drops the fraction, so 12.9 becomes 12. A value outside the long range
                // keeps only its low-order 64 bits.
                value = Long.valueOf(((BigDecimal) data).longValue());

            } else if (Types.BIGINT == targetDataType) {
                value = Long.valueOf(((Number) data).longValue());
            } else {
                value = (Long) data;
            }

        } else if (Types.BIGINT == srcDataType) {

            // A BIGINT source whose target is neither DECIMAL nor BIGINT returns null.
            if (Types.DECIMAL == targetDataType) {

                value = Long.valueOf(((BigDecimal) data).longValue());

            } else if (Types.BIGINT == targetDataType) {
                value = Long.valueOf(((Number) data).longValue());
            }

        } else {

            // Any source type other than DECIMAL or BIGINT is rejected, whatever the target type.
            throw new DbException("Unable to convert from " + srcDataType + " to " + targetDataType + " for  record "
                    + recordNumber + " of table " + columnDefinition.getTableName() + " column "
                    + columnDefinition.getColumnName());
        }

        return value;
    }

    /**
     * Gets the {@link Long} for the given {@link Number}.
     * 
     * @param identityID The {@link Number} that contains the IdentityID value.
     * @return A {@link Long} that represents the identityID.
     */
    protected Long getIdentityID(Number identityID) {

        // identityID must not be null. A fractional value is truncated, so 7.8 becomes 7.
        return Long.valueOf(identityID.longValue());
    }

}
