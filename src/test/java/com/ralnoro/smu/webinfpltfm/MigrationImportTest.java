/*
 * Builds a source database in an older schema, exports it, imports the archive into a newly
 * created empty schema-5 database and checks the carried-over rows. migrate runs these steps in
 * that order and returns the target's name. Each test passes the SQL files that fill and then
 * reshape its source.
 */
package com.ralnoro.smu.webinfpltfm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Archives of schema 4 and 3, exported and imported into an empty schema-5 database through the programs' mains.
 */
public class MigrationImportTest {

    /**
     * newFile fails on an existing file, and a new folder per test keeps each archive name unused.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Exports the source database and imports its archive into a new, empty schema-5 database. */
    private String migrate(String source, String... schemaChanges) throws Exception {
        // The SQL files run in the given order after the schema-5 tables exist, so later files
        // reshape a database that already holds the rows.
        WipDatabases.create(source, schemaChanges);
        File archive = folder.newFile(source + ".zip");
        DbExporterFactory.main(WipDatabases.options(source, archive, "-databaseUserPassword", "wip"));
        String target = WipDatabases.create(source + "_to_5");
        DbImporterFactory.main(WipDatabases.options(target, archive, "-databaseUserPassword", "wip"));
        return target;
    }

    @Test
    public void schema4ArchiveDropsProcessColumnsRenamesPromptValuesAndKeepsDateAndNumber() throws Exception {
        // Schema 4 keeps the Number and Date types of operands 2 and 5000000001, and the process
        // and job rows match a schema-5 round trip.
        String database = migrate("wip_schema4", "wip-rows.sql", "wip-schema-4.sql");
        assertEquals(Arrays.asList("5000000001|null|null|null|1|9", "5000000002|5000000001|5000000001|5000000001|0|null"),
                WipDatabases.rows(database, "SELECT * FROM SAS_WF_PROCESS ORDER BY REAL_ID"));
        assertEquals(Arrays.asList("5000000001|nightly|alice|1|a=1"), WipDatabases.rows(database, "SELECT * FROM SAS_JES_TASKS"));
        assertEquals(Arrays.asList("2|dataType|Number", "3|dataType|Short Text", "4|dataType|Short Text", "4|label|Owner",
                "6|dataType|Short Text", "5000000001|dataType|Date"),
                WipDatabases.rows(database, "SELECT * FROM SAS_WF_OPERAND_ATTRIBUTES ORDER BY 1, 2"));
        assertEquals(Arrays.asList("5000000001|start|5000000001|2026-05-06 07:08:09|bob|user|1.0"),
                WipDatabases.rows(database, "SELECT * FROM SAS_AUDIT"));
    }

    @Test
    public void schema3ArchiveMovesExecutorsIntoAuditAndMakesDateAndNumberShortText() throws Exception {
        // Schema 3 comes from applying wip-schema-3.sql after the schema-4 file. The executor
        // values bob, user and 1.0 end up in the single audit row. Operands 2 and 5000000001
        // become Short Text, and their labels stay.
        String database = migrate("wip_schema3", "wip-rows.sql", "wip-schema-4.sql", "wip-schema-3.sql");
        assertEquals(Arrays.asList("5000000001|start|5000000001|2026-05-06 07:08:09|bob|user|1.0"),
                WipDatabases.rows(database, "SELECT * FROM SAS_AUDIT"));
        assertEquals(Arrays.asList("2|dataType|Short Text", "3|dataType|Short Text", "4|dataType|Short Text",
                "4|label|Owner", "6|dataType|Short Text", "5000000001|dataType|Short Text"),
                WipDatabases.rows(database, "SELECT * FROM SAS_WF_OPERAND_ATTRIBUTES ORDER BY 1, 2"));
        assertEquals(Arrays.asList("2|Amount", "3|Notes", "4|Owner", "6|Plain", "5000000001|Due"),
                WipDatabases.rows(database, "SELECT REAL_ID, LABEL_NM FROM SAS_WF_OPERAND ORDER BY 1"));
        assertEquals(Arrays.asList("5000000001|nightly|alice|1|a=1"), WipDatabases.rows(database, "SELECT * FROM SAS_JES_TASKS"));
        assertEquals(2, WipDatabases.rows(database, "SELECT * FROM SAS_WF_PROCESS").size());
    }
}
