/*
 * Copies every row of an exported SAS_WF_OPERAND table into the target database with one
 * parameterized INSERT per row, dropping the DATATYPE_NO column along the way. processTable checks
 * the source table name and reads each record column by column from the zip entry's object input.
 * Kept values pass through per-column data adapters and are bound in the fixed column order that
 * getInsertPreparedStatementSASWFOperand uses to build the SQL. The deleted-column set registered
 * by the constructor is what isColumnDeleted consults while rows are read. The number of inserted
 * rows is stored in the import summary and returned.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.i18n.RB;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_OPERAND;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.text.Message;

import java.io.ObjectInput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * <p>
 * The table importer for the <b>SAS_WF_OPERAND</b> database table.
 * </p>
 * <p>
 * In version 4.0 of the web infrastructure platform schema, the SAS_WF_OPERAND database table was
 * updated to remove a column - <b>DATATYPE_NO</b>. Data for that column is skipped.
 * </p>
 */
public class TableImporterSASWFOperand extends AbstractTableImporter {

    /**
     * Registers DATATYPE_NO as the single deleted column. isColumnDeleted then reports it as
     * deleted, and processTable reads its data but never binds it.
     */
    public TableImporterSASWFOperand() {
        final Set<String> deletedColumnNames = new HashSet<String>(1);
        deletedColumnNames.add("DATATYPE_NO");
        setDeletedColumns(deletedColumnNames);
    }

    /**
     * On SQLException a DbException naming the target table is thrown. The object input and the
     * statement are closed whether or not the import succeeds. An empty source table records 0
     * rows in the summary without preparing a statement.
     */
    @Override
    public long processTable(final Connection connection, final ZipFile zipFile,
            final ZipEntry zipEntry, final ImportSummary importSummary) throws DbException {
        long numInsertedRows = 0;
        ObjectInput objectInput = null;
        PreparedStatement preparedStatement = null;
        final Logger logger = Logger.getLogger(TableImporterSASWFOperand.class);
        String targetTableName = null;

        try {
            // Read the source database table definition.
            objectInput = newObjectInput(zipFile, zipEntry);
            final TableDefinition srcTableDefinition = getTableDefinition(objectInput, false);

            final String srcTableName = srcTableDefinition.getTableName();
            // The name check ignores case and runs before any row is read, so a mismatched entry
            // fails without touching the target table or the summary.
            if (!Table_SAS_WF_OPERAND.TABLE_NAME.equalsIgnoreCase(srcTableName)) {
                throw new DbException("The " + getClass().getName()
                        + " table importer is used to import the '" + Table_SAS_WF_OPERAND.TABLE_NAME
                        + "' database table. This importer can not be used for the '" + srcTableName
                        + "' database table.");
            }

            final int numRecords = srcTableDefinition.getRecordCount();

            // Look up the matching database table in the schema being imported.
            final ImportProfile importProfile = getImportProfile();
            final TableDefinition targetTableDefinition = importProfile
                    .getTableDefinition(srcTableName);
            targetTableName = targetTableDefinition.getTableName();
            final Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition
                    .getColumnDefinitionMap();
            // The adapter list is indexed by source column position. The inner loop reads it with
            // columnIndex, which advances for every source column, deleted ones included, so the
            // two stay aligned. A null entry leaves the value as read.
            final List<DataAdapterInterface> dataAdapters = getDataAdapters(srcTableDefinition,
                    targetTableDefinition);

            final boolean isDebugLogEnabled = logger.isDebugEnabled();
            final boolean isInfoLogEnabled = logger.isInfoEnabled();

            if (isDebugLogEnabled) {
                logger.debug("Using " + getClass().getName()
                        + " to process database table " + srcTableName);
            }

            // Record count message.
            if (isInfoLogEnabled) {
                // The record count is logged at info level before anything is written, including
                // when it is zero.
                logger.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt",
                        srcTableName, numRecords));
            }

            if (0 < numRecords) {
                // Use a prepared statement to insert each of the records from the source database
                // table into the corresponding target database table.

                preparedStatement = connection
                        .prepareStatement(getInsertPreparedStatementSASWFOperand(
                                srcTableDefinition, targetTableDefinition));
                // Target column definitions are looked up once per table by their upper-case
                // names, so every row binds with the same definitions.
                final ColumnDefinition dateValueDTTMColDef = toColumnDefinitionsMap
                        .get("DATE_VALUE_DTTM");
                final ColumnDefinition descColDef = toColumnDefinitionsMap.get("DESCRIPTION_TXT");
                final ColumnDefinition indexValueColDef = toColumnDefinitionsMap
                        .get("INDEX_VALUE_TXT");
                final ColumnDefinition isRootColDef = toColumnDefinitionsMap.get("IS_ROOT_FLG");
                final ColumnDefinition labeledEntityIDColDef = toColumnDefinitionsMap
                        .get("LABELED_ENTITY_ID");
                final ColumnDefinition labelColDef = toColumnDefinitionsMap.get("LABEL_NM");
                final ColumnDefinition numberValueColDef = toColumnDefinitionsMap
                        .get("NUMBER_VALUE_NO");
                final ColumnDefinition processIDColDef = toColumnDefinitionsMap.get("PROCESS_ID");
                final ColumnDefinition rbKeyForNameColDef = toColumnDefinitionsMap
                        .get("RB_KEY_FOR_NAME_TXT");
                final ColumnDefinition rbKeyForDescColDef = toColumnDefinitionsMap
                        .get("RB_KEY_FOR_DESC_TXT");
                final ColumnDefinition realIDColDef = toColumnDefinitionsMap.get("REAL_ID");
                final ColumnDefinition scopeColDef = toColumnDefinitionsMap.get("SCOPE_FLG");
                final ColumnDefinition workflowObjectIDColDef = toColumnDefinitionsMap
                        .get("WORKFLOW_OBJECT_ID");

                // The per-column holders live outside the row loop and are reset at the start of
                // each row. Without the reset, a column missing from the source would carry over
                // the previous row's value.
                Object data = null;
                String columnName = null;

                Date dateValueDTTM = null;
                Object descriptionTxt = null;
                String indexValueTxt = null;
                Object isRootFlg = null;
                Object labeledEntityID = null;
                Object labelNm = null;
                byte[] largeValueTxt = null;
                Number numberValueNo = null;
                Long processID = null;
                Object rbKeyForDescTxt = null;
                Object rbKeyForNameTxt = null;
                Long realID = null;
                byte[] schemaTxt = null;
                Object scopeFlg = null;
                byte[] xmlValueTxt = null;
                Object workflowObjectID = null;

                // Holds the data type of the current kept target column. toLong receives it for
                // PROCESS_ID and REAL_ID after the column's own definition has set it.
                int targetDataType = 0;

                // Declared outside the row loop, so the DATATYPE_NO message is considered only
                // once per table. The flag is set even when debug logging is off, so later rows
                // never retry the message.
                boolean hasLoggedMessageForDeletedColumn = false;

                for (int row = 1; row <= numRecords; row++) {
                    if (isDebugLogEnabled) {
                        logger.debug("   Record: " + row);
                    }

                    // Reset field data.
                    dateValueDTTM = null;
                    descriptionTxt = null;
                    indexValueTxt = null;
                    isRootFlg = null;
                    labelNm = null;
                    largeValueTxt = null;
                    labeledEntityID = null;
                    numberValueNo = null;
                    processID = null;
                    rbKeyForDescTxt = null;
                    rbKeyForNameTxt = null;
                    realID = null;
                    schemaTxt = null;
                    scopeFlg = null;
                    xmlValueTxt = null;
                    workflowObjectID = null;
                    targetDataType = 0;

                    // Process each of the columns for the record.
                    int columnIndex = 0;
                    // Every source column is read on every row, deleted ones included, because
                    // values come sequentially from the object input and skipping a read would
                    // shift every later column.
                    for (final ColumnDefinition columnDefinition : srcTableDefinition
                            .getColumnDefinitions()) {
                        columnName = columnDefinition.getColumnName();
                        data = readColumnDataFromObjectInput(columnDefinition, objectInput);

                        if (!isColumnDeleted(columnName)) {
                            // Upper-casing with Locale.US makes a source name such as process_id
                            // match PROCESS_ID no matter what the platform default locale is.
                            final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
                                    .get(columnName.toUpperCase(Locale.US));

                            final DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
                            // When an adapter exists, the value it returns for the source and
                            // target definitions replaces the value that was read.
                            if (null != dataAdapter) {
                                data = dataAdapter.getData(columnDefinition, toColumnDefinition,
                                        data);
                            }
                            targetDataType = toColumnDefinition.getDataType();
                            if (isDebugLogEnabled) {
                                logger.debug("      " + columnName + '=' + data);
                            }

                            // Save the column values for inserting into the database.
                            if ("DATE_VALUE_DTTM".equalsIgnoreCase(columnName)) {
                                // Each cast assumes the value, after any adapter, already has the
                                // listed Java type; a value of any other type fails with
                                // ClassCastException.
                                dateValueDTTM = (Date) data;
                            } else if ("DESCRIPTION_TXT".equalsIgnoreCase(columnName)) {
                                descriptionTxt = data;
                            } else if ("INDEX_VALUE_TXT".equalsIgnoreCase(columnName)) {
                                indexValueTxt = (String) data;
                            } else if ("IS_ROOT_FLG".equalsIgnoreCase(columnName)) {
                                isRootFlg = data;
                            } else if ("LABELED_ENTITY_ID".equalsIgnoreCase(columnName)) {
                                labeledEntityID = data;
                            } else if ("LABEL_NM".equalsIgnoreCase(columnName)) {
                                labelNm = data;
                            } else if ("LARGE_VALUE_TXT".equalsIgnoreCase(columnName)) {
                                largeValueTxt = (byte[]) data;
                            } else if ("NUMBER_VALUE_NO".equalsIgnoreCase(columnName)) {
                                numberValueNo = (Number) data;
                            } else if ("PROCESS_ID".equalsIgnoreCase(columnName)) {
                                // Identifier columns go through toLong with the row number and the
                                // target data type instead of a plain cast.
                                processID = toLong(columnDefinition, row, data, targetDataType);
                            } else if ("RB_KEY_FOR_DESC_TXT".equalsIgnoreCase(columnName)) {
                                rbKeyForDescTxt = data;
                            } else if ("RB_KEY_FOR_NAME_TXT".equalsIgnoreCase(columnName)) {
                                rbKeyForNameTxt = data;
                            } else if ("REAL_ID".equalsIgnoreCase(columnName)) {
                                realID = toLong(columnDefinition, row, data, targetDataType);
                            } else if ("SCHEMA_TXT".equalsIgnoreCase(columnName)) {
                                schemaTxt = (byte[]) data;
                            } else if ("SCOPE_FLG".equalsIgnoreCase(columnName)) {
                                scopeFlg = data;
                            } else if ("XML_VALUE_TXT".equalsIgnoreCase(columnName)) {
                                xmlValueTxt = (byte[]) data;
                            } else if ("WORKFLOW_OBJECT_ID".equalsIgnoreCase(columnName)) {
                                workflowObjectID = data;
                            }
                        } else if ("DATATYPE_NO".equalsIgnoreCase(columnName)) {
                            if (!hasLoggedMessageForDeletedColumn) {
                                hasLoggedMessageForDeletedColumn = true;
                                if (isDebugLogEnabled) {
                                    logger.debug("Data for SAS_WF_OPERAND database column "
                                            + columnName
                                            + " was not processed since this column was deleted"
                                            + " from version "
                                            + WIPDbSchemaVersions.VERSION_4_0_0.toString()
                                            + " of the database schema.");
                                }
                            }
                        } else if (isDebugLogEnabled) {
                            logger.debug("Data for SAS_WF_OPERAND database column " + columnName
                                    + " was not processed.");
                        }

                        columnIndex++;
                    }

                    // Set the values for inserting into the database, in the insert statement's
                    // column order.
                    int parameterIndex = 1;
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, dateValueDTTMColDef, dateValueDTTM);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, descColDef, descriptionTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, indexValueColDef, indexValueTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, isRootColDef, isRootFlg);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, labeledEntityIDColDef, labeledEntityID);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, labelColDef, labelNm);

                    // Large text is binary byte array data.
                    preparedStatement.setBytes(parameterIndex++, largeValueTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, numberValueColDef, numberValueNo);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, processIDColDef, processID);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, rbKeyForDescColDef, rbKeyForDescTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, rbKeyForNameColDef, rbKeyForNameTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, realIDColDef, realID);

                    // Large text is binary byte array data.
                    preparedStatement.setBytes(parameterIndex++, schemaTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, scopeColDef, scopeFlg);

                    // Large text is binary byte array data.
                    preparedStatement.setBytes(parameterIndex++, xmlValueTxt);
                    parameterIndex = setPreparedStatementParameter(preparedStatement,
                            parameterIndex, workflowObjectIDColDef, workflowObjectID);

                    // Each row is inserted on its own. The executeUpdate result is added to the
                    // running count that becomes the summary value and the return value.
                    numInsertedRows += executeUpdate(preparedStatement, row, targetTableName);
                }
            }

            // Update the number of rows successfully written to the target database table.
            importSummary.putTableRecordCount(targetTableName, numInsertedRows);
        } catch (final SQLException e) {
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            // Close the database object input stream.
            closeObjectInput(objectInput);

            // Close the prepared statement.
            closeStatement(preparedStatement);
        }

        return numInsertedRows;
    }

    /**
     * Builds and logs the SQL insert prepared statement for the target SAS_WF_OPERAND table.
     * The column order is: DATE_VALUE_DTTM DESCRIPTION_TXT INDEX_VALUE_TXT IS_ROOT_FLG
     * LABELED_ENTITY_ID LABEL_NM LARGE_VALUE_TXT NUMBER_VALUE_NO PROCESS_ID RB_KEY_FOR_DESC_TXT
     * RB_KEY_FOR_NAME_TXT REAL_ID SCHEMA_TXT SCOPE_FLG XML_VALUE_TXT WORKFLOW_OBJECT_ID
     * 
     * @return the SQL insert prepared statement
     */
    private final String getInsertPreparedStatementSASWFOperand(
            final TableDefinition srcTableDefinition,
            final TableDefinition targetTableDefinition) {
        // Builds INSERT INTO <table> (c1, c2, ...) VALUES (?, ?, ...) from the sixteen names
        // below, each mapped through the target definition. The order of this array is the bind
        // order processTable relies on.
        final String commaSpace = ", ";
        final String commaSpaceToken = ", ?";

        final String[] columnNames = new String[] {
                getTargetColumnName("DATE_VALUE_DTTM", targetTableDefinition),
                getTargetColumnName("DESCRIPTION_TXT", targetTableDefinition),
                getTargetColumnName("INDEX_VALUE_TXT", targetTableDefinition),
                getTargetColumnName("IS_ROOT_FLG", targetTableDefinition),
                getTargetColumnName("LABELED_ENTITY_ID", targetTableDefinition),
                getTargetColumnName("LABEL_NM", targetTableDefinition),
                getTargetColumnName("LARGE_VALUE_TXT", targetTableDefinition),
                getTargetColumnName("NUMBER_VALUE_NO", targetTableDefinition),
                getTargetColumnName("PROCESS_ID", targetTableDefinition),
                getTargetColumnName("RB_KEY_FOR_DESC_TXT", targetTableDefinition),
                getTargetColumnName("RB_KEY_FOR_NAME_TXT", targetTableDefinition),
                getTargetColumnName("REAL_ID", targetTableDefinition),
                getTargetColumnName("SCHEMA_TXT", targetTableDefinition),
                getTargetColumnName("SCOPE_FLG", targetTableDefinition),
                getTargetColumnName("XML_VALUE_TXT", targetTableDefinition),
                getTargetColumnName("WORKFLOW_OBJECT_ID", targetTableDefinition)};

        final int numColumns = columnNames.length;
        // About 25 characters per column is only the starting capacity; the builder grows if names
        // are longer.
        final StringBuilder sqlPreparedStatementBuffer = new StringBuilder(numColumns * 25);

        // Build the SQL insert prepared statement.
        sqlPreparedStatementBuffer.append("INSERT INTO ");
        sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
        sqlPreparedStatementBuffer.append(" (");
        final StringBuilder valuesBuffer = new StringBuilder(numColumns * 3);

        // The first name and the first placeholder are appended with no separator and each later
        // one with a leading comma, so no trailing comma is left. Example: names A, B and C give
        // INSERT INTO T (A, B, C) VALUES (?, ?, ?).
        int i = 0;
        if (0 < numColumns) {
            sqlPreparedStatementBuffer.append(columnNames[i++]);
            valuesBuffer.append('?');
        }

        while (i < numColumns) {
            sqlPreparedStatementBuffer.append(commaSpace);
            sqlPreparedStatementBuffer.append(columnNames[i++]);
            valuesBuffer.append(commaSpaceToken);
        }
        sqlPreparedStatementBuffer.append(") VALUES (");
        sqlPreparedStatementBuffer.append(valuesBuffer.toString());
        sqlPreparedStatementBuffer.append(')');

        final String sql = sqlPreparedStatementBuffer.toString();
        // processTable calls this only when the source has records, so the statement text is
        // logged once per non-empty table.
        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
        return sql;
    }

}
