package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ImportProfile is a class to provide information to import a Platform database.
 */

public class ImportProfile extends DatabaseProfile {
   //---------------------------------------------------------------------------
   // Instance Variables
   //---------------------------------------------------------------------------

   private Map<String,UsageVersion>    _usageVersionMap    = new HashMap<String,UsageVersion>( 5);
   /**
    * Keys are source table names upper-cased with Locale.US and values are target table names, so
    * lookups ignore case. Entries are kept only in memory.
    */
   private Map<String,String>          _tableNameMap       = new HashMap<String,String>( 100);

   //---------------------------------------------------------------------------
   // Constants
   //---------------------------------------------------------------------------

   /** Map key for the database table version. */
   public static final String DATABASE_TABLE_VERSION           = "DatabaseTableVersion";

   /** Map key for the source database schema version. */
   public static final String DATABASE_SCHEMA_SOURCE_VERSION   = "DatabaseSchemaSourceVersion";

   /** Map key for the target database schema version. */
   public static final String DATABASE_SCHEMA_TARGET_VERSION   = "DatabaseSchemaTargetVersion";

   //---------------------------------------------------------------------------
   // Public Methods
   //---------------------------------------------------------------------------

   /**
    * Gets the version of the database tables.
    *
    * @return The version of the database tables.
    */

   public UsageVersion getDatabaseTableVersion() {
      // Returns null until a table version has been set.
      return getUsageVersion( DATABASE_TABLE_VERSION);
   }


   /**
    * Sets the version of the database tables.
    *
    * @param   usageVersion
    *    The version of the database tables.
    */

   public void setDatabaseTableVersion( UsageVersion usageVersion) {
      setUsageVersion( DATABASE_TABLE_VERSION, usageVersion);
   }


   /**
    * Gets the source schema version.
    *
    * @return The source schema version.
    */

   public UsageVersion getSourceSchemaVersion() {
      return getUsageVersion( DATABASE_SCHEMA_SOURCE_VERSION);
   }


   /**
    * Sets the source schema version.
    *
    * @param   usageVersion
    *    The source schema version.
    */

   public void setSourceSchemaVersion( UsageVersion usageVersion) {
      setUsageVersion( DATABASE_SCHEMA_SOURCE_VERSION, usageVersion);
   }


   /**
    * Gets the target schema version.
    *
    * @return The target schema version.
    */

   public UsageVersion getTargetSchemaVersion() {
      return getUsageVersion( DATABASE_SCHEMA_TARGET_VERSION);
   }


   /**
    * Sets the target schema version.
    *
    * @param   usageVersion
    *    The target schema version.
    */

   public void setTargetSchemaVersion( UsageVersion usageVersion) {
      setUsageVersion( DATABASE_SCHEMA_TARGET_VERSION, usageVersion);
   }


   /**
    * Sets a non-persistent map of table names.
    *
    * @param   tableNameMap
    *    A map where the keys are the source table names and the values the target table names.  The
    *    mapping is not verified for correctness.
    */

   public void setTableNameMap( Map<String,String> tableNameMap) {
      // Clearing first makes each call replace the whole mapping instead of merging into it, and
      // passing null leaves the map empty.
      _tableNameMap.clear();

      if (null != tableNameMap) {
         // Keyed by the uppercase source table name, as getTableName looks it up.
         for (Map.Entry<String,String> entry : tableNameMap.entrySet()) {
            // Locale.US keeps case folding the same under every default locale, and getTableName
            // must fold the same way. Source names that differ only by case collapse to one key,
            // and the entry iterated last wins.
            _tableNameMap.put( entry.getKey().toUpperCase( Locale.US), entry.getValue());
         }
      }
   }


   /**
    * Returns the target table name as specified in the table name map specified previously.  If the
    * table name is found, the corresponding value (table name) is returned.  Otherwise the table
    * definitions are searched for a name that matches regardless of case.
    *
    * @param   tableName
    *    the name of the table.  (This value is case-insensitive.)
    *
    * @return The target name, or <code>null</code> if it is neither in the map nor in the table
    *    definitions.
    */

   public String getTableName( String tableName) {
      // A null table name falls through and returns null.
      String targetTableName = tableName;

      if (null != tableName) {
         // A mapped target name is returned as stored, with its case untouched.
         targetTableName = _tableNameMap.get( tableName.toUpperCase( Locale.US));

         // If the target table name is missing, then check the metadata for the name in case there
         // are differences in the case of the table names between the ZIP file and database.

         if (null == targetTableName) {
            // Fallback when the name is not mapped: the first definition whose name matches
            // regardless of case wins, and its own spelling is returned. If nothing matches, the
            // result stays null.
            for (TableDefinition tableDefinition : getTableDefinitions()) {
               if (tableName.equalsIgnoreCase( tableDefinition.getTableName())) {
                  targetTableName = tableDefinition.getTableName();
                  break;
               }
            }
         }
      }

      return targetTableName;
   }


   /**
    * Sets a version.
    *
    * @param   mapKey
    *    The map key for the version (e.g. ImportProfile.DATABASE_SCHEMA_TARGET_VERSION).  This
    *    argument cannot be <code>null</code>.
    *
    * @param   usageVersion
    *    The version.  If <code>null</code>, the version is removed from the map.
    */

   public void setUsageVersion( String mapKey, UsageVersion usageVersion) {
      if (null == mapKey) {
         throw new IllegalArgumentException( "A map key must be specified.");
      }

      // A null version removes the key, so a later get for that key returns null.
      if (null == usageVersion) {
         _usageVersionMap.remove( mapKey);
      }
      else {
         _usageVersionMap.put( mapKey, usageVersion);
      }
   }


   /**
    * Gets a usage version.
    *
    * @param   mapKey
    *    The map key for the version (e.g. ImportProfile.DATABASE_TABLE_VERSION).
    *
    * @return The usage version or <code>null</code> if not found.
    */

   public UsageVersion getUsageVersion( String mapKey) {
      UsageVersion usageVersion = null;

      // Unlike setUsageVersion, a null key is not an error here and simply yields null.
      if (null != mapKey) {
         usageVersion = _usageVersionMap.get( mapKey);
      }

      return usageVersion;
   }

}
