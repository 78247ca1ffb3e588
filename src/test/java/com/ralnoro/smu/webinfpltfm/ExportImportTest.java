/*
 * Exports one database of rows once for the whole class, then checks the archive three ways: its
 * zip entries and properties, the log of ZipFileReader reading it, and imports into newly created
 * databases, including imports that must fail. The archive is static state written in the
 * @BeforeClass method and only read by the tests. Each program runs through its main with
 * WipDatabases.options, whose -systemExit false keeps the JVM alive for the assertions.
 */
package com.ralnoro.smu.webinfpltfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.smu.webinfpltfm.schema.SchemaVersionReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export, inspect and import of a schema-5 stand-in WIP database on PostgreSQL, through the programs' mains.
 */
public class ExportImportTest {

    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static File archive;

    @BeforeClass
    public static void exportDatabaseWithRows() throws Exception {
        WipDatabases.create("wip_export", "wip-rows.sql");
        archive = new File(FOLDER.getRoot(), "wip.zip");
        // With -password_on_stdin the exporter reads its password from the first line of standard
        // input. The line wip is fed in here, and the real stream is put back in finally, even if
        // the export throws.
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream("wip\n".getBytes("UTF-8")));
        try {
            DbExporterFactory.main(WipDatabases.options("wip_export", archive, "-password_on_stdin"));
        } finally {
            System.setIn(stdin);
        }
    }

    private static void importArchive(String database, File archive) throws Exception {
        // The importer gets the same password as an option instead of from standard input.
        DbImporterFactory.main(WipDatabases.options(database, archive, "-databaseUserPassword", "wip"));
    }

    @Test
    public void exportWritesVersionsCountsAndTables() throws Exception {
        try (ZipFile zipFile = new ZipFile(archive)) {
            assertNotNull(zipFile.getEntry("database.ser"));
            Properties properties = new Properties();
            // The 2 for SAS_WF_PROCESS matches the two process rows that the import test later
            // finds.
            properties.load(zipFile.getInputStream(zipFile.getEntry("database.properties")));
            assertEquals("2.0.0", properties.getProperty("database.fileUsageVersion"));
            assertEquals("5.0.0", properties.getProperty("database.schemaUsageVersion"));
            assertEquals("2", properties.getProperty("table.recordCount.SAS_WF_PROCESS"));
            for (String table : Arrays.asList("SAS_KEYGEN", "SAS_SCHEMA_INFO", "SAS_ATTACHMENT", "SAS_AUDIT",
                    "SAS_JES_TASKS", "SAS_WF_PROCESS", "SAS_WF_CONDITIONAL_CHANGE", "SAS_WF_OPERAND",
                    "SAS_WF_OPERAND_ATTRIBUTES")) {
                // The table name is the assertion message, so a failure names the missing entry.
                assertNotNull(table, zipFile.getEntry("tables/" + table + ".ser"));
            }
        }
    }

    @Test
    public void inspectLogsPropertiesAndEveryValue() throws Exception {
        // The root logger's messages are captured while the reader runs. The checks cover a
        // property line, a table header with the lowercase name, a value above 2^31 printed whole,
        // and a text value that itself holds '='.
        String log = WipDatabases.log(() -> ZipFileReader.main(new String[] {archive.getPath()}));
        assertTrue(log, log.contains("table.recordCount.SAS_WF_OPERAND=4"));
        assertTrue(log, log.contains("Table: sas_wf_process"));
        assertTrue(log, log.contains("parent_id=5000000001"));
        assertTrue(log, log.contains("prompt_values_txt=a=1"));
    }

    @Test
    public void importLandsEveryRowAndRaisesKeyCountsOnlyUpward() throws Exception {
        // Has the schema but no rows, so every row found afterwards came from the archive.
        String database = WipDatabases.create("wip_import");
        // A copy of its own, which no other test has opened.
        File imported = new File(FOLDER.getRoot(), "imported.zip");
        Files.copy(archive.toPath(), imported.toPath());
        String log = WipDatabases.log(() -> importArchive(database, imported));
        assertTrue(log, log.contains("Database Table Summary"));
        // 0 shows that the importer closed the archive before returning.
        assertEquals("open handles on the imported archive", 0, openHandles(imported));

        // SQL NULL comes back as the text null. Both ids above 2^31 survive the round trip.
        assertEquals(Arrays.asList("5000000001|null|null|null|1|9", "5000000002|5000000001|5000000001|5000000001|0|null"),
                WipDatabases.rows(database, "SELECT * FROM SAS_WF_PROCESS ORDER BY REAL_ID"));
        // encode(..., 'escape') shows the large, schema and XML byte values as text. REAL_ID > 4
        // keeps only the operand with the big id.
        assertEquals(Arrays.asList("5000000001|2026-05-06 07:08:09|12.500000|large|schema|<xml/>|5000000001|3"),
                WipDatabases.rows(database, "SELECT REAL_ID, DATE_VALUE_DTTM, NUMBER_VALUE_NO,"
                        + " encode(LARGE_VALUE_TXT, 'escape'), encode(SCHEMA_TXT, 'escape'),"
                        + " encode(XML_VALUE_TXT, 'escape'), PROCESS_ID, WORKFLOW_OBJECT_ID FROM SAS_WF_OPERAND"
                        + " WHERE REAL_ID > 4"));
        assertEquals(Arrays.asList("5000000001|start|5000000001|2026-05-06 07:08:09|bob|user|1.0"),
                WipDatabases.rows(database, "SELECT * FROM SAS_AUDIT"));
        assertEquals(Arrays.asList("5000000001|nightly|alice|1|a=1"), WipDatabases.rows(database, "SELECT * FROM SAS_JES_TASKS"));
        assertEquals(Arrays.asList("1|report.pdf|5000000001|2026-01-02 03:04:05"), WipDatabases.rows(database,
                "SELECT ATTACHMENT_ID, ATTACHMENT_NM, OBJECT_ID, CREATED_DTTM FROM SAS_ATTACHMENT"));
        assertEquals(Arrays.asList("1|null", "2|1"),
                WipDatabases.rows(database, "SELECT REAL_ID, PARENT_ID FROM SAS_WF_CONDITIONAL_CHANGE ORDER BY 1"));
        assertEquals(4, WipDatabases.rows(database, "SELECT * FROM SAS_WF_OPERAND").size());
        // The archive's 5000000001 is greater and raises the count; its 7 is less and leaves 100.
        assertEquals(Arrays.asList("SAS_AUDIT|100", "SAS_WF_OPERAND|100", "SAS_WF_PROCESS|5000000001"),
                WipDatabases.rows(database, "SELECT * FROM SAS_KEYGEN ORDER BY 1"));
        // PostgreSQL folds unquoted constraint names to lowercase. All four foreign keys must
        // exist after the import.
        assertEquals(Arrays.asList("conditional_change_fk04", "process_fk01", "process_fk02", "process_fk03"),
                foreignKeys(database));
    }

    private static List<String> foreignKeys(String database) throws Exception {
        return WipDatabases.rows(database, "SELECT conname FROM pg_constraint WHERE contype = 'f' ORDER BY 1");
    }

    /** @return how many of this process's file descriptors are open on the file. */
    private static long openHandles(File file) throws IOException {
        // The /proc links point at the resolved file and Path.equals compares paths as given, so
        // links in the temporary folder's path are resolved first.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(descriptor -> {
                try {
                    return path.equals(Files.readSymbolicLink(descriptor));
                } catch (IOException e) {
                    // A descriptor can close between the listing and the read, so a failed read
                    // counts as not this file.
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void importRefusesTargetOfOtherSchemaAndMissingArchive() throws Exception {
        // The archive says 5.0.0 but the target now says 4, so the importer must refuse with a
        // DbException naming 4.0.0 and write no process rows.
        String database = WipDatabases.create("wip_schema4_target");
        WipDatabases.execute(database, "UPDATE SAS_SCHEMA_INFO SET SCHEMA_VERSION_NO = 4");
        try {
            importArchive(database, archive);
            fail("A schema-4 target was accepted.");
        } catch (DbException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("whose schema version is 4.0.0"));
        }
        assertEquals(0, WipDatabases.rows(database, "SELECT * FROM SAS_WF_PROCESS").size());
        try {
            // A nonexistent archive fails with IllegalStateException rather than DbException.
            importArchive(database, new File(FOLDER.getRoot(), "missing.zip"));
            fail("A missing archive was accepted.");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("missing.zip does not exist."));
        }
    }

    @Test
    public void failingImportIsRolledBackWithConstraintsRestored() throws Exception {
        String database = WipDatabases.create("wip_conflict");
        // The archive's second process id is already present, so the import hits a duplicate key.
        WipDatabases.execute(database, "INSERT INTO SAS_WF_PROCESS (REAL_ID) VALUES (5000000002)");
        try {
            importArchive(database, archive);
            fail("A duplicate key was accepted.");
        } catch (DbException expected) {
            // the archive's SAS_WF_PROCESS row 5000000002 is already there
        }
        // Nothing of the archive remains: no attachments, only the row inserted beforehand, key
        // counts still 100 and all four foreign keys back, so the whole import was undone.
        assertEquals(0, WipDatabases.rows(database, "SELECT * FROM SAS_ATTACHMENT").size());
        assertEquals(Arrays.asList("5000000002"), WipDatabases.rows(database, "SELECT REAL_ID FROM SAS_WF_PROCESS"));
        assertEquals(Arrays.asList("SAS_AUDIT|100", "SAS_WF_OPERAND|100", "SAS_WF_PROCESS|100"),
                WipDatabases.rows(database, "SELECT * FROM SAS_KEYGEN ORDER BY 1"));
        assertEquals(Arrays.asList("conditional_change_fk04", "process_fk01", "process_fk02", "process_fk03"),
                foreignKeys(database));
    }

    @Test
    public void importThatCannotAddAConstraintAgainFails() throws Exception {
        WipDatabases.create("wip_orphan", "wip-rows.sql");
        // Without PROCESS_FK03 the source can store and export a process whose PARENT_ID 42 names
        // no process.
        WipDatabases.execute("wip_orphan", "ALTER TABLE SAS_WF_PROCESS DROP CONSTRAINT PROCESS_FK03",
                "INSERT INTO SAS_WF_PROCESS (REAL_ID, PARENT_ID) VALUES (5000000003, 42)");
        File orphanArchive = new File(FOLDER.getRoot(), "orphan.zip");
        DbExporterFactory.main(WipDatabases.options("wip_orphan", orphanArchive, "-databaseUserPassword", "wip"));
        String database = WipDatabases.create("wip_orphan_import");
        try {
            // The target still has PROCESS_FK03, so adding it back after the rows are in must
            // fail, and the import must report that step, not success.
            importArchive(database, orphanArchive);
            fail("An import whose rows break PROCESS_FK03 ended as done.");
        } catch (DbException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("add constraint process_fk03"));
        }
    }

    @Test
    public void schemaVersionOneIsReadAsTwoForProductVersion92M2Only() throws Exception {
        String database = WipDatabases.create("wip_schema1");
        WipDatabases.execute(database, "UPDATE SAS_SCHEMA_INFO SET SCHEMA_VERSION_NO = 1");
        try (Connection connection = WipDatabases.connect(database)) {
            // A stored 1 reads as 2.0.0 only for product version 9.2_M2, even with spaces around
            // it. 9.2_M3 or no product version leaves it 1.0.0.
            assertEquals("2.0.0", new SchemaVersionReader(" 9.2_M2 ").getSchemaVersion(connection).toString());
            assertEquals("1.0.0", new SchemaVersionReader("9.2_M3").getSchemaVersion(connection).toString());
            assertEquals("1.0.0", new SchemaVersionReader().getSchemaVersion(connection).toString());
        }
        // Other stored numbers are not remapped: 3 stays 3.0.0 even for 9.2_M2.
        WipDatabases.execute(database, "UPDATE SAS_SCHEMA_INFO SET SCHEMA_VERSION_NO = 3");
        try (Connection connection = WipDatabases.connect(database)) {
            assertEquals("3.0.0", new SchemaVersionReader("9.2_M2").getSchemaVersion(connection).toString());
        }
    }
}
