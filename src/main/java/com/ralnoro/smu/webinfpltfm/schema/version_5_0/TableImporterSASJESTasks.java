/*
 * Imports rows of the SAS_JES_TASKS table from one serialized zip entry into the target database.
 * processTable opens the entry as an object stream, reads the source table definition and checks
 * the table name. It then passes the stream to insertRecords, which reads each record column by
 * column in source order. Each value is adapted and bound to a single reusable INSERT built by
 * getSQLPreparedStatementForTableDefinition. A source column named PROMPT_VALUES_TX is written to
 * the target column PROMPT_VALUES_TXT. Readers opened for CLOB values are collected and closed
 * after each row.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_5_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TableImporterSASJESTasks
  extends AbstractTableImporter
{
  public TableImporterSASJESTasks() {}
  
  /**
   * Returns the inserted row count and also records it in the import summary under the source
   * table name. The object input is closed in the finally block on both normal and failing paths.
   */
  public long processTable(Connection connection, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary)
    throws DbException
  {
    long numInsertedRows = 0L;
    ObjectInput objectInput = null;
    try
    {
      objectInput = newObjectInput(zipFile, zipEntry);
      TableDefinition tableDefinition = getTableDefinition(objectInput, false);
      String tableName = tableDefinition.getTableName();
      // The table name is checked before any row is read, so an entry for another table is stopped
      // before insertion starts.
      verifyImporterSupportsTable("SAS_JES_TASKS", tableName);
      numInsertedRows = insertRecords(objectInput, connection, tableDefinition);
      importSummary.putTableRecordCount(tableName, numInsertedRows);
    }
    finally
    {
      closeObjectInput(objectInput);
    }
    return numInsertedRows;
  }
  
  /**
   * Inserts nothing and returns 0 when the record count is zero or negative; otherwise one
   * prepared statement is reused for every row.
   */
  private int insertRecords(ObjectInput objectInput, Connection connection, TableDefinition srcTableDefinition)
    throws DbException
  {
    int numInsertedRows = 0;
    int numRecords = srcTableDefinition.getRecordCount();
    if (0 < numRecords)
    {
      PreparedStatement preparedStatement = null;
      List<Closeable> closeables = new ArrayList<Closeable>(5);
      ImportProfile importProfile = getImportProfile();
      DbVendor dbVendor = importProfile.getDbConfig().getDatabaseVendor();
      
      // Column types and SQL spelling come from the profile's target definition, while the column
      // order and the values come from the source stream.
      TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_JES_TASKS");
      String targetTableName = targetTableDefinition.getTableName();
      try
      {
        List<String> columnNames = srcTableDefinition.getColumnNames();
        
        Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
        List<DataAdapterInterface> dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
        // Placeholders follow the source column order, so parameter i+1 belongs to source column
        // i.
        preparedStatement = connection.prepareStatement(
          getSQLPreparedStatementForTableDefinition(targetTableDefinition, columnNames));
        
        int numColumns = columnNames.size();
        // 1-based statement parameter index per upper-cased column name
        Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
        for (int i = 0; i < numColumns; i++) {
          // For example, columns [ID, NAME, PROMPT_VALUES_TX] map to 1, 2 and 3. The key stays
          // PROMPT_VALUES_TX even though the SQL names PROMPT_VALUES_TXT.
          targetColumnNameMap.put(columnNames.get(i).toUpperCase(Locale.US), i + 1);
        }
        for (int row = 1; row <= numRecords; row++)
        {
          logRecord(row);
          int columnIndex = 0;
          for (ColumnDefinition fromColumnDefinition : srcTableDefinition.getColumnDefinitions())
          {
            boolean isParameterSet = false;
            String columnName = fromColumnDefinition.getColumnName();
            // The value is read even for deleted columns, so the stream stays positioned at the
            // next column's data.
            Object data = readColumnDataFromObjectInput(fromColumnDefinition, objectInput);
            if (!isColumnDeleted(columnName))
            {
              ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
              
              Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
              // A renamed column is not found under its source name, so its target definition is
              // looked up under the new name.
              if ((null == toColumnDefinition) && ("PROMPT_VALUES_TX".equalsIgnoreCase(columnName)))
              {
                toColumnDefinition = toColumnDefinitionsMap.get("PROMPT_VALUES_TXT");
              }
              // Adapters are indexed by position in the source column list. For this reason
              // columnIndex also advances for deleted columns.
              DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
              if (null != dataAdapter) {
                data = dataAdapter.getData(fromColumnDefinition, toColumnDefinition, data);
              }
              int dataType = toColumnDefinition.getDataType();
              // A null BLOB value is bound as SQL NULL of the target column type; otherwise the
              // raw bytes are bound.
              if (Types.BLOB == dataType)
              {
                byte[] bytes = (byte[]) data;
                if (null == bytes) {
                  preparedStatement.setNull(psIndex.intValue(), toColumnDefinition.getDataType());
                } else {
                  preparedStatement.setBytes(psIndex, bytes);
                }
                isParameterSet = true;
              }
              // CLOB data is streamed as UTF-8 text for these vendors
              else if ((Types.CLOB == dataType) && ((DbVendor.DB2 == dbVendor) || (DbVendor.MSSQL == dbVendor) || (DbVendor.ORACLE == dbVendor)))
              {
                byte[] bytes = (byte[]) data;
                if (null == bytes)
                {
                  preparedStatement.setNull(psIndex.intValue(), toColumnDefinition.getDataType());
                }
                else
                {
                  // The bytes are decoded as UTF-8. The reader must stay open until the row is
                  // executed, so it is queued in closeables and not closed here.
                  Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8");
                  closeables.add(reader);
                  preparedStatement.setCharacterStream(psIndex.intValue(), reader, bytes.length);
                }
                isParameterSet = true;
              }
              // Covers all other types, including CLOB on other vendors. A column with no
              // statement parameter is skipped.
              if ((!isParameterSet) && (null != psIndex))
              {
                logData(columnName, data);
                setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition, data);
              }
            }
            columnIndex++;
          }
          // Parameter 4 is bound to 1 for every row after the column loop, replacing whatever
          // value the fourth source column set.
          preparedStatement.setInt(4, 1);
          
          numInsertedRows += executeUpdate(preparedStatement, row, targetTableName);
          // Closing the row's readers here keeps them from piling up across rows.
          closeCloseables(closeables);
        }
      }
      catch (SQLException e)
      {
        // SQL failures are reported with the target table name. The encoding failure can only come
        // from creating the UTF-8 reader.
        throw newSQLDbExceptionForTable(e, targetTableName);
      }
      catch (UnsupportedEncodingException e)
      {
        throw new DbException(e);
      }
      finally
      {
        // Releases any readers left by a failed row, then the object input and the statement.
        closeCloseables(closeables);
        closeObjectInput(objectInput);
        closeStatement(preparedStatement);
      }
    }
    logRecordInsertion(numInsertedRows);
    return numInsertedRows;
  }
  
  /**
   * Builds an INSERT for the given source columns. For example, [ID, PROMPT_VALUES_TX] gives
   * "INSERT INTO <table> (ID, PROMPT_VALUES_TXT) VALUES (?, ?)", with each column name spelled as
   * in the target definition.
   */
  protected String getSQLPreparedStatementForTableDefinition(TableDefinition targetTableDefinition, List<String> srcTableColumnNames)
  {
    int numColumns = srcTableColumnNames.size();
    StringBuilder columnNames = new StringBuilder(15 * numColumns);
    StringBuilder valuePlaceholders = new StringBuilder(3 * numColumns);
    for (int i = 0; i < numColumns; i++)
    {
      if (i > 0)
      {
        valuePlaceholders.append(", ");
        columnNames.append(", ");
      }
      valuePlaceholders.append('?');
      String columnName = srcTableColumnNames.get(i);
      // The source column keeps its old name, while the target holds it as PROMPT_VALUES_TXT.
      if ("PROMPT_VALUES_TX".equalsIgnoreCase(columnName)) {
        columnName = "PROMPT_VALUES_TXT";
      }
      ColumnDefinition columnDefinition = targetTableDefinition.getColumnDefinition(columnName);
      columnNames.append(columnDefinition.getColumnName());
    }
    StringBuilder sqlPreparedStatementBuffer = new StringBuilder();
    sqlPreparedStatementBuffer.append("INSERT INTO ");
    sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
    sqlPreparedStatementBuffer.append(" (");
    sqlPreparedStatementBuffer.append(columnNames.toString());
    sqlPreparedStatementBuffer.append(") VALUES (");
    sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
    sqlPreparedStatementBuffer.append(")");
    return sqlPreparedStatementBuffer.toString();
  }
}
