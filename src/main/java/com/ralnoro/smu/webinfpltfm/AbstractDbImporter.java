package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Abstract implementation of <code>DbImporterInterface</code>.
 * This object reads a database file, checks the versions of the file and of
 * its schema, and delegates the insertion of each table's records to objects
 * that implement the {@link com.ralnoro.smu.webinfpltfm.TableImporterInterface}
 * interface.<p>
 * This object gets instances of {@link com.ralnoro.smu.webinfpltfm.TableImporterInterface}
 * from the {@link #_tableImporters} member which is initially populated by the
 * {@link #getTableImporters(ImportProfile)} method. A default table importer is
 * used for tables that have no importer of their own.
 * <p>
 * This object uses {@link com.ralnoro.smu.webinfpltfm.TableImporterInterface#processTableRecords(Connection, ZipFile, ZipEntry, ImportSummary)} 
 * to process a zip entry containing the records of the table for which the importer is being called.
 * </p>
 * @see com.ralnoro.smu.webinfpltfm.DbImporterInterface
 */
abstract public class AbstractDbImporter
   implements DbImporterInterface {

   private static final Logger LOGGER = Logger.getLogger( AbstractDbImporter.class.getName() );

   /**
    * Database import profile
    */
   private ImportProfile _importProfile;

   /**
    * Collection of objects used to perform the actual importing of data into the database.  
    * The key is the upper-case name of the table.  
    */
   private final Map<String, TableImporterInterface> _tableImporters = new HashMap<String, TableImporterInterface>(10);

   /**
    * Collection of database file versions supported by this object
    */
   private final Set<UsageVersion> _supportedDbFileVersions = new HashSet<UsageVersion>(2);

   /**
    * Collection of database schema versions supported by this object.
    */
   private final Set<UsageVersion> _supportedDbSchemaVersions = new HashSet<UsageVersion>(6);

   /**
    * Table importer used for tables that have no importer of their own.
    */
   private final TableImporterInterface _defaultTableImporter = new DefaultTableImporter();

   /**
    * List of table names whose records will be exported.
    */
   private final List<String> _exportTableNames = new ArrayList<String>(50);

   /**
    * List of table names whose records will be imported.
    */
   private final List<String> _importTableNames = new ArrayList<String>(50);

   /**
    * Collection of commands used to perform custom pre/post INSERT processing of table records.
    * The key is a table name.
    */
   private final Map<String, PrePostCommandsInterface> _tableName2Commands = new HashMap<String, PrePostCommandsInterface>(
      4);

   /**
    * Create a <code>Map</code> of the <code>TableImporterInterface</code> classes
    * that should be used to import database records.
    * <p>
    * This method will be called from <code>setImportProfile(ImportProfile)</code>.
    * </p>
    * @param importProfile import profile
    * @return collection of <code>TableImporterInterface</code> class that will be used to import the database records
    * @throws DbException
    */
   abstract protected Map<String, TableImporterInterface> getTableImporters(ImportProfile importProfile)
      throws DbException;

   /*
    * (non-Javadoc)
    * @see com.ralnoro.smu.webinfpltfm.DbImporterInterface#getTableImporter(java.lang.String)
    */
   public TableImporterInterface getTableImporter(final String tableName) {
      // Keys are stored with Locale.US upper-casing in addTableImporter, so "orders" and "Orders"
      // both find an importer registered as "ORDERS". Locale.US keeps the mapping fixed under
      // locales such as Turkish, where "i" would upper-case to a dotted capital I.
      TableImporterInterface tableImporter = _tableImporters.get( tableName.toUpperCase( Locale.US ) );
      if (null == tableImporter) {
         // Fall back to the default table importer when none is registered for the table.
         tableImporter = _defaultTableImporter;
      }
      return tableImporter;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ralnoro.smu.webinfpltfm.DbImporterInterface#importDatabase(File)
    */
   public ImportSummary importDatabase(final File databaseFile) throws DbException {
      final ImportSummary importSummary = new ImportSummary();
      final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
      final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
      final List<String> tableNames = getImportTableNames();
      Boolean initialAutoCommitSetting = null;
      final Map<String, File> tableNameToFileMap = new HashMap<String, File>( tableNames.size() );
      if (isDebugLogEnabled) {
         LOGGER.debug( "Reading database records from " + databaseFile.getAbsolutePath() + " using "
                       + getClass().getName() );
      }
      ZipFile zipFile = null;
      ObjectInput objectInputStream = null;
      boolean isSupportedDbFile = false;
      try {
         zipFile = new ZipFile( databaseFile.getAbsolutePath() );
         // This entry holds the file version followed by the schema version, and they must be read
         // in that order.
         final ZipEntry metadataZipEntry = zipFile.getEntry( "database.ser" );
         objectInputStream = new ObjectInputStream( new BufferedInputStream( zipFile.getInputStream( metadataZipEntry ) ) );
         final UsageVersion dbFileVersion = (UsageVersion) objectInputStream.readObject();
         // The file version is checked before the schema version is read, so an unknown file
         // layout is rejected first.
         if (!isSupportedSourceDbFileVersion( dbFileVersion )) {
            throw new DbException( "Database file version + " + dbFileVersion.toString() + " is not supported by "
                                   + getClass().getName() );
         }
         final UsageVersion dbSchemaVersion = (UsageVersion) objectInputStream.readObject();
         if (isInfoLogEnabled) {
            LOGGER.info( "Source database schema version: " + dbSchemaVersion.toString() );
            LOGGER.info( "Source database file version: " + dbFileVersion.toString() );
         }
         // IllegalStateException is neither an IOException nor a DbException, so it leaves this
         // method unwrapped; the finally block still closes the zip.
         if (!isSupportedSourceDbSchemaVersion( dbSchemaVersion )) {
            throw new IllegalStateException( "Database schema version " + dbSchemaVersion.toString()
                                          + " is not supported by " + getClass().getName() );
         }
         closeObjectInput( objectInputStream );
         isSupportedDbFile = true;
      }
      catch (final ClassNotFoundException e) {
         throw new DbException( "An unexpected object was found in the database file.", e );
      }
      catch (final IOException e) {
         throw new DbException( "Unable to read database file.", e );
      }
      finally {
         closeObjectInput( objectInputStream );
         // On success the zip stays open because the table entries are read from it later; it is
         // closed at the end of the next finally block.
         if (!isSupportedDbFile) {
            closeZipFile( zipFile );
         }
      }
      // The auto commit setting for the database connection will be set to "false"
      // so that the import is a single unit of work.
      final Connection connection = getImportProfile().getDbConfig().getConnection();
      try {
         // Only TRUE is recorded, so only a connection that started in auto commit is switched
         // back; one already in manual commit is left as it was.
         initialAutoCommitSetting = connection.getAutoCommit() ? Boolean.TRUE : null;
         if (connection.getAutoCommit()) {
            connection.setAutoCommit( false );
         }

         importDatabaseTables( connection, tableNames, zipFile, importSummary );
      }
      catch (final SQLException e) {
         throw new DbException( "Unable to open database connection.", e );
      }
      finally {
         // The setting is restored whether the import succeeded or failed.
         if (Boolean.TRUE.equals( initialAutoCommitSetting )) {
            try {
               connection.setAutoCommit( initialAutoCommitSetting );
            }
            catch (final SQLException e) {
               LOGGER.error( "Unable to set auto commit.", e );
            }
         }
         for (final File tableFile : tableNameToFileMap.values()) {
            if (isDebugLogEnabled) {
               LOGGER.debug( "Deleting file " + tableFile.getAbsolutePath() );
            }
            tableFile.delete();
         }
         // The zip is closed here after all the table entries have been read.
         closeZipFile( zipFile );
      }
      return importSummary;
   }

   private long importDatabaseTables(final Connection connection, final List<String> tableNames, final ZipFile zipFile,
      final ImportSummary importSummary)
      throws DbException {
      long recordsInserted = 0;
      Statement statement = null;
      DbMetaData dbMetaData = null;
      boolean foreignKeysRemoved = false;
      DbException dbException = null;
      try {
         statement = connection.createStatement();
      }
      catch (final SQLException e) {
         throw new DbException( "Unable to create SQL statement.", e );
      }
      try {
         final DatabaseMetaData databaseMetaData = connection.getMetaData();
         final DbVendor dbVendor = DbVendor.getDbVendorForURL( connection.getMetaData().getURL() );
         // Map the DatabaseMetaData to something that we can use later.
         dbMetaData = DbMetaData.newDbMetaData( databaseMetaData, dbVendor );
         // Remove any self-referential foreign key constraints that otherwise might forbid
         // us from importing the data successfully. Those dropped before a drop that fails are added again.
         foreignKeysRemoved = true;
         // The flag is set to true before this call so that a throw from a drop still reaches the
         // add step in finally; a normal return replaces it, and false (no pre-insert command ran)
         // skips the add step.
         foreignKeysRemoved = dropSelfReferentialForeignKeys( connection, statement, dbMetaData, tableNames );
         getTableDefinitions( connection, tableNames );
         recordsInserted = executeInsert( connection, statement, tableNames, zipFile, importSummary );
      }
      catch (final SQLException e) {
         dbException = new DbException( "Error reading the database's meta data.", e );
      }
      catch (final DbException e) {
         dbException = e;
      }
      catch (final RuntimeException e) {
         dbException = new DbException( "Error encountered while migrating database.", e );
      }
      finally {
         // Constraints are re-added whether or not the inserts failed; an error here is kept only
         // when no earlier error exists, so the first failure is the one thrown.
         if (foreignKeysRemoved) {
            try {
               addSelfReferentialForeignKeys( connection, statement, dbMetaData, tableNames );
            }
            catch (final DbException e) {
               LOGGER.error( "An exception occurred while altering database tables to add foreign key constraints.", e );
               if (null == dbException) {
                  dbException = e;
               }
            }
         }
         // This runs after the add step has committed the constraints, so this rollback discards
         // only uncommitted work, not the re-added constraints.
         if (null != dbException) {
            try {
               if (LOGGER.isInfoEnabled()) {
                  LOGGER.info( "Executing SQL rollback." );
               }
               connection.rollback();
               if (LOGGER.isInfoEnabled()) {
                  LOGGER.info( "Executed SQL rollback." );
               }
            }
            catch (final SQLException e) {
               LOGGER.error( "Error during SQL rollback.", e );
            }
         }
         try {
            // statement is never null here, because a failure to create it throws before this try
            // block.
            statement.close();
         }
         catch (final SQLException e) {
            LOGGER.error( "Error closing statement.", e );
         }
         if (null != dbException) {
            LOGGER.error( "Error importing database.", dbException );
            throw dbException;
         }
      }
      return recordsInserted;
   }

   private long executeInsert(final Connection connection, final Statement statement, final List<String> tableNames,
      final ZipFile zipFile,
      final ImportSummary importSummary)
      throws DbException {
      int recordsInserted = 0;
      DbException dbException = null;
      String tableName = null;
      boolean isAutoCommit = false;
      try {
         // When importing the data all records will be inserted in a single unit of work.
         // If there is an exception during insertion, all of the previously inserted records
         // will be rolled back.
         isAutoCommit = connection.getAutoCommit();
         for (final String destinationTableName : tableNames) {
            tableName = destinationTableName;
            // Entry names are "tables/" plus the table name exactly as listed. Tables with no
            // entry in the file are skipped without error.
            final ZipEntry zipEntry = zipFile.getEntry( "tables/" + tableName + ".ser" );
            if (null != zipEntry) {
               final TableImporterInterface tableImporter = getTableImporter( tableName );
               if (null == tableImporter) {
                  throw new DbException( "A table importer is not defined for table " + tableName );
               }
               recordsInserted += tableImporter.processTableRecords( connection, zipFile, zipEntry, importSummary );
            }
         }
         // The commit happens only when at least one record was inserted; with zero records
         // nothing is committed and no total is logged.
         if (0 < recordsInserted) {
            if (!isAutoCommit) {
               try {
                  if (LOGGER.isInfoEnabled()) {
                     LOGGER.info( "Executing SQL commit." );
                  }
                  connection.commit();
               }
               catch (final SQLException e) {
                  throw new DbException( "Error encountered during SQL commit.", e );
               }
            }
            if (LOGGER.isInfoEnabled()) {
               LOGGER.info( "A total of " + recordsInserted + " records were migrated to the database." );
            }
         }
      }
      catch (final DbException e) {
         dbException = e;
      }
      catch (final SQLException e) {
         dbException = new DbException( "Exception accessing the database.", e );
      }
      catch (final RuntimeException e) {
         // tableName holds the last table attempted, so the message names the table whose import
         // failed.
         dbException = new DbException( "Exception encountered migrating database table: " + tableName, e );
      }
      finally {
         if (null != dbException) {
            // The rollback runs only under manual commit, because in auto commit each statement
            // has already been committed.
            if (!isAutoCommit) {
               try {
                  connection.rollback();
                  LOGGER.warn( "Executed SQL rollback since an exception was encountered.", dbException );
               }
               catch (final SQLException e) {
                  LOGGER.error( "Error during SQL rollback.", e );
               }
            }
         }
         if (null != dbException) {
            LOGGER.error( "Error importing database.", dbException );
            throw dbException;
         }
      }
      return recordsInserted;
   }

   private boolean dropSelfReferentialForeignKeys(final Connection connection, final Statement statement,
      final DbMetaData dbMetaData,
      final List<String> tableNames)
      throws DbException {
      boolean hasChanges = false;
      // sql holds the command being executed, so the error message names the one that failed.
      String sql = null;
      try {
         final boolean isDebugEnabled = LOGGER.isDebugEnabled();
         final DbVendor dbVendor = dbMetaData.getDbVendor();
         // Drop any self referential foreign key constraints.
         for (final String tableName : tableNames) {
            final List<String> sqlCommands = getPreInsertSQL( tableName, dbVendor );
            for (final String sqlCommand : sqlCommands) {
               sql = sqlCommand;
               if (isDebugEnabled) {
                  LOGGER.debug( "Executing SQL to remove self referential foreign key constraint: " + sqlCommand );
               }
               statement.execute( sqlCommand );
               hasChanges = true;
            }
         }
         // These DDL changes are committed on their own, outside the import's unit of work, so a
         // later rollback of the inserts cannot bring the constraints back; the finally block in
         // importDatabaseTables re-adds them instead.
         if (hasChanges) {
            if (!connection.getAutoCommit()) {
               if (isDebugEnabled) {
                  LOGGER.debug( "Committing SQL to remove self referential foreign key constraints." );
               }
               connection.commit();
               if (LOGGER.isDebugEnabled()) {
                  LOGGER.debug( "Committed SQL to remove self referential foreign key constraints." );
               }
            }
         }
         return hasChanges;
      }
      catch (final SQLException e) {
         throw new DbException( "Error dropping self-referential foreign key constraints using: " + sql, e );
      }
   }

   private boolean addSelfReferentialForeignKeys(final Connection connection, final Statement statement,
      final DbMetaData dbMetaData,
      final List<String> tableNames)
      throws DbException {

      // The auto commit setting is read before any SQL runs, so the catch block below can decide
      // whether a rollback applies.
      boolean isAutoCommit = false;
      try {
         isAutoCommit = connection.getAutoCommit();
      }
      catch (final SQLException e) {
         // If the auto commit setting cannot be retrieved, let the calling method
         // determine the proper course of action.
         throw new DbException( "Unable to determine database connection's auto commmit setting.", e );
      }
      // sql holds the command being executed, so the error message names the one that failed.
      String sql = null;
      boolean hasChanges = false;
      try {
         final DbVendor dbVendor = dbMetaData.getDbVendor();
         // Add any self referential foreign key constraints.
         for (final String tableName : tableNames) {
            final List<String> sqlCommands = getPostInsertSQL( tableName, dbVendor );
            for (final String sqlCommand : sqlCommands) {
               sql = sqlCommand;
               if (LOGGER.isInfoEnabled()) {
                  LOGGER.info( "Executing SQL to add self referential foreign key constraint: " + sqlCommand );
               }
               statement.execute( sqlCommand );
               hasChanges = true;
            }
         }
         if (hasChanges) {
            if (!isAutoCommit) {
               if (LOGGER.isDebugEnabled()) {
                  LOGGER.debug( "Committing SQL to add self referential foreign key constraints." );
               }
               connection.commit();
               if (LOGGER.isDebugEnabled()) {
                  LOGGER.debug( "Committed SQL to add self referential foreign key constraints." );
               }
            }
         }
         return hasChanges;
      }
      catch (final SQLException e) {
         final String msg = "Error adding self-referential foreign key constraints using SQL: " + sql;
         LOGGER.error( msg, e );
         // A rollback is attempted only when at least one command ran and the connection is in
         // manual commit.
         if (hasChanges && !isAutoCommit) {
            try {
               connection.rollback();
            }
            catch (final SQLException rollbackException) {
               LOGGER.error( "Exception encountered attempting to rollback changes to add self-referential foreign key constraints.",
                             rollbackException );
            }
         }
         throw new DbException( msg, e );
      }
   }

   private Set<TableDefinition> getTableDefinitions(final Connection connection, final List<String> tableNames)
      throws
      SQLException, DbException {
      // The table information may be stored in a case-sensitive manner so the
      // table name as it is written to the database is looked up.
      final Set<TableDefinition> tableDefinitions = new HashSet<TableDefinition>( tableNames.size() );
      ResultSet columnsResultSet = null;
      try {
         final DatabaseMetaData databaseMetaData = connection.getMetaData();
         final DbMetaData dbMetaData = DbMetaData.newDbMetaData( databaseMetaData,
                                                                 _importProfile.getDbConfig().getDatabaseVendor() );
         if (LOGGER.isInfoEnabled()) {
            LOGGER.info( dbMetaData.toString() );
         }
         // The name map is stored in the profile before the loop looks up each target table name
         // through the profile.
         final Map<String, String> targetTableNameMap = newTargetTableNameMap( databaseMetaData );
         _importProfile.setTableNameMap( targetTableNameMap );
         final ColumnDefinitionFactoryInterface columnDefinitionFactory = ColumnDefinitionFactory.newColumnDefinitionFactory( dbMetaData );
         for (final String tableName : tableNames) {
            final String targetTableName = _importProfile.getTableName( tableName );
            // A '_' in a name pattern matches any character: escaped, the pattern matches this table alone.
            columnsResultSet = databaseMetaData.getColumns( _importProfile.getDatabaseCatalog(), _importProfile.getDatabaseSchema(),
               null == targetTableName ? null : targetTableName.replace( "_", databaseMetaData.getSearchStringEscape() + "_" ), null );
            final TableDefinition tableDefinition = new TableDefinition( null == targetTableName ? tableName
                                                                            : targetTableName,
               columnsResultSet.getMetaData().getColumnCount() );
            while (columnsResultSet.next()) {
               final ColumnDefinition columnDefinition = columnDefinitionFactory.newColumnDefinition( targetTableName,
                  columnsResultSet );
               tableDefinition.addColumnDefinition( columnDefinition );
               if (LOGGER.isTraceEnabled()) {
                  LOGGER.trace( "   " + columnDefinition.toString() );
               }
            }
            tableDefinitions.add( tableDefinition );
            // Each result set is closed inside the loop so that at most one is open; setting it to
            // null keeps the finally block from closing it again.
            columnsResultSet.close();
            columnsResultSet = null;
         }
      }
      finally {
         // This closes only the result set left open by an exception thrown partway through the
         // loop.
         if (null != columnsResultSet) {
            closeResultSet( columnsResultSet );
            columnsResultSet = null;
         }
      }
      _importProfile.setTableDefinitions( tableDefinitions );
      return tableDefinitions;
   }

   private Map<String, String> newTargetTableNameMap(final DatabaseMetaData databaseMetaData)
      throws DbException {
      final Map<String, String> targetTableNameMap = new HashMap<String, String>( 100 );
      ResultSet tablesResultSet = null;
      try {
         // Only the type "TABLE" is requested, so views are left out. A null catalog or schema in
         // the profile does not narrow the search.
         tablesResultSet = databaseMetaData.getTables( _importProfile.getDatabaseCatalog(),
            _importProfile.getDatabaseSchema(), null, new String[] { "TABLE" } );
         while (tablesResultSet.next()) {
            final String tableType = tablesResultSet.getString( "TABLE_TYPE" );
            final String tableSchema = tablesResultSet.getString( "TABLE_SCHEM" );
            final String tableName = tablesResultSet.getString( "TABLE_NAME" );
            // Keys are Locale.US upper-case and values keep the stored spelling, so a table stored
            // as "Account" maps "ACCOUNT" to "Account".
            final String tableNameUpperCase = tableName.toUpperCase( Locale.US );
            if (LOGGER.isTraceEnabled()) {
               LOGGER.trace( "[TABLE_NAME=" + tableName + "[TABLE_TYPE=" + tableType + "][TABLE_SCHEM=" + tableSchema
                             + ']' );
            }
            // For example, "Orders" and "ORDERS" in two schemas both give "ORDERS"; the import
            // stops rather than picking one of them.
            if (targetTableNameMap.containsKey( tableNameUpperCase )) {
               // Found a duplicate table name. The database catalog or schema of the
               // import profile must be set to uniquely identify the table.
               final String msg = "More than one table was found for \"" + tableNameUpperCase
                                  + "\". Specify the desired database catalog or schema to uniquely identify the " +
                                  "table and re-run this importer.";
               LOGGER.error( msg );
               throw new DbException( msg );
            }
            targetTableNameMap.put( tableNameUpperCase, tableName );
         }
      }
      catch (final SQLException e) {
         throw new DbException( "Unable to query metadata for the database tables.", e );
      }
      finally {
         if (null != tablesResultSet) {
            try {
               tablesResultSet.close();
            }
            catch (final SQLException e) {
               LOGGER.error( "Exception closing tables result set.", e );
            }
         }
      }
      return targetTableNameMap;
   }

   protected void closeResultSet(final ResultSet resultSet) {
      if (null != resultSet) {
         try {
            resultSet.close();
         }
         catch (final SQLException e) {
            LOGGER.error( "Exception encountered closing result set.", e );
         }
      }
   }

   protected void closeStatement(final Statement statement) {
      if (null != statement) {
         try {
            statement.close();
         }
         catch (final SQLException e) {
            LOGGER.error( "Exception encountered closing SQL statement.", e );
         }
      }
   }

   private void closeZipFile(final ZipFile zipFile) {
      if (null != zipFile) {
         try {
            zipFile.close();
         }
         catch (final IOException e) {
            LOGGER.error( "An exception was encountered closing the database file.", e );
         }
      }
   }

   private void closeObjectInput(final ObjectInput objectInputStream) {
      if (null != objectInputStream) {
         try {
            objectInputStream.close();
         }
         catch (final IOException e) {
            LOGGER.error( "An exception was encountered closing the object input stream.", e );
         }
      }
   }

   public void setPrePostCommands(final Map<String, PrePostCommandsInterface> tableName2Command) {
      // Entries are copied, so later changes to the argument map have no effect here. The old
      // entries are cleared first.
      _tableName2Commands.clear();
      _tableName2Commands.putAll( tableName2Command );
   }

   public List<String> getPreInsertSQL(final String tableName, final DbVendor dbVendor) {
      // The lookup upper-cases with the default locale, so keys given to setPrePostCommands must
      // already be upper-case to match. A table with no commands gets an empty list.
      final PrePostCommandsInterface prePostCommands = _tableName2Commands.get( tableName.toUpperCase() );
      final List<String> prePostCommandsSQL =
         null == prePostCommands ? new ArrayList<String>( 0 ) : prePostCommands.getPreInsertSQL( dbVendor );
      return prePostCommandsSQL;
   }

   public List<String> getPostInsertSQL(final String tableName, final DbVendor dbVendor) {
      // The lookup upper-cases with the default locale, so keys given to setPrePostCommands must
      // already be upper-case to match. A table with no commands gets an empty list.
      final PrePostCommandsInterface prePostCommands = _tableName2Commands.get( tableName.toUpperCase() );
      final List<String> prePostCommandsSQL =
         null == prePostCommands ? new ArrayList<String>( 0 ) : prePostCommands.getPostInsertSQL( dbVendor );
      return prePostCommandsSQL;
   }

   public List<String> getExportTableNames() {
      // The view is read-only but reflects later calls to setExportTableNames.
      return Collections.unmodifiableList( _exportTableNames );
   }

   /* (non-Javadoc)
    * @see com.ralnoro.smu.webinfpltfm.DbImporterInterface#getImportTableNames()
    */
   public List<String> getImportTableNames() {
      // The view is read-only but reflects later calls to setImportTableNames.
      return Collections.unmodifiableList( _importTableNames );
   }

   /**
    * Set the names of the database tables whose records will be exported.
    * @param _exportTableNames names of tables whose records will be exported
    */
   public void setExportTableNames(final List<String> _exportTableNames) {
      // "this." is needed because the parameter has the field's name; the same view rule as
      // setImportTableNames applies to getExportTableNames.
      this._exportTableNames.clear();
      this._exportTableNames.addAll( _exportTableNames );
   }

   /**
    * Set the names of the database tables whose records will be imported.
    * @param _importTableNames names of tables whose records will be imported
    */
   public void setImportTableNames(final List<String> _importTableNames) {
      // "this." is needed because the parameter has the field's name. Passing the list returned by
      // getImportTableNames leaves the list empty, since that list is a view of this one and is
      // cleared before it is copied.
      this._importTableNames.clear();
      this._importTableNames.addAll( _importTableNames );
   }

   /**
    * Returns the supported database file versions
    * @return collection of <code>UsageVersion</code>s
    */
   protected final List<UsageVersion> getSupportedDbFileVersions() {
      // A copy is returned, so changes to it do not alter the supported versions.
      return new ArrayList<UsageVersion>( _supportedDbFileVersions );
   }

   /**
    * Set the supported versions of the database file.
    * @param supportedDbFileVersions
    */
   protected final void setSupportedDbFileVersions(final List<UsageVersion> supportedDbFileVersions) {
      // The set is cleared first, so a null element throws with only the versions before it in
      // place.
      _supportedDbFileVersions.clear();
      for (final UsageVersion fileVersion : supportedDbFileVersions) {
         addSupportedDbFileVersion( fileVersion );
      }
   }

   /**
    * Add to the set of supported database file versions
    * @param fileVersion
    */
   protected final void addSupportedDbFileVersion(final UsageVersion fileVersion) {
      if (null == fileVersion) {
         throw new IllegalArgumentException( "A version must be specified." );
      }
      // Make sure that the version has not already been defined.
      boolean hasVersion = false;
      for (final UsageVersion version : _supportedDbFileVersions) {
         // Duplicates are found with compareTo rather than relying on the HashSet, whose equals
         // and hashCode could keep two versions that compare as equal.
         if (0 == fileVersion.compareTo( version )) {
            hasVersion = true;
            break;
         }
      }
      if (!hasVersion) {
         _supportedDbFileVersions.add( fileVersion );
      }
   }

   /**
    * Returns the supported versions of the database schema
    * @return collection of <code>UsageVersion</code>s
    */
   protected final List<UsageVersion> getSupportedDbSchemaVersions() {
      // A copy is returned, so changes to it do not alter the supported versions.
      return new ArrayList<UsageVersion>( _supportedDbSchemaVersions );
   }

   /**
    * Set the supported versions of the database schema.
    * @param supportedSchemaVersions
    */
   protected final void setSupportedDbSchemaVersions(final List<UsageVersion> supportedSchemaVersions) {
      // The set is cleared first, so a null element throws with only the versions before it in
      // place.
      _supportedDbSchemaVersions.clear();
      for (final UsageVersion schemaVersion : supportedSchemaVersions) {
         addSupportedDbSchemaVersion( schemaVersion );
      }
   }

   /**
    * Add to the set of supported database schema versions
    * @param schemaVersion
    */
   protected final void addSupportedDbSchemaVersion(final UsageVersion schemaVersion) {
      if (null == schemaVersion) {
         throw new IllegalArgumentException( "A version must be specified." );
      }
      // Make sure that the version has not already been defined.
      boolean hasVersion = false;
      for (final UsageVersion version : _supportedDbSchemaVersions) {
         // Duplicates are found with compareTo rather than relying on the HashSet, whose equals
         // and hashCode could keep two versions that compare as equal.
         if (0 == schemaVersion.compareTo( version )) {
            hasVersion = true;
            break;
         }
      }
      if (!hasVersion) {
         _supportedDbSchemaVersions.add( schemaVersion );
      }
   }

   /**
    * Set the {@link com.ralnoro.smu.webinfpltfm.TableImporterInterface} objects that will be used to insert records into each database table.
    * @param tableImporters collection of <code>TableImporterInterface</code> objects.
    */
   protected void setTableImporters(final Map<String, TableImporterInterface> tableImporters) {
      // Entries are added to or replace the existing ones; importers already registered are not
      // removed. Keys that differ only in case replace one another, and the last one reached in
      // iteration wins.
      for (Map.Entry<String, TableImporterInterface> entry : tableImporters.entrySet()) {
         addTableImporter( entry.getKey(), entry.getValue() );
      }
   }

   /**
    * Add a {@link com.ralnoro.smu.webinfpltfm.TableImporterInterface} that is needed to insert records into a database table.
    * @param tableName name of the database table
    * @param tableImporter <code>TableImporterInterface</code> that will insert records
    */
   protected void addTableImporter(final String tableName, final TableImporterInterface tableImporter) {
      // A null key or value throws only after the earlier entries from setTableImporters have
      // already been added.
      if (null == tableName) {
         throw new IllegalArgumentException( "A table name must be specified." );
      }
      if (null == tableImporter) {
         throw new IllegalArgumentException( "A table importer must be specified." );
      }
      final Logger logger = Logger.getLogger( AbstractDbImporter.class );
      if (logger.isDebugEnabled()) {
         logger.debug( tableImporter.getClass().getName() + " will be used to import records from database table "
                       + tableName );
      }
      _tableImporters.put( tableName.toUpperCase( Locale.US ), tableImporter );
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralnoro.smu.webinfpltfm.DbImporterInterface#isSupportedSourceDbFileVersion(UsageVersion
    * )
    */
   public boolean isSupportedSourceDbFileVersion(final UsageVersion version) {
      boolean isSupported = false;
      // A null version is never supported; matching uses compareTo, as in
      // addSupportedDbFileVersion.
      if (null != version) {
         for (final UsageVersion supportedVersion : _supportedDbFileVersions) {
            if (0 == version.compareTo( supportedVersion )) {
               isSupported = true;
               break;
            }
         }
      }
      return isSupported;
   }

   /* (non-Javadoc)
    * @see com.ralnoro.smu.webinfpltfm.DbImporterInterface#isSupportedSourceDbSchemaVersion(com.ralnoro.util.UsageVersion)
    */
   public boolean isSupportedSourceDbSchemaVersion(final UsageVersion version) {
      boolean isSupported = false;
      // A null version is never supported; matching uses compareTo, as in
      // addSupportedDbSchemaVersion.
      if (null != version) {
         for (final UsageVersion supportedVersion : _supportedDbSchemaVersions) {
            if (0 == version.compareTo( supportedVersion )) {
               isSupported = true;
               break;
            }
         }
      }
      return isSupported;
   }

   public void destroy() {
      // Only the importers and the version sets are cleared; the profile, the table name lists and
      // the pre/post commands are kept.
      _tableImporters.clear();
      _supportedDbFileVersions.clear();
      _supportedDbSchemaVersions.clear();
   }

   /**
    * Returns the database import profile.
    * @return database import profile
    */
   public ImportProfile getImportProfile() {
      return _importProfile;
   }

   /**
    * Set the database import profile.
    * @param profile the database import profile
    * @throws DbException
    */
   public void setImportProfile(final ImportProfile profile)
      throws DbException {
      _importProfile = profile;
      // The default importer receives the profile before the subclass builds its importers.
      // Because setTableImporters never clears the map, calling this method again keeps importers
      // added earlier.
      _defaultTableImporter.setImportProfile( profile );
      setTableImporters( getTableImporters( profile ) );
   }

   /**
    * Returns the collection of <code>TableImporterInterface</code> objects that were
    * initially retrieved from {@link #getTableImporters(ImportProfile)}
    * and possibly updated using {@link #setTableImporters(Map)}, plus the default table importer.
    * @return collection of <code>TableImporterInterface</code> objects.
    */
   protected final Set<TableImporterInterface> getTableImporters() {
      final HashSet<TableImporterInterface> tableImporters = new HashSet<TableImporterInterface>( _tableImporters.values() );
      // Because this is a set, the default importer appears only once even when it is also
      // registered for a table.
      tableImporters.add( _defaultTableImporter );
      return tableImporters;
   }

}
