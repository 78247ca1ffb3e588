/*
 * Exports a database to a file from the command line. The command line is parsed with Commons CLI,
 * and the user and password become JDBC connection properties for a DbConnectionFactory. An
 * exporter factory is chosen: the default WIPDbExporterFactory, or a class named on the command
 * line. The open connection and the name, version, catalog and schema go into an ExportProfile,
 * and the exporter writes the file. The finally block destroys the exporter, closes the connection
 * and prints usage when required options are missing; an exception skips the later System.exit
 * call.
 */
package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CLIOptionsConfig;
import com.ralnoro.services.util.UncaughtRuntimeExceptionHandler;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbExporterFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * This is a factory class used to export the database records to a file.
 */
public class DbExporterFactory extends DbConfig {
/* ---------------------------------------------------------------------------------------------------------------- */
/* ---- PRIVATE STATIC FIELDS                                                                                  -----*/
/* ---------------------------------------------------------------------------------------------------------------- */
	private static final Logger LOGGER = Logger.getLogger(DbExporterFactory.class);

/* ---------------------------------------------------------------------------------------------------------------- */
/* ---- STATIC METHODS                                                                                         -----*/
/* ---------------------------------------------------------------------------------------------------------------- */
	static DbExporterFactoryInterface newDbExporterFactory(final String theDbExporterFactoryJavaClass)
	throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// A null class name selects the default factory, so the factory-class option is optional.
		DbExporterFactoryInterface dbExporterFactory = null;
		if (null == theDbExporterFactoryJavaClass) {
			dbExporterFactory = new WIPDbExporterFactory();
		} else {
			// Loads through this class's own class loader, and newInstance needs an accessible
			// no-argument constructor; a class that does not implement the interface fails the
			// cast with ClassCastException.
			dbExporterFactory = (DbExporterFactoryInterface)DbExporterFactory.class.getClassLoader().loadClass(theDbExporterFactoryJavaClass).newInstance();
		}
		// The guard skips building the message string when info logging is off.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Database exporter factory: " + dbExporterFactory.getClass().getName());
		}
		return dbExporterFactory;
	}

/**
 * @param theArgs 0 or more command line parameters.<br>
 * Supported command line parameters:
 * <ul>
 * <li> the name of the database catalog.
 * <li> a database exporter factory's Java class.
 * <li> the database's JDBC driver.
 * <li> whether or not to exit the Java JVM when all processing is finished.
 * <li> the database's schema pattern.
 * <li> the database's admin user ID.
 * <li> the database's admin user password.
 * <li> option to read the password for the database admin user from the Standard In reader, e.g. {@link java.lang.System#in System.in}.
 * <li> the database name.
 * <li> the database URL.  This must conform to the standard. For example, in order to connect to a MySQL database named <em>test</em>, the database URL might be "jdbc:mysql://localhost/test".
 * <li> the product version.
 * <li> the file where the database records will be written.
 * </ul>
 * @throws InstantiationException if the exporter factory's Java class can not be instantiated.
 * @throws IllegalAccessException if the exporter factory's Java class can not be accessed.
 * @throws ClassNotFoundException if the exporter factory's Java class can not be found.
 */
	public static void main(final String[] theArgs)
	throws DbException, ServiceException, ParseException, InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		// Installed first so that runtime exceptions on any thread started later reach this
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtRuntimeExceptionHandler(true));
		// Stays -1 until the export finishes, and becomes 0 only on the last line of the try
		// block.
		int systemExitCode = -1;
		DbExporterInterface dbExporter = null;
		// Stays false if parsing throws, so the finally block prints usage for a bad command line
		// too.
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
		final Option cliOptionProductVersion = cliOptions.createOptionProductVersion();
		final Option cliOptionDatabaseExporterFactoryJavaClass = cliOptions.createOptionDatabaseExporterFactoryJavaClass();
		final Option cliOptionSystemExit = cliOptions.createOptionSystemExit();
		// Exit is on by default, so the JVM ends after a normal run unless the option turns it
		// off.
		boolean isSystemExit = true;

		Connection connection = null;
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
			options.addOption(cliOptionProductVersion);
			options.addOption(cliOptionDatabaseExporterFactoryJavaClass);
			options.addOption(cliOptionSystemExit);
			// An unknown option or a missing option argument throws ParseException here, before
			// any connection is opened.
			final CommandLine cmdLine = new GnuParser().parse(options, theArgs);
			final String exportFilename = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseFile());
			final String dbDriver = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseDriver());
			final String dbURL = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseURL());
			final String databaseName = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseName());
			final String productVersion = cmdLine.getOptionValue(cliOptions.getNameOfOptionProductVersion());
			final String dbUser = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserID());
			// The stdin flag takes priority: if both it and the password option are given, the
			// password is read from standard input and the option value is ignored.
			String dbPassword = (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin())) ?
				CLIOptionsConfig.getOptionValueFromSystemIn('-' + cliOptions.getNameOfOptionDatabaseUserPassword(), null, null) :
				cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserPassword());
			final String dbCatalog = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseCatalog());
			final String dbSchemaPattern = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseSchemaPattern());
			final String dbExporterFactoryJavaClass = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseExporterFactoryJavaClass());
			final String isSystemExitEnabled = cmdLine.getOptionValue(cliOptions.getNameOfOptionSystemExit());
			// Boolean.parseBoolean gives true only for "true" in any letter case, so a value such
			// as "yes" or "1" turns exit off.
			if (null != isSystemExitEnabled) {
				isSystemExit = Boolean.parseBoolean(isSystemExitEnabled);
			}
			// Required options are the file, driver, URL, name, user ID and a password source;
			// catalog, schema, product version and factory class may be absent. The result only
			// controls the usage message and does not stop processing.
			isValid = cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseFile()) && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseDriver()) &&
			cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseURL()) && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseName()) &&
			cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserID()) && (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()) ||
			cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserPassword()));
			final Properties dbProperties = new Properties();
			// Properties.setProperty rejects null values with NullPointerException, so a missing
			// user ID or password fails here, and the finally block then prints usage.
			dbProperties.setProperty(DbConfig.CONNECTION_USER, dbUser);
			dbProperties.setProperty(DbConfig.CONNECTION_PASSWORD, dbPassword);
			// The local reference is dropped once the password is held only in the properties.
			dbPassword = null;
			final DbConnectionFactory dbConnectionFactory = new DbConnectionFactory();
			dbConnectionFactory.setDbDriver(dbDriver);
			dbConnectionFactory.setDbURL(dbURL);
			dbConnectionFactory.setDbProperties(dbProperties);

			// A missing file option gives a null name, and the File constructor throws
			// NullPointerException.
			final File exportFile = new File(exportFilename);
			connection = dbConnectionFactory.newConnection(false);
			// The factory is created after the connection is open, so a bad class name fails while
			// connected; the finally block still closes the connection.
			final DbExporterFactoryInterface dbExporterFactory = newDbExporterFactory(dbExporterFactoryJavaClass);

			final DbConfig dbConfig = new DbConfig();
			dbConfig.setConnection(connection);
			dbConfig.setDatabaseName(databaseName);

			final ExportProfile exportProfile = new ExportProfile();
			exportProfile.setDbConfig(dbConfig);
			exportProfile.setProductVersion(productVersion);
			exportProfile.setDatabaseCatalog(dbCatalog);
			exportProfile.setDatabaseSchema(dbSchemaPattern);
			// Stored in the outer variable so that the finally block can destroy it whether or not
			// the export succeeds.
			dbExporter = dbExporterFactory.newDbExporter(exportProfile);
			// The log level is read before the export runs.
			final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
			dbExporter.exportDatabaseToFile(exportFile);
			if (isInfoLogEnabled) {
				LOGGER.info("The '" + databaseName + "' database has been exported to the file " + exportFile.getAbsolutePath());
			}
			systemExitCode = 0;
		} finally {
			// Still null if anything failed before the exporter was created, in which case there
			// is nothing to destroy.
			if (null != dbExporter) {
				dbExporter.destroy();
			}
			// The exporter is destroyed before the connection it uses is closed; the connection
			// may still be null if the failure came before it opened.
			DbConnectionFactory.closeConnection(connection);
			if (!isValid) {
				// Builds the usage line for printHelp, for example "<class> -<nameOpt> <arg> ...
				// [-<factoryOpt> <arg>] ..."; brackets mark the optional factory class and the
				// choice between a password and the stdin flag. 200 is only the starting capacity.
				final StringBuilder sb = new StringBuilder(200);
				sb.append(DbExporterFactory.class.getName());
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
				sb.append(cliOptionDatabaseExporterFactoryJavaClass.getOpt());
				sb.append(" <");
				sb.append(cliOptionDatabaseExporterFactoryJavaClass.getArgName());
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
				sb.append(" <");
				sb.append(cliOptionPasswordOnStdin.getArgName());
				sb.append(">]");
				// printHelp prints this line followed by a table of all registered options.
				new HelpFormatter().printHelp(sb.toString(), options);
			}
		}

		// Reached only when the try block completed, so the exit code here is 0.
		if (isSystemExit) {
			System.exit(systemExitCode);
		}
	}
}
