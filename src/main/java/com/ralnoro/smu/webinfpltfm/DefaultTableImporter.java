/*
 * Imports one table's rows from a zip entry into the target database, using a single insert
 * PreparedStatement reused for every row. The entry is read as an ObjectInput that yields a table
 * definition, followed by each row's values in source-column order. Each value may first be
 * converted by a per-column data adapter. It is then bound by target type: bytes for BLOB, a UTF-8
 * Reader for CLOB on DB2, MSSQL and ORACLE, and a shared helper otherwise. One update runs per
 * row, and the inserted-row total is recorded in the ImportSummary under the table name and
 * returned.
 */
package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>
 * Imports a table using a ObjectInput represented by the ZipEntry.
 * </p>
 */
public class DefaultTableImporter extends AbstractTableImporter {

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.smu.webinfpltfm.AbstractTableImporter#processTable(Connection,
     * ZipFile, ZipEntry, ImportSummary)
     */
    @Override
    public long processTable(Connection connection, ZipFile zipFile, ZipEntry zipEntry,
            ImportSummary importSummary) throws DbException {
        // Stays 0 when no records are reported, and that 0 is still put in the summary.
        long numInsertedRows = 0;
        ObjectInput objectInput = newObjectInput(zipFile, zipEntry);
        TableDefinition tableDefinition = getTableDefinition(objectInput, false);
        String tableName = tableDefinition.getTableName();
        int numRecords = tableDefinition.getRecordCount();

        // A count of 0 or less skips statement preparation; the else branch then only closes the
        // input.
        if (0 < numRecords) {
            ImportProfile importProfile = this.getImportProfile();
            String srcTableName = tableDefinition.getTableName();
            // The target definition is looked up by the source table name, so the import profile
            // must hold a definition under that name.
            TableDefinition targetTableDefinition = importProfile.getTableDefinition(srcTableName);
            DbVendor dbVendor = importProfile.getDbConfig().getDatabaseVendor();
            // Holds the CLOB readers opened for a row. They must stay open until executeUpdate
            // consumes them, so they are closed after each row and again in finally.
            List<Closeable> readers = new ArrayList<Closeable>(5);
            PreparedStatement preparedStatement = null;
            ColumnDefinition toColumnDefinition = null;
            try {
                preparedStatement = connection.prepareStatement(getSQLPreparedStatementInsert(
                        tableDefinition, targetTableDefinition));
                Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition
                        .getColumnDefinitionMap();
                // Adapters are indexed by source column position, counting deleted columns too; a
                // null entry means the value is bound unchanged.
                List<DataAdapterInterface> dataAdapters = getDataAdapters(tableDefinition,
                        targetTableDefinition);

                // Process each record in the table.
                for (int row = 1; row <= numRecords; row++) {
                    logRecord(row);

                    int toDataType = 0;
                    String columnName = null;
                    // columnIndex counts every source column, while parameterIndex counts only
                    // bound ones. Example: for source columns A, B, C with B deleted, columnIndex
                    // runs 0, 1, 2, but A and C get parameters 1 and 2.
                    int columnIndex = 0;
                    int parameterIndex = 1;
                    Object data = null;
                    boolean isParameterSet = false;

                    // Process each column in the record.
                    for (ColumnDefinition fromColumnDefinition : tableDefinition
                            .getColumnDefinitions()) {
                        columnName = fromColumnDefinition.getColumnName();
                        // Every value is read, even for deleted columns, because the stream holds
                        // the values in sequence. Skipping a read would misalign every later
                        // value.
                        data = readColumnDataFromObjectInput(fromColumnDefinition, objectInput);

                        logData(columnName, data);
                        if (!this.isColumnDeleted(columnName)) {

                            isParameterSet = false;
                            // The target map is looked up by the upper-cased name, using Locale.US
                            // to avoid locale-specific case rules, so every kept source column
                            // needs a target entry under that key.
                            toColumnDefinition = toColumnDefinitionsMap.get(columnName
                                    .toUpperCase(Locale.US));
                            toDataType = toColumnDefinition.getDataType();

                            DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
                            if (null != dataAdapter) {
                                data = dataAdapter.getData(fromColumnDefinition,
                                        toColumnDefinition, data);
                            }

                            // The value is cast to byte[], so for BLOB targets the adapter, or the
                            // raw data, must yield a byte array or null.
                            if (Types.BLOB == toDataType) {
                                byte[] bytes = (byte[]) data;

                                if (null == bytes) {
                                    preparedStatement.setNull(parameterIndex++, toDataType);
                                } else {
                                    preparedStatement.setBytes(parameterIndex++, bytes);
                                }
                                isParameterSet = true;
                            } else if ((Types.CLOB == toDataType)
                                    && ((DbVendor.DB2 == dbVendor) || (DbVendor.MSSQL == dbVendor) || (DbVendor.ORACLE == dbVendor))) {
                                // These databases get the CLOB data through a
                                // Reader over the UTF-8 bytes.
                                byte[] bytes = (byte[]) data;

                                if (null == bytes) {
                                    preparedStatement.setNull(parameterIndex++, toDataType);
                                } else {
                                    Reader reader = new InputStreamReader(
                                            new ByteArrayInputStream(bytes), "UTF-8");
                                    readers.add(reader);
                                    preparedStatement.setCharacterStream(parameterIndex++, reader,
                                            bytes.length);
                                }
                                isParameterSet = true;
                            }

                            if (!isParameterSet) {
                                // The helper binds one value and returns the next free parameter
                                // index.
                                parameterIndex = this.setPreparedStatementParameter(
                                        preparedStatement, parameterIndex, toColumnDefinition, data);
                            }
                        }
                        columnIndex++;
                    }
                    // The counts returned for each row are summed into the table total.
                    numInsertedRows += this.executeUpdate(preparedStatement, row, tableName);
                    closeCloseables(readers);
                }
            } catch (SQLException e) {
                // SQL failures are rethrown as a DbException that names the table.
                throw super.newSQLDbExceptionForTable(e, tableName);
            } catch (UnsupportedEncodingException e) {
                throw new DbException(e);
            } finally {
                // Runs on success and on failure, releasing the readers, the archive input and the
                // statement.
                closeCloseables(readers);
                closeObjectInput(objectInput);
                closeStatement(preparedStatement);
            }
        } else {
            closeObjectInput(objectInput);
        }
        importSummary.putTableRecordCount(tableName, numInsertedRows);
        return numInsertedRows;
    }
}
