/*
 * Sets up the importer for a version 4.0 schema of SAS_-prefixed tables. The constructor records
 * which database file versions and schema versions it accepts, which tables are exported and which
 * are imported. It also records which two tables get extra pre/post commands. getTableImporters
 * then builds a fresh map from table name to a specialized importer for each import profile, and
 * hands that profile to every importer it creates. Tables missing from that map get no specialized
 * importer from this class.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.TableImporterInterface;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_CONDITIONAL_CHANGE;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_PROCESS;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds its configuration in the base class through setters called from the constructor, so a new
 * instance is fully configured before getTableImporters is used.
 */
public class WIPDbImporter
  extends AbstractDbImporter
{
  /**
   * Every table written on export, in a fixed order; it holds five tables that the import list
   * leaves out: SAS_SCHEMA_INFO, SAS_TYPE_ACTION, SAS_TYPE_OBJECT, SAS_ALERT_NOTIFICATION_TYPE and
   * SAS_WF_QZ_LOCKS.
   */
  private static final String[] EXPORT_TABLE_NAMES = {
    "SAS_KEYGEN",
    "SAS_SCHEMA_INFO",
    "SAS_TYPE_ACTION",
    "SAS_TYPE_OBJECT",
    "SAS_ATTACHMENT",
    "SAS_COMMENT",
    "SAS_ALERT",
    "SAS_ALERT_NOTIFICATION",
    "SAS_ALERT_NOTIFICATION_HOLD",
    "SAS_ALERT_NOTIFICATION_TYPE",
    "SAS_ALERT_NOTIFICATION_EXPIRY",
    "SAS_ALERT_NOTIFY_X_EXPIRY",
    "SAS_ACTION_EXECUTOR",
    "SAS_AUDIT",
    "SAS_AUDIT_ENTRY",
    "SAS_AUDIT_ARCHIVE",
    "SAS_AUDIT_ARCHIVE_RULE",
    "SAS_AUDIT_ENTRY_ARCHIVE",
    "SAS_ALERT_CONDITION",
    "SAS_INTERVAL_DISPLAYS",
    "SAS_RANGES",
    "SAS_INTERVALS",
    "SAS_INTERVAL_ATTRIBUTES",
    "SAS_LABELED_ENTITIES",
    "SAS_LABELS",
    "SAS_JES_JOBS",
    "SAS_JES_TASKS",
    "SAS_JES_TASK_SASCODE",
    "SAS_JES_TASK_INPUT_NAMES",
    "SAS_JES_TASK_INPUT_VALUES",
    "SAS_JES_TASK_OUTPUT_NAMES",
    "SAS_JES_TASK_RESOURCES",
    "SAS_JES_TASK_RESULTS",
    "SAS_JES_TASK_LOGS",
    "SAS_JES_TASK_LISTS",
    "SAS_WF_QZ_JOB_DETAILS",
    "SAS_WF_QZ_JOB_LISTENERS",
    "SAS_WF_QZ_TRIGGERS",
    "SAS_WF_QZ_SIMPLE_TRIGGERS",
    "SAS_WF_QZ_CRON_TRIGGERS",
    "SAS_WF_QZ_BLOB_TRIGGERS",
    "SAS_WF_QZ_TRIGGER_LISTENERS",
    "SAS_WF_QZ_CALENDARS",
    "SAS_WF_QZ_PAUSED_TRIGGER_GRPS",
    "SAS_WF_QZ_FIRED_TRIGGERS",
    "SAS_WF_QZ_SCHEDULER_STATE",
    "SAS_WF_QZ_LOCKS",
    "SAS_WF_PROCESS",
    "SAS_WF_MEDIATION_OBJECT",
    "SAS_WF_PROCESS_ATTR",
    "SAS_WF_PROCESS_METADATA",
    "SAS_WF_STATUS",
    "SAS_WF_PROCESS_CURRENT_STATUS",
    "SAS_WF_CONDITIONAL_CHANGE",
    "SAS_WF_STATUS_ATTRIBUTES",
    "SAS_WF_STATUS_METADATA",
    "SAS_WF_PERSISTENT",
    "SAS_WF_PROCESS_ACE",
    "SAS_WF_EVENT",
    "SAS_WF_POLICY",
    "SAS_WF_TIMER_STRING_EVENT_ATTR",
    "SAS_WF_TIMERSPEC",
    "SAS_WF_TIMER_LP_EVENT_ATTR",
    "SAS_WF_POLICY_LP_EVENT_ATTR",
    "SAS_WF_POLICY_STR_EVENT_ATTR",
    "SAS_WF_POLICY_ATTRIBUTES",
    "SAS_WF_POLICY_METADATA",
    "SAS_WF_OPERAND",
    "SAS_WF_OPERAND_ATTRIBUTES",
    "SAS_WF_OPERAND_METADATA",
    "SAS_WF_TAGS",
    "SAS_WF_TAGS_ASSIGNED",
    "SAS_WSS_TASKS",
    "SAS_WSS_TASK_LISTS",
    "SAS_WSS_TASK_LOGS"
  };
  /**
   * The export list minus those five tables, with the remaining names kept in the same relative
   * order, so those five are exported but never imported.
   */
  private static final String[] IMPORT_TABLE_NAMES = {
    "SAS_KEYGEN",
    "SAS_ATTACHMENT",
    "SAS_COMMENT",
    "SAS_ALERT",
    "SAS_ALERT_NOTIFICATION",
    "SAS_ALERT_NOTIFICATION_HOLD",
    "SAS_ALERT_NOTIFICATION_EXPIRY",
    "SAS_ALERT_NOTIFY_X_EXPIRY",
    "SAS_ACTION_EXECUTOR",
    "SAS_AUDIT",
    "SAS_AUDIT_ENTRY",
    "SAS_AUDIT_ARCHIVE",
    "SAS_AUDIT_ARCHIVE_RULE",
    "SAS_AUDIT_ENTRY_ARCHIVE",
    "SAS_ALERT_CONDITION",
    "SAS_INTERVAL_DISPLAYS",
    "SAS_RANGES",
    "SAS_INTERVALS",
    "SAS_INTERVAL_ATTRIBUTES",
    "SAS_LABELED_ENTITIES",
    "SAS_LABELS",
    "SAS_JES_JOBS",
    "SAS_JES_TASKS",
    "SAS_JES_TASK_SASCODE",
    "SAS_JES_TASK_INPUT_NAMES",
    "SAS_JES_TASK_INPUT_VALUES",
    "SAS_JES_TASK_OUTPUT_NAMES",
    "SAS_JES_TASK_RESOURCES",
    "SAS_JES_TASK_RESULTS",
    "SAS_JES_TASK_LOGS",
    "SAS_JES_TASK_LISTS",
    "SAS_WF_QZ_JOB_DETAILS",
    "SAS_WF_QZ_JOB_LISTENERS",
    "SAS_WF_QZ_TRIGGERS",
    "SAS_WF_QZ_SIMPLE_TRIGGERS",
    "SAS_WF_QZ_CRON_TRIGGERS",
    "SAS_WF_QZ_BLOB_TRIGGERS",
    "SAS_WF_QZ_TRIGGER_LISTENERS",
    "SAS_WF_QZ_CALENDARS",
    "SAS_WF_QZ_PAUSED_TRIGGER_GRPS",
    "SAS_WF_QZ_FIRED_TRIGGERS",
    "SAS_WF_QZ_SCHEDULER_STATE",
    "SAS_WF_PROCESS",
    "SAS_WF_MEDIATION_OBJECT",
    "SAS_WF_PROCESS_ATTR",
    "SAS_WF_PROCESS_METADATA",
    "SAS_WF_STATUS",
    "SAS_WF_PROCESS_CURRENT_STATUS",
    "SAS_WF_CONDITIONAL_CHANGE",
    "SAS_WF_STATUS_ATTRIBUTES",
    "SAS_WF_STATUS_METADATA",
    "SAS_WF_PERSISTENT",
    "SAS_WF_PROCESS_ACE",
    "SAS_WF_EVENT",
    "SAS_WF_POLICY",
    "SAS_WF_TIMER_STRING_EVENT_ATTR",
    "SAS_WF_TIMERSPEC",
    "SAS_WF_TIMER_LP_EVENT_ATTR",
    "SAS_WF_POLICY_LP_EVENT_ATTR",
    "SAS_WF_POLICY_STR_EVENT_ATTR",
    "SAS_WF_POLICY_ATTRIBUTES",
    "SAS_WF_POLICY_METADATA",
    "SAS_WF_OPERAND",
    "SAS_WF_OPERAND_ATTRIBUTES",
    "SAS_WF_OPERAND_METADATA",
    "SAS_WF_TAGS",
    "SAS_WF_TAGS_ASSIGNED",
    "SAS_WSS_TASKS",
    "SAS_WSS_TASK_LISTS",
    "SAS_WSS_TASK_LOGS"
  };
  
  /**
   * All settings are fixed here and are the same for every instance; only the per-table importers
   * depend on the import profile.
   */
  public WIPDbImporter()
  {
    // Two database file versions and four schema versions, 1.0.0 through 4.0.0, are declared as
    // supported.
    setSupportedDbFileVersions(Arrays.asList(new UsageVersion[] {DbFileVersions.VERSION_1_0_0, DbFileVersions.VERSION_2_0_0 }));
    setSupportedDbSchemaVersions(Arrays.asList(new UsageVersion[] {
      WIPDbSchemaVersions.VERSION_1_0_0, 
      WIPDbSchemaVersions.VERSION_2_0_0, 
      WIPDbSchemaVersions.VERSION_3_0_0, 
      WIPDbSchemaVersions.VERSION_4_0_0 }));
    setExportTableNames(Arrays.asList(EXPORT_TABLE_NAMES));
    setImportTableNames(Arrays.asList(IMPORT_TABLE_NAMES));
    // The raw HashMap has an initial capacity of 2 for its two entries. The keys must spell the
    // table names exactly as they appear in the table lists for the commands to line up with those
    // tables.
    Map<String, PrePostCommandsInterface> prePostCommands = new HashMap(2);
    prePostCommands.put("SAS_WF_CONDITIONAL_CHANGE", new Table_SAS_WF_CONDITIONAL_CHANGE());
    prePostCommands.put("SAS_WF_PROCESS", new Table_SAS_WF_PROCESS());
    setPrePostCommands(prePostCommands);
  }
  
  /**
   * Builds new importer instances on every call, so importers are never shared between profiles;
   * each one receives the profile before it is put in the map.
   */
  protected Map<String, TableImporterInterface> getTableImporters(ImportProfile importProfile)
  {
    Map<String, TableImporterInterface> tableImporters = new HashMap(6);
    
    UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
    // The audit importer is only registered when the source schema is older than 4.0.0. For
    // example, a 3.0.0 source compares below 4.0.0 and gets it, while a 4.0.0 source does not.
    if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0)
    {
      // One instance serves both SAS_AUDIT and SAS_ACTION_EXECUTOR, so any state it keeps is
      // shared between those two tables.
      TableImporterInterface auditTableImporter = new TableImporterSASAudit();
      auditTableImporter.setImportProfile(importProfile);
      tableImporters.put("SAS_AUDIT", auditTableImporter);
      tableImporters.put("SAS_ACTION_EXECUTOR", auditTableImporter);
    }
    // The operand, operand-attribute, key-generator and process importers are registered for every
    // source schema version.
    TableImporterInterface tableImporterWFOperand = new TableImporterSASWFOperand();
    tableImporterWFOperand.setImportProfile(importProfile);
    tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);
    TableImporterInterface tableImporterWFOperandAttributes = new TableImporterSASWFOperandAttributes();
    tableImporterWFOperandAttributes.setImportProfile(importProfile);
    tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES", tableImporterWFOperandAttributes);
    TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
    tableImporterSASKeyGen.setImportProfile(importProfile);
    tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);
    TableImporterInterface tableImporterWFProcess = new TableImporterSASWFProcess();
    tableImporterWFProcess.setImportProfile(importProfile);
    tableImporters.put("SAS_WF_PROCESS", tableImporterWFProcess);
    
    return tableImporters;
  }
}
