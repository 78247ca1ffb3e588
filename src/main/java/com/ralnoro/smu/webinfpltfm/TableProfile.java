package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;

/**
 * The TableProfile is a class to provide information about a database table so it can be imported.
 */

public class TableProfile {
   //---------------------------------------------------------------------------
   // Member Variables
   //---------------------------------------------------------------------------

   private String    _name;
   /**
    * A null actual name makes getActualName fall back to _name.
    */
   private String    _actualName;
   /**
    * Both flags are false for a profile built with the no-argument constructor.
    */
   private boolean   _isExportEnabled;
   private boolean   _isImportEnabled;
   private String    _columnNameID;
   private String    _sequenceNameID;

   //---------------------------------------------------------------------------
   // Constructors
   //---------------------------------------------------------------------------

   /**
    * Constructs an empty TableProfile.  The name must be set before it is used.
    */

   public TableProfile() {
   }


   /**
    * Constructs a table profile.
    *
    * @param   name
    *    The table name.
    *
    * @param   isExportEnabled
    *    If <code>true</code>, export is enabled for this table.
    *
    * @param   isImportEnabled
    *    If <code>true</code>, import is enabled for this table.
    */

   public TableProfile( String name, boolean isExportEnabled, boolean isImportEnabled) {
      // The setters are final, so calling them from the constructor cannot run a subclass override
      // on a half-built object.
      setName( name);
      setIsExportEnabled( isExportEnabled);
      setIsImportEnabled( isImportEnabled);
   }


   /**
    * Constructs a table profile that has an identity column.
    *
    * @param   name
    *    The table name.
    *
    * @param   isExportEnabled
    *    If <code>true</code>, export is enabled for this table.
    *
    * @param   isImportEnabled
    *    If <code>true</code>, import is enabled for this table.
    *
    * @param   columnNameID
    *    The identity column name.  If <code>null</code>, then the table does not have an identity
    *    column.
    *
    * @param   sequenceNameID
    *    The identity sequence name.
    */

   public TableProfile( String name, boolean isExportEnabled, boolean isImportEnabled, String columnNameID, String sequenceNameID) {
      // The identity column and sequence are set after the base fields. A null columnNameID makes
      // hasIdentityColumn return false.
      this( name, isExportEnabled, isImportEnabled);
      setColumnNameID( columnNameID);
      setSequenceNameID( sequenceNameID);
   }


   //---------------------------------------------------------------------------
   // Public Methods
   //---------------------------------------------------------------------------

   /**
    * Gets the indicator that specifies whether export is enabled for this table.
    *
    * @return <code>true</code> if export is enabled for this table.
    */

   public boolean isExportEnabled() {
      return _isExportEnabled;
   }


   /**
    * Specifies whether export is enabled for this table.
    *
    * @param   isEnabled
    *    If <code>true</code>, export is enabled for this table.
    */

   public final void setIsExportEnabled( boolean isEnabled) {
      _isExportEnabled = isEnabled;
   }


   /**
    * Gets the indicator that specifies whether import is enabled for this table.
    *
    * @return <code>true</code> if import is enabled for this table.
    */

   public boolean isImportEnabled() {
      return _isImportEnabled;
   }


   /**
    * Specifies whether import is enabled for this table.
    *
    * @param   isEnabled
    *    If <code>true</code>, import is enabled for this table.
    */

   public final void setIsImportEnabled( boolean isEnabled) {
      _isImportEnabled = isEnabled;
   }


   /**
    * Gets the table name.
    *
    * @return The table name.
    */

   public String getName() {
      return _name;
   }


   /**
    * Sets the table name.
    *
    * @param   name
    *    The table name.
    */

   public final void setName( String name) {
      _name = name;
   }


   /**
    * Gets the actual table name.  If no actual name has been set, the name from {@link #getName()}
    * is returned.
    *
    * @return The actual table name.
    */

   public String getActualName() {
      // The actual name is returned when one has been set. Otherwise the plain name is returned,
      // which may itself be null.
      return (null == _actualName) ? _name : _actualName;
   }


   /**
    * Sets the actual table name.
    *
    * @param   name
    *    The actual table name.
    */

   public void setActualName( String name) {
      _actualName = name;
   }


   /**
    * Gets the column name of the identifier column, if there is one.
    *
    * @return The name of the identifier column or <code>null</code> if there is none.
    */

   public String getColumnNameID() {
      return _columnNameID;
   }


   /**
    * Sets the column name of the column defined as the identifier.
    *
    * @param   columnNameID
    *    The column name to set as the identifier or <code>null</code> if there is no identifier.
    */

   public final void setColumnNameID( String columnNameID) {
      _columnNameID = columnNameID;
   }


   /**
    * Gets the sequence name for the identifier column, if there is one.
    *
    * @return The name of the sequence name for the column identifier or <code>null</code> if there is none.
    */

   public String getSequenceNameID() {
      return _sequenceNameID;
   }


   /**
    * Sets the sequence name for the identifier column.
    *
    * @param   sequenceNameID
    *    The name of the sequence name.
    */

   public final void setSequenceNameID( String sequenceNameID) {
      _sequenceNameID = sequenceNameID;
   }


   /**
    * Gets the indicator that specifies whether there is an identifier column for this table.
    *
    * @return <code>true</code> if an identifier column name is set or <code>false</code> if there is none.
    */

   public boolean hasIdentityColumn() {
      // Only the column name decides this: an empty string counts as an identity column, and the
      // sequence name is ignored.
      return null != _columnNameID;
   }


   /**
    * Gets the commands to be run before and after import or export of this table.
    * @return Always <code>null</code>.
    */

   public PrePostCommandsInterface getPrePostCommands() {
      // Callers must handle null, because no commands are ever returned.
      return null;
   }
   
}
