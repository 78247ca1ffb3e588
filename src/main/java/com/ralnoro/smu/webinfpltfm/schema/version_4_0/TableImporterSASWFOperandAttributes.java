/*
 * Copies the operand attribute records from one entry of an import ZIP file into the target
 * database and rewrites operand dataType values the target schema does not accept. processTable
 * reads the table definition and then every record, column by column, from the entry's object
 * stream. It passes each value through that column's data adapter, keeps only the operand ID, name
 * and value, and inserts them with one prepared statement built by getInsertPreparedStatement.
 * After the loop, ensureOperandAssociationToDataTypeAttribute queries the operands that still lack
 * a dataType attribute and inserts a Short Text attribute for each one, using the same insert SQL.
 * The import profile supplies the target table definitions and the schema versions that drive the
 * rewriting.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_OPERAND_ATTRIBUTES;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

import java.io.ObjectInput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class TableImporterSASWFOperandAttributes extends AbstractTableImporter {
	
	/**
	 * Target-schema whitelist of dataType values; in processTable any dataType attribute whose
	 * value is not in this set, including a missing value, is replaced by Short Text.
	 */
	private static final Set<String> SUPPORTED_OPERAND_DATATYPES = new HashSet<String>(Arrays.asList(new String[] {OperandDataTypes.OPERAND_DATATYPE_CURRENCY, OperandDataTypes.OPERAND_DATATYPE_DATE, OperandDataTypes.OPERAND_DATATYPE_EMAIL, OperandDataTypes.OPERAND_DATATYPE_NUMBER, OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT, OperandDataTypes.OPERAND_DATATYPE_LONG_TEXT, OperandDataTypes.OPERAND_DATATYPE_URL, OperandDataTypes.OPERAND_DATATYPE_XML_OBJECT}));

	/**
	 * Returns only the rows inserted from the source records; the Short Text rows added afterwards
	 * by ensureOperandAssociationToDataTypeAttribute are not counted here or in the summary.
	 */
	@Override
	public long processTable(Connection connection, ZipFile importFileZipFile, ZipEntry zipEntry, ImportSummary importSummary) throws DbException {
		
    	long numInsertedRows = 0;
		
		Logger logger = Logger.getLogger(TableImporterSASWFOperandAttributes.class);
		boolean isDebugLogEnabled = logger.isDebugEnabled();
		ObjectInput objectInput = null;
		PreparedStatement preparedStatement = null;
		String targetTableName = null;
		
		try {
			// The entry holds the table definition first, then numRecords records with one value
			// per source column in definition order, so every read must follow that order.
			objectInput = newObjectInput(importFileZipFile, zipEntry);
			// as first step get the table definition 
			TableDefinition srcTableDefinition = getTableDefinition(objectInput, false);
			String srcTableName = srcTableDefinition.getTableName();
			// check if this table importer supports the table to be imported
			targetTableName = srcTableName;
			// The table name check ignores case; it throws before any statement is prepared, and
			// the finally block still closes the stream.
			if (!Table_SAS_WF_OPERAND_ATTRIBUTES.TABLE_NAME.equalsIgnoreCase(srcTableName)) {
				throw new DbException("The " + getClass().getName() + " table importer is used to import the '" + Table_SAS_WF_OPERAND_ATTRIBUTES.TABLE_NAME + "' database table. This importer can not be used for the '" + srcTableName + "' database table.");
			}
			int numRecords = srcTableDefinition.getRecordCount();
			// import can only be done if the imported ZIP file contains data for the table
			if (numRecords > 0) {
				ImportProfile importProfile = getImportProfile();
				TableDefinition targetTableDefinition = importProfile.getTableDefinition(srcTableName);
				targetTableName = targetTableDefinition.getTableName();
				Map<String,ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
				// These three definitions bind the insert parameters in the fixed order
				// OPERAND_ID, NAME_NM, VALUE_TXT used by getInsertPreparedStatement.
				ColumnDefinition operandIDColumnDefinition = toColumnDefinitionsMap.get("OPERAND_ID");
				ColumnDefinition nameColumnDefinition = toColumnDefinitionsMap.get("NAME_NM");
				ColumnDefinition valueColumnDefinition = toColumnDefinitionsMap.get("VALUE_TXT");
				// the next line ensures that there is an dataTypeAdapters object created which list for each column in the srcTableDefinition the Adapter that needs to be applied to get the data for the corresponding column in the toTableDefinition
				List<DataAdapterInterface> dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
				// prepare the insert statement
				targetTableName = targetTableDefinition.getTableName();
				UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
				UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
				
				// True only for sources older than 4.0.0, for example 3.x; a 4.0.0 source gives
				// false.
				boolean isSourceSchemaVersionPre4 = (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0);
				Object data = null;
				String columnName = null;
				preparedStatement = connection.prepareStatement(getInsertPreparedStatement(srcTableDefinition, targetTableDefinition));
				String name = null;
				Long operandID = null;
				String dataTypeValue = null;
				int targetDataType = 0;
				
				// Rows are numbered from 1 for logging and for executeUpdate.
				for (int row=1; row<=numRecords; row++) {
					logRecord(row);
					// Per-row values are reset so a column absent from the source does not inherit
					// the previous row's value.
					name = null;
					operandID = null;
					dataTypeValue = null;
					targetDataType = 0;
					
					// columnIndex advances for every source column, deleted ones included, so it
					// stays aligned with the per-source-column adapter list.
					int columnIndex = 0;
					for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
						// The value is read even for a deleted column so the stream stays
						// positioned on the next column.
						data = readColumnDataFromObjectInput(columnDefinition, objectInput);
						columnName = columnDefinition.getColumnName();
						// this check is done again although this is not the default behavior but this is especially important as for a deleted column the next call does not work
						if (!isColumnDeleted(columnName)){
							ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
							DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
							if (null != dataAdapter) {
								data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
							}
							// targetDataType keeps the value of the last non-deleted column, so
							// toLong gets OPERAND_ID's target type whenever that column is not
							// deleted.
							targetDataType = toColumnDefinition.getDataType();
						}
						logData(columnName, data);
						// Column names match regardless of case; values of any other column are
						// read but dropped.
						if ("NAME_NM".equalsIgnoreCase(columnName)) {
							name = (String)data;
						} 
						else if ("OPERAND_ID".equalsIgnoreCase(columnName)) {
							operandID = toLong(columnDefinition, row, data, targetDataType);
						} 
						else if ("VALUE_TXT".equalsIgnoreCase(columnName)) {
							dataTypeValue = (String)data;
						} 
						else if (isDebugLogEnabled){
							logger.debug("Data for " + Table_SAS_WF_OPERAND_ATTRIBUTES.TABLE_NAME + " database column " + columnName + " was not processed.");
						}
						columnIndex++;
					}
					// was the Operand dataType attribute imported for this Operand ?
					if (OperandDataTypes.OPERAND_ATTRIBUTE_NAME_DATATYPE.equals(name)){
						if (!SUPPORTED_OPERAND_DATATYPES.contains(dataTypeValue)){
							if (isDebugLogEnabled){
								logger.debug("The source database schema version " + sourceSchemaVersion.toString()  
										+ " dataType for operand '"
										+ operandID + "' has been changed to '" + OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT
										+ "' since the migrated dataType '" + dataTypeValue + "' is not supported in target database schema version " 
										+ targetSchemaVersion.toString());
							}
							// as the imported dataType is not supported the value is set to Short Text
							dataTypeValue = OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT;
						}
						// Date and Number datatypes are only changed to Short Text for pre 4.0 source database schemas 
						if (isSourceSchemaVersionPre4 
								&& (OperandDataTypes.OPERAND_DATATYPE_DATE.equals(dataTypeValue) || OperandDataTypes.OPERAND_DATATYPE_NUMBER.equals(dataTypeValue))){
							if (isDebugLogEnabled){
								logger.debug("The dataType for operand '"
										+ operandID + "' has been changed to '" + OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT
										+ "' from the migrated dataType '" + dataTypeValue + "'.");
							}
							dataTypeValue = OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT;
						}
					}
					// setPreparedStatementParameter returns the next index, so the three calls
					// fill placeholders 1, 2 and 3 in insert-column order.
					int parameterIndex = 1;
					parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, operandIDColumnDefinition, operandID);
					parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameColumnDefinition, name);
					parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, valueColumnDefinition, dataTypeValue);
					
					numInsertedRows += executeUpdate(preparedStatement, row, targetTableName);
				}
				// Runs after every source row is inserted, on the same connection, so the NOT IN
				// subquery already sees the imported dataType attributes.
				ensureOperandAssociationToDataTypeAttribute(connection, srcTableDefinition, targetTableDefinition);
			}
			importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		} 
		catch (SQLException sqlException) {
			throw newSQLDbExceptionForTable(sqlException, targetTableName);
		}
		finally {
			// Both resources are closed on every path, including when a DbException is thrown.
			closeObjectInput(objectInput); // Close and eventually set to null the ObjectInput object
			closeStatement(preparedStatement);	// Close and set to null the PreparedStatement object
		}

		return numInsertedRows;
	}
	
	// creates a dataType Short Text attribute for every operand that has no dataType attribute yet
	private int ensureOperandAssociationToDataTypeAttribute(Connection connection,TableDefinition srcTableDefinitionSASWFOperandAttributes,TableDefinition targetTableDefinitionSASWFOperandAttributes) throws DbException{
		int numInsertedRows = 0;
		
		Logger logger = Logger.getLogger(TableImporterSASWFOperandAttributes.class);
		boolean isDebugLogEnabled = logger.isDebugEnabled();
		Statement statement = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String targetTableName = null;
		try {
			// The operand table's name, not the attributes table's, is what this method passes to
			// executeUpdate and to error reporting.
			TableDefinition targetTableDefinitionSASWFOperand = getImportProfile().getTableDefinition("SAS_WF_OPERAND");
			targetTableName = targetTableDefinitionSASWFOperand.getTableName();
			ColumnDefinition operandIDColumnDefinition = targetTableDefinitionSASWFOperandAttributes.getColumnDefinition("OPERAND_ID");
			ColumnDefinition nameColumnDefinition = targetTableDefinitionSASWFOperandAttributes.getColumnDefinition("NAME_NM");
			ColumnDefinition valueColumnDefinition = targetTableDefinitionSASWFOperandAttributes.getColumnDefinition("VALUE_TXT");
			statement = connection.createStatement();
			// prepare the insert statement
			preparedStatement = connection.prepareStatement(getInsertPreparedStatement(srcTableDefinitionSASWFOperandAttributes, targetTableDefinitionSASWFOperandAttributes));
			// Example: with operands 1, 2 and 3 where only 2 has a dataType attribute, the query
			// yields 1 and 3, and each gets a Short Text attribute.
			resultSet = statement.executeQuery(getSQLQueryOperandIDsWithoutDataTypeOperandAttribute(targetTableDefinitionSASWFOperand, targetTableDefinitionSASWFOperandAttributes));
			long operandID;
			// The row counter starts at 1 on each call, independent of the row numbers in
			// processTable.
			int row = 1;
			while (resultSet.next()) {
				operandID = resultSet.getLong("REAL_ID");
				int parameterIndex = 1;
				parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, operandIDColumnDefinition, operandID);
				parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameColumnDefinition, OperandDataTypes.OPERAND_ATTRIBUTE_NAME_DATATYPE);
				parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, valueColumnDefinition, OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT);
				// Parameters are rebound for each result row before the same prepared statement is
				// executed again.
				numInsertedRows += executeUpdate(preparedStatement, row++, targetTableName);
				if (isDebugLogEnabled){
					logger.debug("A dataType " + OperandDataTypes.OPERAND_DATATYPE_SHORT_TEXT + " attribute has been created for operand ID " + operandID);
				}
			}
		} 
		catch (SQLException sqlException) {
			// throw the exception
			throw newSQLDbExceptionForTable(sqlException, targetTableName);
		} 
		finally {
			// Close the Statement object
			closeStatement(statement);
			// Close the PreparedStatement object
			closeStatement(preparedStatement);
			// close the resulSet
			closeResultSet(resultSet);
		}
		return numInsertedRows;
	}
	
	private final String getSQLQueryOperandIDsWithoutDataTypeOperandAttribute(TableDefinition tableDefinitionSASWFOperand, TableDefinition tableDefinitionSASWFOperandAttributes){
		
		// Logical column names are mapped to the target table's names before they are placed in
		// the query text.
		String columnRealID = getTargetColumnName("REAL_ID", tableDefinitionSASWFOperand);
		String columnOperandID = getTargetColumnName("OPERAND_ID", tableDefinitionSASWFOperandAttributes);
		String columnNameNM = getTargetColumnName("NAME_NM", tableDefinitionSASWFOperandAttributes);
		
		StringBuilder sb = new StringBuilder(128);
		sb.append("SELECT DISTINCT ");
		sb.append(columnRealID);
		sb.append(" FROM ");
		sb.append(tableDefinitionSASWFOperand.getTableName());
		sb.append(" WHERE ");
		sb.append(columnRealID);
		// By SQL NOT IN semantics, a NULL operand ID returned by the subquery makes the outer
		// query return no rows.
		sb.append(" NOT IN (SELECT ");
		sb.append(columnOperandID);
		sb.append(" FROM ");
		sb.append(tableDefinitionSASWFOperandAttributes.getTableName());
		sb.append(" WHERE ");
		sb.append(columnNameNM);
		// The attribute name constant is inlined as a quoted literal rather than bound as a
		// parameter.
		sb.append(" = '" + OperandDataTypes.OPERAND_ATTRIBUTE_NAME_DATATYPE + "')");
		return sb.toString();
	}
	
	/**
	 * For three columns it yields "INSERT INTO <table> (c1, c2, c3) VALUES (?, ?, ?)", the same
	 * statement for the source rows and for the Short Text rows.
	 */
	private final String getInsertPreparedStatement(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition) {
		String commaSpace = ", ";
		String commaSpaceToken = ", ?";
		
		// first build the array with the column names 
		String[] columnNames = new String[] {
				getTargetColumnName("OPERAND_ID", targetTableDefinition),
				getTargetColumnName("NAME_NM", targetTableDefinition),
				getTargetColumnName("VALUE_TXT", targetTableDefinition)
		};
		int numColumns = columnNames.length;
		// The capacities are only size hints; the builders grow if names are longer.
		StringBuilder sqlPreparedStatementBuffer = new StringBuilder(numColumns * 25);
		
		sqlPreparedStatementBuffer.append("INSERT INTO ");
		sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
		sqlPreparedStatementBuffer.append(" (");
		
		StringBuilder valuesBuffer = new StringBuilder(numColumns * 3);
		// append first column
		int i = 0;
		// The first column is written without a leading comma and gets a bare '?'; each further
		// column adds ", name" and ", ?", keeping names and placeholders equal in number.
		if (i < numColumns) {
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

		String sql = sqlPreparedStatementBuffer.toString();
		// The SQL is logged with both table definitions before it is handed back to be prepared.
		logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
		return sql;
	}
}
