/*
 * Merges key counts from an exported SAS_KEYGEN table into the target database, raising a target
 * row's KEY_CNT only when the exported value is larger. processTable reads the exported table
 * definition and its rows from a zip entry. Before touching any row it loads every current
 * identifier-to-count pair from the target table with getKeyCountMap. It then runs one
 * parameterized UPDATE per row that qualifies. Rows whose identifier has no target row are skipped
 * rather than inserted, so the count reported to the import summary is the number of rows updated,
 * not the number read.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;

import java.io.ObjectInput;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * <p>
 * The table importer for the <b>SAS_KEYGEN</b> database table.
 * </p>
 * <p>
 * A target key count is only updated when the source database's key count is greater.
 * </p>
 */
public class TableImporterSASKeyGen extends AbstractTableImporter {

    /**
     * Reads the source definition first and then each record from the same object input, so the
     * definition must be consumed before any row data. Returns the sum of the executeUpdate
     * results. On SQLException it throws a DbException naming the target table and leaves the
     * summary unchanged. The stream and the statement are closed on every path.
     */
    @Override
    public long processTable(final Connection connection, final ZipFile zipFile,
            final ZipEntry zipEntry, final ImportSummary importSummary) throws DbException {
        long numUpdatedRows = 0;
        String targetTableName = null;
        ObjectInput objectInput = null;
        PreparedStatement preparedStatement = null;
        final Logger logger = Logger.getLogger(this.getClass());
        final boolean isDebugLogEnabled = logger.isDebugEnabled();

        try {
            // Read the source database table definition.
            objectInput = newObjectInput(zipFile, zipEntry);
            final TableDefinition srcTableDefinition = getTableDefinition(objectInput, false);

            // Look up the matching database table.
            final ImportProfile importProfile = getImportProfile();
            final String srcTableName = srcTableDefinition.getTableName();
            final TableDefinition targetTableDefinition = importProfile
                    .getTableDefinition(srcTableName);
            targetTableName = targetTableDefinition.getTableName();

            final ColumnDefinition nameIDColumnDefinition = targetTableDefinition
                    .getColumnDefinition("IDENTIFIER_CD");
            final ColumnDefinition nameKeyCountColumnDefinition = targetTableDefinition
                    .getColumnDefinition("KEY_CNT");
            final int numRecords = srcTableDefinition.getRecordCount();

            // We want to avoid overwriting any increased key count values.

            final Map<String, Long> currentKeyCountMap = getKeyCountMap(connection, targetTableName);

            // Yields UPDATE <table> SET <KEY_CNT column> = ? WHERE <IDENTIFIER_CD column> = ?,
            // with column names mapped through the target definition. Parameter 1 is the count and
            // parameter 2 the identifier, matching the order they are bound below.
            final StringBuilder sqlPreparedStatementBuffer = new StringBuilder(75);

            sqlPreparedStatementBuffer.append("UPDATE ");
            sqlPreparedStatementBuffer.append(targetTableName);
            sqlPreparedStatementBuffer.append(" SET ");
            sqlPreparedStatementBuffer.append(getTargetColumnName("KEY_CNT", targetTableDefinition));
            sqlPreparedStatementBuffer.append(" = ? WHERE ");
            sqlPreparedStatementBuffer.append(getTargetColumnName("IDENTIFIER_CD",
                    targetTableDefinition));
            sqlPreparedStatementBuffer.append(" = ?");

            final String sql = sqlPreparedStatementBuffer.toString();

            logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

            // No statement is prepared for an empty table; the record loop then never runs, so the
            // null is never used.
            preparedStatement = 0 < numRecords ? connection.prepareStatement(sql) : null;

            Object data = null;
            for (int row = 1; row <= numRecords; row++) {
                if (isDebugLogEnabled) {
                    logger.debug("   Record: " + row);
                }

                Long keyCount = null;
                String identifier = null;

                // Every source column is read for every record, even columns not used here,
                // because values come sequentially from the object input and skipping a read would
                // misalign all following values.
                for (final ColumnDefinition columnDefinition : srcTableDefinition
                        .getColumnDefinitions()) {
                    data = readColumnDataFromObjectInput(columnDefinition, objectInput);

                    final String columnName = columnDefinition.getColumnName();
                    if (isDebugLogEnabled) {
                        logger.debug("      " + columnName + '=' + data);
                    }

                    // Capture the key count and its identifier.
                    if ("KEY_CNT".equalsIgnoreCase(columnName)) {
                        final int dataType = columnDefinition.getDataType();
                        logger.debug("      DataType=" + dataType);
                        // A BigDecimal count is reduced with longValue, which drops any fractional
                        // part. Any other value must already be a Long for the cast to succeed.
                        if (data instanceof BigDecimal) {
                            final BigDecimal bigDecimal = (BigDecimal) data;
                            keyCount = bigDecimal.longValue();
                        } else {
                            keyCount = (Long) data;
                        }
                    } else if ("IDENTIFIER_CD".equalsIgnoreCase(columnName)) {
                        identifier = (String) data;
                    }
                }

                // Example: the target holds 100 for an identifier; a source value of 150 updates
                // it to 150, while 100 or 90 leaves it and only logs. An identifier absent from
                // the map discards the row, and a null source count never updates.
                final Long currentKeyCount = currentKeyCountMap.get(identifier);
                if (null != currentKeyCount) {
                    if ((null != keyCount) && (keyCount.compareTo(currentKeyCount) > 0)) {
                        int parameterIndex = 1;
                        parameterIndex = setPreparedStatementParameter(preparedStatement,
                                parameterIndex, nameKeyCountColumnDefinition, keyCount);
                        parameterIndex = setPreparedStatementParameter(preparedStatement,
                                parameterIndex, nameIDColumnDefinition, identifier);
                        numUpdatedRows += executeUpdate(preparedStatement, row, targetTableName);
                    } else if (isDebugLogEnabled) {
                        logger.debug("The KEY_CNT value '" + currentKeyCount
                                + "' was not updated since the source database's value was '"
                                + keyCount + "'.");

                    }
                } else if (isDebugLogEnabled) {
                    logger.debug("This record was discarded since the key count identifier '"
                            + identifier + "' is not defined in the target database.");

                }

            }

        } catch (final SQLException e) {
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            // Close the database object input stream.
            closeObjectInput(objectInput);

            // Close the prepared statement.
            closeStatement(preparedStatement);
        }

        importSummary.putTableRecordCount(targetTableName, numUpdatedRows);
        return numUpdatedRows;
    }

    /**
     * Maps IDENTIFIER_CD to KEY_CNT for every row of the target table. A SQL NULL count reads as 0
     * through getLong, and a repeated identifier keeps the last row's count. A failure closing the
     * result set is logged and swallowed so it does not replace the outcome of the read, and the
     * statement is closed in all cases.
     */
    private static Map<String, Long> getKeyCountMap(final Connection connection,
            final String targetTableName) throws SQLException {
        final Map<String, Long> keyCountMap = new HashMap<String, Long>();
        final Statement statement = connection.createStatement();
        try {
            final boolean hasResultSet = statement.execute("SELECT * FROM " + targetTableName);

            if (hasResultSet) {
                ResultSet resultSet = null;
                try {
                    resultSet = statement.getResultSet();
                    while (resultSet.next()) {
                        keyCountMap.put(resultSet.getString("IDENTIFIER_CD"),
                                resultSet.getLong("KEY_CNT"));
                    }
                } finally {
                    if (null != resultSet) {
                        try {
                            resultSet.close();
                        } catch (final SQLException e) {
                            Logger.getLogger(TableImporterSASKeyGen.class).error(
                                    "Exception encountered closing result set.", e);
                        }
                    }
                }
            }
        } finally {
            if (null != statement) {
                statement.close();
            }
        }
        return keyCountMap;
    }

}
