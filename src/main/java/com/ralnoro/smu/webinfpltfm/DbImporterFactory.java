package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CLIOptionsConfig;
import com.ralnoro.services.util.UncaughtRuntimeExceptionHandler;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbImporterFactory;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * This is a factory class used to import the database records from a file.
 */
public class DbImporterFactory extends DbConfig {
	/** 
	 * @param theObjectInput the input holding the export file version followed by the database schema version
	 * @return a new import profile with both versions set
	 * @throws DbException if a usage version can not be read.
	 * @throws IllegalArgumentException if the object input has not been initialized appropriately.
	 * <br>
	 * Regardless of whether this method completes successfully or results in an exception, the object
	 * input stream should be closed by the user invoking this method.
	 */
	public static ImportProfile newImportProfile(final ObjectInput theObjectInput) throws DbException {
		// The caller owns the stream and closes it whether or not this method succeeds.
		if (null == theObjectInput) {
			throw new IllegalArgumentException("A object input stream must be specified which contains the usage versions of the exported file and the database schema.");
		}
		// The read order is fixed: the export file version comes first, then the schema version of
		// the source database. The file must have been written in that order.
		final UsageVersion exportFileVersion = readUsageVersionFromObjectInput(theObjectInput);
		// readObject returns null when a null was serialized, and that is treated as an unreadable
		// version.
		if (null == exportFileVersion) {
			throw new IllegalArgumentException("Unable to determine version of the database export file.");
		}
		final UsageVersion fromVersion = readUsageVersionFromObjectInput(theObjectInput);
		if (null == fromVersion) {
			throw new IllegalArgumentException("Unable to determine schema version for database in file.");
		}
		final ImportProfile importProfile = new ImportProfile();
		// The export file version is stored as the table version, and the second value as the
		// source schema version.
		importProfile.setDatabaseTableVersion(exportFileVersion);
		importProfile.setSourceSchemaVersion(fromVersion);
		return importProfile;
	}

	/**
	 * @param theObjectInput the input to read the version from
	 * @return the usage version read from the object input
	 * @throws DbException if the next object is not a usage version or can not be read.
	 */
	public static UsageVersion readUsageVersionFromObjectInput(final ObjectInput theObjectInput)
	throws DbException {
		UsageVersion usageVersion = null;
		try {
			// Each failure becomes a DbException. A different object type fails the cast, and an
			// unknown class gives ClassNotFoundException. End of stream or a corrupt stream gives
			// IOException.
			usageVersion = (UsageVersion)theObjectInput.readObject();
		} catch (ClassCastException classCastException) {
				throw new DbException("A " + UsageVersion.class.getName() + " was expected.", classCastException);						
		} catch (ClassNotFoundException classNotFoundException) {
			throw new DbException("A " + UsageVersion.class.getName() + " was expected.", classNotFoundException);			
		} catch (IOException ioException) {
			throw new DbException("Error reading the usage version from the object input stream.", ioException);
		}
		return usageVersion;
	}

	/**
	 * @param theImporterFactoryJavaClass the importer factory's Java class, or <code>null</code> for the default factory
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	static DbImporterFactoryInterface newDbImporterFactory(final String theImporterFactoryJavaClass)
	throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		DbImporterFactoryInterface dbImporterFactory = null;
		// A null name selects WIPDbImporterFactory. Otherwise the named class is loaded through
		// this class's loader and needs an accessible no-argument constructor.
		if (null == theImporterFactoryJavaClass) {
			dbImporterFactory = new WIPDbImporterFactory();
		} else {
			dbImporterFactory = (DbImporterFactoryInterface)DbImporterFactory.class.getClassLoader().loadClass(theImporterFactoryJavaClass).newInstance();
		}
		final Logger logger = Logger.getLogger(DbImporterFactory.class);
		if (logger.isInfoEnabled()) {
			logger.info("Database importer factory: " + dbImporterFactory.getClass().getName());
		}
		return dbImporterFactory;
	}

	/**
	 * @param theArgs 0 or more command line parameters.<br>
	 * Supported command line parameters are:
	 * <ul>
	 * <li> the database importer factory's Java class.
	 * <li> the name of the database catalog.
	 * <li> the database's schema pattern.
	 * <li> the database's admin user ID.
	 * <li> the database's admin user password.
	 * <li> option to read the password for the database admin user from the Standard In reader, e.g. {@link java.lang.System#in System.in}.
	 * <li> the database's JDBC driver.
	 * <li> the database name.
	 * <li> the database URL.  This must conform to the standard. For example, in order to connect to a MySQL database named <em>test</em>, the database URL might be "jdbc:mysql://localhost/test".
	 * <li> the file from which the database records will be read.
	 * <li> whether or not to exit the Java JVM when all processing is finished.
	 * </ul> 
	 * @throws ServiceException if the password can not be obtained from the command line options.
	 * @throws InstantiationException If the specified Java importer class can not be instantiated.
	 * @throws IllegalAccessException If an illegal access of the specified Java importer class occurs.
	 * @throws ClassNotFoundException If the specified Java importer class can not be found.
	 */
	public static void main(final String[] theArgs)
	throws ServiceException, InstantiationException, IllegalAccessException, ClassNotFoundException, ParseException, DbException {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtRuntimeExceptionHandler(true));
		// Stays -1 unless both the import and its summary complete.
		int systemExitCode = -1;
		final Logger logger = Logger.getLogger(DbImporterFactory.class);
		boolean isValid = false;
		final Options options = new Options();
		final CLIOptions cliOptions = new CLIOptions();
		final Option cliOptionDatabaseFile = cliOptions.createOptionDatabaseFile();
		final Option cliOptionDatabaseName = cliOptions.createOptionDatabaseName();
		final Option cliOptionDatabaseDriver = cliOptions.createOptionDatabaseDriver();
		final Option cliOptionDatabaseURL = cliOptions.createOptionDatabaseURL();
		final Option cliOptionDatabaseUserID = cliOptions.createOptionDatabaseUserID();
		final Option cliOptionDatabaseUserPassword = cliOptions.createOptionDatabaseUserPassword();
		final Option cliOptionDatabaseCatalog = cliOptions.createOptionDatabaseCatalog();
		final Option cliOptionDatabaseSchemaPattern = cliOptions.createOptionDatabaseSchemaPattern();
		final Option cliOptionPasswordOnStdin = cliOptions.createOptionPasswordOnStdin();
		final Option cliOptionDbImporterJavaClass = cliOptions.createOptionDatabaseImporterFactoryJavaClass();
		final Option cliOptionSystemExit = cliOptions.createOptionSystemExit();
		ObjectInput objectInput = null;
		ZipFile zipFile = null;
		Connection connection = null;
		DbImporterFactoryInterface dbImporterFactory = null;
		DbImporterInterface dbImporter = null;
		boolean isSystemExit = true;
		try {
			options.addOption(cliOptionDatabaseDriver);
			options.addOption(cliOptionDatabaseFile);
			options.addOption(cliOptionDatabaseName);
			options.addOption(cliOptionDatabaseURL);
			options.addOption(cliOptionDatabaseUserID);
			options.addOption(cliOptionPasswordOnStdin);
			options.addOption(cliOptionDatabaseUserPassword);
			options.addOption(cliOptionDatabaseCatalog);
			options.addOption(cliOptionDatabaseSchemaPattern);
			options.addOption(cliOptionDbImporterJavaClass);
			options.addOption(cliOptionSystemExit);
			final CommandLine cmdLine = new GnuParser().parse(options, theArgs);
			final String importFilename = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseFile());
			final String dbDriver = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseDriver());
			final String dbURL = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseURL());
			final String databaseName = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseName());
			final String dbUser = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserID());
			// The stdin option wins: when it is given, a password on the command line is ignored.
			String dbPassword = (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin())) ?
				CLIOptionsConfig.getOptionValueFromSystemIn('-' + cliOptions.getNameOfOptionDatabaseUserPassword(), null, null) :
				cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserPassword());
			final String dbImporterJavaClass = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseImporterFactoryJavaClass());
			final String dbCatalog = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseCatalog());
			final String dbSchemaPattern = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseSchemaPattern());
			final String isSystemExitEnabled = cmdLine.getOptionValue(cliOptions.getNameOfOptionSystemExit());
			// Without this option the JVM exits. Only "true" in any letter case keeps exiting on,
			// so "yes" or "1" turns it off.
			if (null != isSystemExitEnabled) {
				isSystemExit = Boolean.parseBoolean(isSystemExitEnabled);
			}
			if (logger.isInfoEnabled()) {
				logger.info("Importing database records from file " + importFilename + " into " + dbURL);
				if (null != dbImporterJavaClass) {
					logger.info("Database importer factory's Java class: " + dbImporterJavaClass);
				}
			}
			// Requires the same options as the exporter. This stays false when parsing throws, so
			// the finally block prints usage.
			isValid = cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseFile()) && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseDriver()) &&
			cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseURL()) && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseName()) &&
			cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserID()) && (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()) ||
			cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserPassword()));
			final Properties dbProperties = new Properties();
			// Properties rejects null values, so a missing user or password throws
			// NullPointerException here. It is caught below and logged as invalid arguments.
			dbProperties.setProperty(DbConfig.CONNECTION_USER, dbUser);
			dbProperties.setProperty(DbConfig.CONNECTION_PASSWORD, dbPassword);
			dbPassword = null;
			final DbConnectionFactory dbConnectionFactory = new DbConnectionFactory();
			dbConnectionFactory.setDbDriver(dbDriver);
			dbConnectionFactory.setDbURL(dbURL);
			dbConnectionFactory.setDbProperties(dbProperties);
			final File importFile = new File(importFilename);
			// Checked before ZipFile so that a missing or unreadable file is reported with its
			// absolute path. These IllegalStateExceptions are not caught below and pass straight
			// through.
			if (!importFile.exists()) {
				final String msg = "File " + importFile.getAbsolutePath() + " does not exist."; 
				logger.error(msg);
				throw new IllegalStateException(msg);
			}
			if (!importFile.canRead()) {
				final String msg = "File " + importFile.getAbsolutePath() + " can not be read."; 
				logger.error(msg);
				throw new IllegalStateException(msg);				
			}
			// A file that is not a ZIP archive throws ZipException, which is an IOException and is
			// wrapped below into a DbException.
			zipFile = new ZipFile(importFilename);
			// The serialized records must sit in an entry with exactly this name.
			final String databaseEntryName = "database.ser";
			final ZipEntry zipEntry = zipFile.getEntry(databaseEntryName);
			if (null == zipEntry) {
				final String msg = new StringBuilder().append("File ").append(importFilename).append(" does not contain an entry for '").append(databaseEntryName).append("'.").toString(); 
				logger.error(msg);
				throw new IllegalArgumentException(msg);
			}
			// The connection is opened only after the archive and its entry are confirmed, so a
			// bad file fails without touching the database.
			connection = dbConnectionFactory.newConnection();
			// ObjectInputStream reads the stream header in its constructor, so an entry that is
			// not serialized Java data fails here.
			objectInput = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntry)));
			dbImporterFactory = DbImporterFactory.newDbImporterFactory(dbImporterJavaClass);
			final DbConfig dbConfig= new DbConfig();
			dbConfig.setConnection(connection);
			dbConfig.setDatabaseName(databaseName);
			// Consumes the two usage versions from the head of the entry before the importer is
			// built.
			final ImportProfile importProfile = newImportProfile(objectInput);
			importProfile.setDbConfig(dbConfig);
			importProfile.setDatabaseCatalog(dbCatalog);
			importProfile.setDatabaseSchema(dbSchemaPattern);
			dbImporter = dbImporterFactory.newDbImporter(importProfile); 

			// The importer receives the file itself, not the stream positioned after the versions.
			final ImportSummary importSummary = dbImporter.importDatabase(importFile);
			importSummary.logRecordCountSummary();
			systemExitCode = 0;
		} catch (SQLException e) {
			final String msg = "SQL Exception";
			logger.error(msg, e);
			throw new DbException(msg, e);
		} catch (IOException e) {
			final String msg = "IO Exception";
			logger.error(msg, e);
			throw new DbException(msg, e);
		} catch (DbException e) {
			logger.error("An exception was encountered importing the database.", e);
			throw e;
		} catch (ParseException e) {
			logger.error("The command line arguments are invalid.", e);
			throw e;
		} catch (NullPointerException e) {
			logger.error("The command line arguments are invalid.", e);
			throw e;
		} finally {
			// Cleanup runs in this order: object stream, ZIP file, importer, importer factory,
			// then connection. A failing close of the stream or the ZIP file is only logged, so
			// the later steps still run.
			if (null != objectInput) {
				try {
					objectInput.close();
				} catch (IOException e) {
					logger.error("Error closing input stream.", e);
				}
			}
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (IOException e) {
					logger.error("Error closing the ZIP file.", e);
				}
			}
			if (null != dbImporter) {
				dbImporter.destroy();
			}
			if (null != dbImporterFactory) {
				dbImporterFactory.destroy();
			}
			DbConnectionFactory.closeConnection(connection);
			// Usage is printed after cleanup, also when parsing failed.
			if (!isValid) {
				final StringBuilder sb = new StringBuilder(200);
				sb.append(DbImporterFactory.class.getName());
				sb.append(" -");
				sb.append(cliOptionDatabaseName.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseName.getArgName());
				sb.append("> -");
				sb.append(cliOptionDatabaseDriver.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseDriver.getArgName());
				sb.append("> -");
				sb.append(cliOptionDatabaseURL.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseURL.getArgName());
				sb.append("> -");
				sb.append(cliOptionDatabaseCatalog.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseCatalog.getArgName());
				sb.append("> -");
				sb.append(cliOptionDatabaseSchemaPattern.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseSchemaPattern.getArgName());
				sb.append("> -");
				sb.append(cliOptionDatabaseFile.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseFile.getArgName());
				sb.append("> [-");
				sb.append(cliOptionDbImporterJavaClass.getOpt());
				sb.append(" <");
				sb.append(cliOptionDbImporterJavaClass.getArgName());
				sb.append(">] -");
				sb.append(cliOptionDatabaseUserID.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseUserID.getArgName());
				sb.append("> [-");
				sb.append(cliOptionDatabaseUserPassword.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseUserPassword.getArgName());
				sb.append("> or -");
				sb.append(cliOptionPasswordOnStdin.getOpt());
				sb.append(" (");
				sb.append(cliOptionPasswordOnStdin.getArgName());
				sb.append(")]");
				new HelpFormatter().printHelp(sb.toString(), options);
			}
			// The exit runs inside finally, so it happens even while an exception is propagating.
			// The JVM then ends with -1, and the exception does not reach the caller or the
			// uncaught handler. Only the log entries above remain.
			if (isSystemExit) {
				System.exit(systemExitCode);
			}
		}
	}
}
