package com.ralnoro.smu.webinfpltfm;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Stand-in WIP databases for the tests, on the PostgreSQL server that the setting wip.test.url names
 * (stubs/pg-start.sh starts one), and the options that the programs are started with.
 */
final class WipDatabases {

    /**
     * Without the setting, a server on local port 55432 is used.
     */
    static final String SERVER_URL = System.getProperty("wip.test.url", "jdbc:postgresql://localhost:55432/");

    private WipDatabases() {
    }

    /** Creates the database afresh with the schema-5 stand-in, then runs the named SQL files of src/test/resources. */
    static String create(String name, String... sqlFiles) throws Exception {
        // Runs in the postgres database, because a database cannot drop itself while connected to
        // it. The name goes into the SQL unquoted, so it must be a plain identifier, and
        // PostgreSQL folds it to lower case.
        execute("postgres", "DROP DATABASE IF EXISTS " + name, "CREATE DATABASE " + name);
        // These paths are relative to the working directory, so the tests must run from the
        // project root.
        execute(name, new String(Files.readAllBytes(Paths.get("stubs/wip-schema-5-postgresql.sql")), "UTF-8"));
        for (String sqlFile : sqlFiles) {
            execute(name, new String(Files.readAllBytes(Paths.get("src/test/resources", sqlFile)), "UTF-8"));
        }
        return name;
    }

    static Connection connect(String database) throws SQLException {
        // User and password are both wip, matching the user ID that options passes.
        return DriverManager.getConnection(SERVER_URL + database, "wip", "wip");
    }

    static void execute(String database, String... sqls) throws SQLException {
        try (Connection connection = connect(database); Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                // A whole SQL file goes through one execute call.
                statement.execute(sql);
            }
        }
    }

    /** @return each row of the query's result, its values joined by '|'. */
    static List<String> rows(String database, String sql) throws SQLException {
        List<String> rows = new ArrayList<String>();
        try (Connection connection = connect(database); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            int numColumns = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= numColumns; i++) {
                    // getString gives null for SQL NULL, which append writes as "null".
                    row.append(1 == i ? "" : "|").append(resultSet.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** @return the options that start DbExporterFactory or DbImporterFactory on the database, without ending the JVM. */
    static String[] options(String database, File archive, String... moreOptions) {
        List<String> options = new ArrayList<String>(Arrays.asList("-databaseName", database,
                "-databaseDriver", "org.postgresql.Driver", "-databaseURL", SERVER_URL + database,
                "-databaseUserID", "wip", "-databaseFile", archive.getPath(), "-systemExit", "false"));
        options.addAll(Arrays.asList(moreOptions));
        return options.toArray(new String[0]);
    }

    /** Logs to a string while the job runs. */
    interface Job {
        void run() throws Exception;
    }

    static String log(Job job) throws Exception {
        StringWriter log = new StringWriter();
        // The layout "%m%n" keeps only the message and a line end, so tests match on message text
        // alone.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getRootLogger().addAppender(appender);
        try {
            job.run();
        } finally {
            // The appender is removed even when the job throws, so later tests do not capture into
            // this writer.
            Logger.getRootLogger().removeAppender(appender);
        }
        return log.toString();
    }
}
