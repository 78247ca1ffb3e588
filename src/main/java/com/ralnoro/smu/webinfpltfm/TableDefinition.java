package com.ralnoro.smu.webinfpltfm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The TableDefinition class contains information about a database table.
 */

public class TableDefinition implements Serializable {
   //---------------------------------------------------------------------------
   // Serial Version UID
   //---------------------------------------------------------------------------

   /** Serial version number. */
   private static final long serialVersionUID = 1L;

   //---------------------------------------------------------------------------
   // Instance Variables
   //---------------------------------------------------------------------------

   private final Integer _version;
   /**
    * These fields are part of the serialized form that is read back from table entries, so
    * changing them affects reading existing files. The order in which columns are added is the
    * column order used by the insert SQL and by readers.
    */
   private final List<ColumnDefinition> _columnDefinitions;
   private String _tableName;
   /**
    * The record count stays 0 until setRecordCount is called.
    */
   private int _recordCount;

   //---------------------------------------------------------------------------
   // Constructor
   //---------------------------------------------------------------------------

   /**
    * Constructs an instance of TableDefinition.
    *
    * @param   tableName
    *    The table name.  This argument cannot be <code>null</code>.
    *
    * @param   numColumns
    *    The number of columns in the table.  This argument cannot be negative.
    */
   
   public TableDefinition( String tableName, int numColumns) {
      // Definitions created through this public constructor always have version 1.
      this( 1, tableName, numColumns);
   }
   
   /**
    * Constructs an instance of TableDefinition with a version.
    * 
    * @param   version
    *    The version.  This argument cannot be <code>null</code>.
    * 
    * @param   tableName
    *    The table name.  This argument cannot be <code>null</code>.
    *
    * @param   numColumns
    *    The number of columns in the table.  This argument cannot be negative.
    */
   
   private TableDefinition( Integer version, String tableName, int numColumns) {
      // The table name is checked before the version, so a null name is reported first.
      if (null == tableName) {
         throw new IllegalArgumentException( "A table name must be specified.");
      }
      else if (null == version) {
         throw new IllegalArgumentException( "A version must be specified.");         
      }
      
      _tableName           = tableName;
      _version             = version;
      // A negative numColumns makes ArrayList throw IllegalArgumentException.
      _columnDefinitions   = new ArrayList<ColumnDefinition>( numColumns);
   }


   //---------------------------------------------------------------------------
   // Public Methods
   //---------------------------------------------------------------------------

   /**
    * Gets the table name.
    *
    * @return The table name.
    */

   public String getTableName() {
      return _tableName;
   }


   /**
    * Gets the version of this TableDefinition.
    * 
    * @return The version of this TableDefinition instance.
    */
   
   public Integer getVersion() {
      return _version;
   }


   /**
    * Adds a column definition.
    *
    * @param   columnDefinition
    *    The column definition.  This argument cannot be <code>null</code>.
    */

   public void addColumnDefinition( ColumnDefinition columnDefinition) {
      if (null == columnDefinition) {
         throw new IllegalArgumentException( "A column definition must be specified.");
      }

      _columnDefinitions.add( columnDefinition);
   }


   /**
    * Gets a list of column names.
    *
    * @return A list of column names.
    */

   public List<String> getColumnNames() {
      List<String> columnNames = new ArrayList<String>( _columnDefinitions.size());

      for (ColumnDefinition columnDefinition: _columnDefinitions) {
         columnNames.add( columnDefinition.getColumnName());
      }

      return columnNames;

   }


   /**
    * Gets a list of column definitions.
    *
    * @return A list of column definitions.
    */

   public List<ColumnDefinition> getColumnDefinitions() {
      // The list is a copy, so adding to it does not change this definition. The ColumnDefinition
      // objects inside it are shared.
      return new ArrayList<ColumnDefinition>( _columnDefinitions);
   }


   /**
    * Gets a map where the keys are the column names and values are the column definitions.
    *
    * @return A map of column definitions.  The column names are ALL UPPER-CASE.
    */

   public Map<String,ColumnDefinition> getColumnDefinitionMap() {
      Map<String,ColumnDefinition> columnDefinitionMap = new HashMap<String,ColumnDefinition>( _columnDefinitions.size());

      for (ColumnDefinition columnDefinition: _columnDefinitions) {
         // For names that differ only by case, the column added last wins here, while
         // getColumnDefinition returns the one added first.
         columnDefinitionMap.put( columnDefinition.getColumnName().toUpperCase( Locale.US), columnDefinition);
      }

      return columnDefinitionMap;
   }


   /**
    * Gets the column definition for a column name.
    *
    * @param   columnName
    *    The column name.  This value is case-insensitive.  If <code>null</code>, then
    *    <code>null</code> is returned.
    *
    * @return The column definition with the matching column name.  If the column name is not found,
    *    <code>null</code> is returned.
    */

   public ColumnDefinition getColumnDefinition( String columnName) {
      ColumnDefinition columnDefinition = null;

      if (null != columnName) {
         for (ColumnDefinition listColumnDefinition: _columnDefinitions) {
            // The first match in insertion order is returned.
            if (columnName.equalsIgnoreCase( listColumnDefinition.getColumnName())) {
               columnDefinition = listColumnDefinition;
               break;
            }
         }
      }

      return columnDefinition;
   }


   /**
    * Sets the table record count.
    *
    * @param   recordCount
    *    The table record count.
    */

   public void setRecordCount( int recordCount) {
      _recordCount = recordCount;
   }


   /**
    * Gets the table record count.
    *
    * @return The table record count.
    */

   public int getRecordCount() {
      return _recordCount;
   }


   /**
    * Gets the SQL prepared statement insert text for this table using a standard JDBC prepared
    * statement syntax.  For example,
    *
    *    INSERT INTO MyTable (A, B, C) VALUES (?, ?, ?)
    *
    * This is a convenience method to insert values into a table using a prepared statement.
    *
    * @return The SQL prepared statement insert text.
    */

   public String getSQLPreparedStatementInsert() {
      // For table T with columns A, B and C this yields "INSERT INTO T (A, B, C) VALUES (?, ?,
      // ?)". With no columns it yields "INSERT INTO T () VALUES ()". Names are inserted exactly as
      // stored, without quoting.
      int numColumns                = _columnDefinitions.size();
      StringBuilder columnListBuffer       = new StringBuilder( 15 * numColumns);
      StringBuilder valuesBuffer    = new StringBuilder( 30);

      // Insert the columns

      for (int i = 0; i < numColumns; i++) {
         if (i > 0) {
            valuesBuffer.append( ", ");
            columnListBuffer.append( ", ");
         }

         valuesBuffer.append( '?');
         columnListBuffer.append( _columnDefinitions.get( i).getColumnName());
      }

      StringBuilder sqlBuffer = new StringBuilder( 200);

      sqlBuffer.append( "INSERT INTO ");
      sqlBuffer.append( _tableName);
      sqlBuffer.append( " (");
      sqlBuffer.append( columnListBuffer.toString());
      sqlBuffer.append( ") VALUES (");
      sqlBuffer.append( valuesBuffer.toString());
      sqlBuffer.append( ")");

      String sql     = sqlBuffer.toString();
      Logger logger  = Logger.getLogger( TableDefinition.class);

      if (logger.isDebugEnabled()) {
         logger.debug( sql);
      }

      return sql;
   }


   /**
    * Gets a loggable representation of the table definition.
    *
    * @return A loggable representation of the table definition.
    *
    * @see java.lang.Object#toString()
    */

   @Override
   public String toString() {
      StringBuilder buffer = new StringBuilder( 200);

      // super.toString contributes the class name and identity hash code.
      buffer.append( super.toString());
      buffer.append( "[TableName=");
      buffer.append( _tableName);
      buffer.append( "][RecordCount=");
      buffer.append( _recordCount);
      buffer.append( "][Version=");
      buffer.append( _version);
      buffer.append( ']');

      
      return buffer.toString();
   }
}
