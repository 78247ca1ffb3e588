package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;

import java.io.ObjectInput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Table importer for importing the SAS_WF_PROCESS table into the target database.
 */
public class TableImporterSASWFProcess extends AbstractTableImporter {

	/**
	 * Source columns that are dropped on import. They must be upper case, because isColumnUnused
	 * upper-cases the name before the lookup.
	 */
	static private final Set<String> UNUSED_COLUMN_NAMES;

	static {
		UNUSED_COLUMN_NAMES = new HashSet<String>(3);
		UNUSED_COLUMN_NAMES.add("APPLICATION_NM");
		UNUSED_COLUMN_NAMES.add("CATEGORY_NM");
		UNUSED_COLUMN_NAMES.add("PRIORITY_NO");
	}

	// constructor
	public TableImporterSASWFProcess() {
		super();
	}

	// process a table from the import file
	@Override
	public long processTable(final Connection connection, final ZipFile importFileZipFile, final ZipEntry zipEntry, final ImportSummary importSummary) throws DbException {
		long numInsertedRows = 0;
		String tableName = null;
		ObjectInput objectInput = null;
		try {
			objectInput = newObjectInput(importFileZipFile,zipEntry);
			// get the table definition object from the import file
			TableDefinition tableDefinition = getTableDefinition(objectInput, false);
			tableName = tableDefinition.getTableName();
			// check if this table importer supports the table to be imported
			verifyImporterSupportsTable("SAS_WF_PROCESS" , tableName);
			numInsertedRows = insertRecords(objectInput, connection, tableDefinition);
			importSummary.putTableRecordCount(tableName, numInsertedRows);
		} finally {
			closeObjectInput(objectInput); // Close and eventually set to null the ObjectInput object
		}
		return numInsertedRows;
	}


	/**
	 * Returns the SQL insert statement for the target table, leaving out the unused columns.
	 */
	@Override
	protected String getSQLPreparedStatementInsert(final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition) throws DbException {
		// first we need to determine the target columns names excluding columns which are not used
		List<String> targetColumnNames = getTargetColumnNames(srcTableDefinition, targetTableDefinition);
		// These removals must match the columns insertRecords skips, so placeholders and bound
		// parameters line up. For example, 10 target columns with 3 unused give 7 placeholders.
		Iterator<String> iter = targetColumnNames.iterator();
		// Go through all target columns names inside the iterator and remove the unused column names from the iterator
		while (iter.hasNext()) {
			if (isColumnUnused(iter.next())){
				iter.remove();
			}
		}
		// If every column were unused, this produces "INSERT INTO <table> () VALUES ()".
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
	 * Inserts the records from the passed object input
	 * @param objectInput - the object input from which we read the table data
	 * @param connection - Contains the connection to database
	 * @param srcTableDefinition - contains the table definition from the import file
	 * @return - the number of inserted records
	 * @throws DbException
	 */
	private int insertRecords(final ObjectInput objectInput, final Connection connection, final TableDefinition srcTableDefinition) throws DbException {
		int numInsertedRows = 0;
		int numRecords = srcTableDefinition.getRecordCount();
		// With zero records no statement is prepared and 0 is returned. The count is still logged.
		if (0 < numRecords) {
			PreparedStatement preparedStatement = null;
			String targetTableName = null;
			try {
				String srcTableName = srcTableDefinition.getTableName();
				ImportProfile importProfile = getImportProfile();
				TableDefinition targetTableDefinition = importProfile.getTableDefinition(srcTableName);
				targetTableName = targetTableDefinition.getTableName();
				preparedStatement = connection.prepareStatement(getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition));
				String columnName = null;
				Object data = null;
				Map<String,ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
				List<DataAdapterInterface> dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
				// read the records from the object input
				for (int row=1; row<=numRecords; row++) {
					logRecord(row);
					// columnIndex follows source column position for the adapter list.
					// parameterIndex advances only when a value is bound.
					int columnIndex = 0;
					int parameterIndex = 1;
					// read the columns data from the object input of the import file
					for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
						// the columnDefinition object belongs to the table in the import file
						columnName = columnDefinition.getColumnName();
						// Data is read before the unused check so the stream stays aligned even
						// for dropped columns.
						data = readColumnDataFromObjectInput(columnDefinition, objectInput);
						logData(columnName, data);
						// there might be columns in the import file which are not longer used in the target database
						if (!isColumnUnused(columnName)){
							// Upper-casing with Locale.US avoids locale-specific case mappings
							// such as the Turkish dotless i.
							ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
							DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
							if (null != dataAdapter) {
								data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
							}
							// Returns the index of the next parameter to bind.
							parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, toColumnDefinition, data);
						}
						columnIndex++;
					}
					// inserts the record into database
					numInsertedRows += executeUpdate(preparedStatement, row, targetTableName);
				}
			}
			catch (SQLException sqlException) {
				throw newSQLDbExceptionForTable(sqlException, targetTableName);
			}
			finally {
				closeStatement(preparedStatement);
			}
		}
		logRecordInsertion(numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * 
	 * @param columnName - the name of the column for which it should be determined whether it is supposed to be used or not
	 * @return <b>true</b> if the passed column is a column that is not used and <b>false</b> if the passed column is a used column. 
	 */
	protected boolean isColumnUnused(String columnName){
		// Locale.US keeps the upper-casing independent of the default locale, so names match the
		// upper-case set entries.
		return UNUSED_COLUMN_NAMES.contains(columnName.toUpperCase(Locale.US));
	}
}
