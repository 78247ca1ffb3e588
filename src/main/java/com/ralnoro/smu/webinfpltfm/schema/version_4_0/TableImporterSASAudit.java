/*
 * Imports the SAS_AUDIT table from an archive of serialized table entries and fills each audit
 * row's executor name, type and version from the SAS_ACTION_EXECUTOR entry, matched by AUDIT_ID.
 * processTable is called once per zip entry, and the two tables may arrive in either order. When
 * the source schema has the executor table and SAS_AUDIT comes first, only the audit entry's name
 * is cached, and the import runs once the executor entry has been read into a map. The table
 * definitions, cached entry name and map live in fields shared across these calls, and
 * insertRecords clears them through destroy once it has records to insert. insertRecords builds
 * one INSERT statement and binds each row's values in that statement's column order.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Object data importer for table SAS_AUDIT.
 *
 **/
public class TableImporterSASAudit extends AbstractTableImporter
{
    /**
     * Source definition of SAS_AUDIT as read from its archive entry; insertRecords takes its
     * record count and column list from here, not from the stream it is handed.
     */
    private TableDefinition _tableDefinitionSASAudit;
    /**
     * Set once the SAS_ACTION_EXECUTOR entry has been read; while it is null and the source has
     * that table, a SAS_AUDIT entry is deferred.
     */
    private TableDefinition _tableDefinitionSASActionExecutor;
    /**
     * Name of a deferred SAS_AUDIT zip entry, set only between seeing SAS_AUDIT and seeing
     * SAS_ACTION_EXECUTOR; the entry is reopened from the zip by this name.
     */
    private String _zipEntryNameSASAudit;
    /**
     * Executor values per audit id, keyed by the AUDIT_ID value as read from the executor table;
     * an audit row with no entry gets null executor columns.
     */
    private Map<Object, ActionExecutor> _auditID2ExecutorMap = new HashMap<Object, ActionExecutor>();
    /**
     * Releases the internal state of this class instance.
     */
    public void destroy()
    {
        // Clearing the map and nulling the definitions means a later SAS_AUDIT entry is handled as
        // if neither table had been seen.
        _auditID2ExecutorMap.clear();
        _tableDefinitionSASAudit = null;
        _tableDefinitionSASActionExecutor = null;
        _zipEntryNameSASAudit = null;
    }
    /**
     * @see com.ralnoro.smu.webinfpltfm.TableImporterInterface#processTable
     */
    @Override
    public long processTable(Connection connection,
                             ZipFile zipFile,
                             ZipEntry zipEntry,
                             ImportSummary importSummary) throws
            DbException
    {
        // Stays 0 when the SAS_AUDIT import is deferred, or for an executor entry when no audit
        // entry is waiting.
        long numInsertedRows = 0;
        Logger logger = Logger.getLogger(this.getClass());
        // Left null if the failure happens before the definition is read, so the error message
        // then names no table.
        String tableName = null;
        ObjectInput objectInput = null;
        try
        {
            
            
            ImportProfile importProfile = getImportProfile();
            UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
            // True when version 3.0.0 compares greater than or equal to the source version; for
            // example a 2.0.0 source gives true and a 4.0.0 source gives false. Only when true can
            // the audit import wait for the executor entry.
            boolean hasTableSASActionExecutor = WIPDbSchemaVersions.VERSION_3_0_0.compareTo(sourceSchemaVersion) >= 0;
            // Open the object input stream for the archive file.
            //
            objectInput = newObjectInput(zipFile, zipEntry);

            // Read the table definition and fill the table with data from the
            // archive file.
            //
            TableDefinition tableDefinition = getTableDefinition(objectInput, false);

            // Taken from the definition header, so rows are read by count rather than until the
            // end of the stream.
            int numRecords = tableDefinition.getRecordCount();
            tableName = tableDefinition.getTableName();

            // Check for the table SAS_AUDIT.
            //
            if ("SAS_AUDIT".equalsIgnoreCase(tableName))
            {  // When the source has the SAS_ACTION_EXECUTOR table, it is imported first and SAS_AUDIT afterwards.
                // Cached even when deferring, because insertRecords later takes its columns and
                // record count from this field.
                _tableDefinitionSASAudit = tableDefinition;
                
                // Defer only if the executor table is expected and not yet read; otherwise the
                // executor map is either filled already or will not be filled, so import now.
                if(hasTableSASActionExecutor && null == _tableDefinitionSASActionExecutor)
                {  // have not processed the SAS_ACTION_EXECUTOR table yet, cache the Zip entry name for later use.
                    // Only the name is kept; the current stream is closed in the finally block
                    // below, so the entry has to be reopened later.
                    _zipEntryNameSASAudit = zipEntry.getName();
                }
                else if (0 < numRecords)
                {  // import the records directly.
                 //
                    numInsertedRows = insertRecords(objectInput, connection);
                    // With zero records nothing is inserted and no count is put in the summary.
                    importSummary.putTableRecordCount(tableName, numInsertedRows);
                }
            }
            else if("SAS_ACTION_EXECUTOR".equalsIgnoreCase(tableName))
            {
                // Marks the executor table as seen, so a SAS_AUDIT entry arriving afterwards is
                // imported at once.
                _tableDefinitionSASActionExecutor = tableDefinition;
                // Replaces any earlier map, sized to the record count.
                _auditID2ExecutorMap = new HashMap<Object, ActionExecutor>(numRecords);
                if (0 < numRecords)
                {  // cache the action executor of each audit record.
                    Object auditID = null;
                    ActionExecutor actionExecutor = null;
                    Object data = null;
                    String columnName = null;
                    // Every column of each row is read, even those not kept, so the stream stays
                    // positioned at the next row's first value.
                    for (int row = 1; row <= numRecords; row++)
                    {
                        actionExecutor = new ActionExecutor();
                        for (ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions())
                        {
                            // Values are used as read, without data adapters, so these map keys
                            // are the archive values themselves.
                            data = readColumnDataFromObjectInput(columnDefinition, objectInput);
                            columnName = columnDefinition.getColumnName();
                            if("EXECUTOR_NM".equalsIgnoreCase(columnName))
                            {
                                actionExecutor.setName((String) data);
                            }
                            else if("EXECUTOR_TYPE_NM".equalsIgnoreCase(columnName))
                            {
                                actionExecutor.setTypeName((String) data);
                            }
                            else if("EXECUTOR_VERSION_NO".equalsIgnoreCase(columnName))
                            {
                                actionExecutor.setVersion((String) data);
                            }
                            else if("AUDIT_ID".equalsIgnoreCase(columnName))
                            {
                                auditID = data;
                            }
                        }
                        if(null != auditID)
                        {
                            // A later row with an equal audit id replaces the earlier executor.
                            _auditID2ExecutorMap.put(auditID, actionExecutor);
                        }  
                    }
                }
                // A SAS_AUDIT entry was deferred earlier; now that the executor map is filled,
                // import it.
                if(null != _zipEntryNameSASAudit)
                {  // import the cached SAS_AUDIT table.
                    ObjectInput objectInputSASAudit = null;
                    try
                    {
                        // Reopened by name because its original stream was closed when that
                        // earlier call finished.
                        ZipEntry zipEntrySASAudit = zipFile.getEntry(_zipEntryNameSASAudit);
                        objectInputSASAudit = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntrySASAudit)));
                        // The entry starts with the table definition; its records follow.
                        String auditTableName = getTableDefinition(objectInputSASAudit, false).getTableName();
                        // Uses the SAS_AUDIT definition cached in the earlier call for row count
                        // and columns, reading records from this stream just past its definition.
                        numInsertedRows = insertRecords(objectInputSASAudit, connection);
                        // The count is recorded under the table name from the reopened entry, and
                        // this call returns the audit row count, not the executor count.
                        importSummary.putTableRecordCount(auditTableName, numInsertedRows);
                    }
                    finally
                    {
                        // insertRecords may already have closed this stream; this close covers
                        // paths where it did not, such as a failure while opening or reading the
                        // definition.
                        if(null != objectInputSASAudit)
                        {
                            try
                            {
                                objectInputSASAudit.close();
                            }
                            catch (IOException e)
                            {
                              // A close failure is only logged, so it does not replace the import
                              // result or an exception already in flight.
                              logger.error("An exception was encountered closing the object input stream for " + _zipEntryNameSASAudit, e);
                                
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // I/O failures while reading the archive are reported as DbException with the table
            // name known so far.
            throw new DbException("Unable to process records for database table " + tableName, e);
        }
        finally
        {
            // Closes this call's stream on every path, including after a deferral.
            closeObjectInput(objectInput);
        }
        return numInsertedRows;
    }

    /**
     * Insert the records or rows into the target table using a prepared SQL statement and return the number of records or rows inserted successfully into the target table.
     * 
     * @param objectInput
     *            The input stream comprising serialized data.
     * @param connection
     *            The database connection.
     * @return The number of records inserted successfully into the database.
     * @throws DbException
     *             If a database or I/O error happens.
     */
    private long insertRecords(ObjectInput objectInput, Connection connection) throws DbException
    {
        // Stays 0, and no statement is prepared, when the cached SAS_AUDIT definition has no
        // records.
        long numInsertedRows = 0;
        int numRecords = _tableDefinitionSASAudit.getRecordCount();
        if (0 < numRecords)
        {
            ImportProfile importProfile = getImportProfile();
     
            // The target definition from the profile supplies column names and types, while the
            // cached source definition decides what is read from the stream.
            TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_AUDIT");
            // The vendor decides below whether CLOB columns are bound as character streams.
            DbVendor dbVendor = importProfile.getDbConfig().getDatabaseVendor();
            // Character-stream readers are held until all rows are done, since the driver may read
            // them only when the statement executes; they are closed in the finally block.
            List<Closeable> readers = new ArrayList<Closeable>(5);
            PreparedStatement preparedStatement = null;
            String targetTableName = targetTableDefinition.getTableName();
            // Looked up once, before the loop, to bind appended executor values for each row.
            ColumnDefinition executorNameColumnDefinition = targetTableDefinition.getColumnDefinition("EXECUTOR_NM");
            ColumnDefinition executorTypeColumnDefinition = targetTableDefinition.getColumnDefinition("EXECUTOR_TYPE_NM");
            ColumnDefinition executorVersionColumnDefinition = targetTableDefinition.getColumnDefinition("EXECUTOR_VERSION_NO");
            // The finally block clears the cached table state through destroy whether or not the
            // inserts succeed, then closes the readers, the given stream and the statement.
            try
            {
                // The statement lists the mapped source columns followed by any executor column
                // not already among them, and values must be bound in that same order.
                String sqlPreparedStatement = getSQLInsertPreparedStatement(_tableDefinitionSASAudit, targetTableDefinition);
                preparedStatement = connection.prepareStatement(sqlPreparedStatement);
                // JDBC parameter indexes start at 1.
                int parameterIndex = 1;
                // Create a map with key as the target column name and value as the
                // ColumnDefinition.
                //
                Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
                // One adapter slot per source column, indexed by columnIndex below; a null slot
                // leaves the value as read.
                List<DataAdapterInterface> dataAdapters = getDataAdapters(_tableDefinitionSASAudit, targetTableDefinition);
                int numSrcColumns = _tableDefinitionSASAudit.getColumnDefinitions().size();
                String columnName = null;
                Object auditID = null;
                Object data = null;
                boolean isParameterSet = false;
                ColumnDefinition toColumnDefinition = null;
                int columnIndex = 0;
                // The executor values are appended where the source table lacks the executor columns.
                boolean hasExecutorColumns = null != getColumnDefinitionByName(_tableDefinitionSASAudit.getColumnDefinitions(), "EXECUTOR_NM");
                // hasExecutorColumns, set just above, is true when the source already carries
                // EXECUTOR_NM; then those values come from the archive and none are appended.
                for (int row = 1; row <= numRecords; row++)
                {
                    // Row numbers start at 1, as passed to logRecord and executeUpdate.
                    logRecord(row);
                    parameterIndex = 1;  // reset for each record or row.
                    // columnIndex advances only for columns that are kept, so skipped legacy
                    // columns take no adapter slot.
                    columnIndex = 0;
                    for (ColumnDefinition fromColumnDefinition : _tableDefinitionSASAudit.getColumnDefinitions())
                    {
                        // Read the data.
                        data = readColumnDataFromObjectInput(fromColumnDefinition, objectInput);
                        columnName = fromColumnDefinition.getColumnName();
                        logData(columnName, data);

                        // The target database may no longer have this legacy column.
                        //
                        if (!isColumnDeleted(columnName))
                        {
                            isParameterSet = false;
                            // Target columns are found by upper-cased name using Locale.US, so
                            // source names in any case match without locale-specific case rules
                            // such as the Turkish dotted i.
                            toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

                            int toDataType = toColumnDefinition.getDataType();

                            DataAdapterInterface dataAdapter = columnIndex < numSrcColumns ? dataAdapters
                                    .get(columnIndex)
                                    : null;
                            if (null != dataAdapter)
                            {
                                // Converts the value from the source column's form to the target
                                // column's form before binding.
                                data =  dataAdapter.getData(fromColumnDefinition, toColumnDefinition, data);
                            }
                            
                          // Captured after adaptation, so this is the key used against the
                          // executor map built from unadapted values; the two must compare equal
                          // for the executor to be found.
                          if("AUDIT_ID".equalsIgnoreCase(columnName))
                          {
                              auditID = data;
                          }

                            // BLOB columns take the bytes, or SQL NULL of the target type when the
                            // value is null.
                            if (Types.BLOB == toDataType)
                            {
                                // Binary data.
                                byte[] bytes = (byte[]) data;
                                if (null == bytes)
                                {
                                    preparedStatement.setNull(parameterIndex++, toDataType);
                                }
                                else
                                {
                                    preparedStatement.setBytes(parameterIndex++, bytes);
                                }
                                isParameterSet = true;
                            }
                            else if (Types.CLOB == toDataType && (DbVendor.DB2 == dbVendor || DbVendor.MSSQL == dbVendor || DbVendor.ORACLE == dbVendor))
                            {
                                // Provide the long character data as a stream.
                                //
                                byte[] bytes = (byte[]) data;
                                // On DB2, SQL Server and Oracle a CLOB value is cast to bytes and
                                // decoded as UTF-8 into a character stream, with the byte count
                                // passed as the length; on other vendors CLOB values go to
                                // setPreparedStatementParameter.
                                if (null == bytes)
                                {
                                    preparedStatement.setNull(parameterIndex++, toDataType);
                                }
                                else
                                {
                                    Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8");
                                    readers.add(reader);
                                    preparedStatement.setCharacterStream(parameterIndex++, reader, bytes.length);
                                }
                                isParameterSet = true;
                            }

                            // Every other type goes through the shared setter, which returns the
                            // next parameter index.
                            if (!isParameterSet)
                            {
                                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, toColumnDefinition, data);
                            }
                            
                            columnIndex++;
                        }
                    }
                    
                    // Append the action executor values of this audit record.
                    ActionExecutor actionExecutor = _auditID2ExecutorMap.get(auditID);
                    // The three executor values are bound after the source columns, in the same
                    // order in which getSQLInsertPreparedStatement appends the executor columns;
                    // an audit id with no executor binds three nulls.
                    if (!hasExecutorColumns)
                    {
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, executorNameColumnDefinition, null == actionExecutor ? null : actionExecutor.getName());
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, executorTypeColumnDefinition, null == actionExecutor ? null : actionExecutor.getTypeName());
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, executorVersionColumnDefinition, null == actionExecutor ? null : actionExecutor.getVersion());
                    }
                    
                    // Adds the count reported by executeUpdate for this row, so the total counts
                    // rows reported as inserted.
                    numInsertedRows += executeUpdate(preparedStatement, row, targetTableName);
                }
            }
            catch (SQLException e)
            {
                // SQL failures are wrapped with the target table name.
                throw newSQLDbExceptionForTable(e, targetTableName);
            }
            catch (UnsupportedEncodingException e)
            {
                // Raised only by the InputStreamReader construction with the UTF-8 charset name
                // above.
                throw new DbException(e);
            }
            finally
            {
                // Release the cached table state.
                destroy();

                // Close the long character streams.
                closeCloseables(readers);

                // Close the table reader.
                closeObjectInput(objectInput);

                // Close the statement.
                closeStatement(preparedStatement);
            }

        }
        return numInsertedRows;
    }

    /**
     * Return a SQL prepared statement for inserting the records into the target table.
     * 
     * @param srcTableDefinition
     *            The source table definition, i.e., from the archive file.
     * @param targetTableDefinition
     *            The target table definition, i.e., from the database.
     * @return The SQL prepared statement for table insert.
     * 
     * @throws DbException
     *             If the SQL prepared statement cannot be created.
     */
    private String getSQLInsertPreparedStatement(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition) throws DbException
    {

        // Get the list of the target column names.
        //
        List<String> targetColumnNames = getTargetColumnNames(srcTableDefinition, targetTableDefinition);
        
        // Append the action executor columns when missing.
        String[] newColumnNames = new String[]{
                "EXECUTOR_NM", 
                "EXECUTOR_TYPE_NM", 
                "EXECUTOR_VERSION_NO"};
        // Each executor column is appended unless the target column list already holds it in any
        // case; a list without EXECUTOR_TYPE_NM gains it at the end, after the source-derived
        // names.
        for(String columnName : newColumnNames)
        {
            boolean hasColumn = false;
            for(String targetColumnName : targetColumnNames)
            {
                if(columnName.equalsIgnoreCase(targetColumnName))
                {// the target column name may differ in case.
                    hasColumn = true;
                    break;
                }
            }
            if(!hasColumn)
            {
                // The appended name is resolved through getTargetColumnName against the target
                // definition.
                String newColumnName = getTargetColumnName(columnName, targetTableDefinition);
                targetColumnNames.add(newColumnName);
            }
        }
            
           
        int columnCount = targetColumnNames.size();
        // These capacities are only starting sizes; the builders grow as needed.
        StringBuilder columnNames = new StringBuilder(15 * columnCount);
        StringBuilder valuePlaceholders = new StringBuilder(3 * columnCount);

        // Builds both lists in one pass so names and placeholders stay aligned; for three columns
        // a, b and c the lists are "a, b, c" and "?, ?, ?".
        for (int i = 0; i < columnCount; i++)
        {
            if (i > 0)
            {
                valuePlaceholders.append(", ");
                columnNames.append(", ");
            }
            valuePlaceholders.append('?');
            columnNames.append(targetColumnNames.get(i));
        }

        // For those three columns the result is INSERT INTO followed by the target table name,
        // then (a, b, c) VALUES (?, ?, ?).
        StringBuilder sqlPreparedStatementBuffer = new StringBuilder();
        sqlPreparedStatementBuffer.append("INSERT INTO ");
        sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
        sqlPreparedStatementBuffer.append(" (");
        sqlPreparedStatementBuffer.append(columnNames.toString());
        sqlPreparedStatementBuffer.append(") VALUES (");
        sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
        sqlPreparedStatementBuffer.append(')');

        String sql = sqlPreparedStatementBuffer.toString();

        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

        return sql;
    }

 
}
