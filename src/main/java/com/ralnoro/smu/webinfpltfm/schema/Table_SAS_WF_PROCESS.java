/*
 * Describes the SAS_WF_PROCESS table to TableProfile and supplies vendor-specific SQL for its
 * three self-referencing foreign keys, PROCESS_FK01 to PROCESS_FK03. The keys are dropped before
 * inserts and re-added afterwards. ROOT_PROCESS_ID, PROCESS_DEFINITION_ID and PARENT_ID each point
 * to a row of this same table, so with the keys dropped, rows can be inserted before the rows they
 * refer to. The post list re-adds exactly what the pre list drops. Running only the post list
 * would try to add constraints that already exist.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.List;

public class Table_SAS_WF_PROCESS extends TableProfile implements PrePostCommandsInterface {
	
	public final static String TABLE_NAME = "SAS_WF_PROCESS";
	public final static String COLUMN_NAME_PARENT_ID = "PARENT_ID";
	public final static String COLUMN_NAME_PROCESS_DEFINITION_ID = "PROCESS_DEFINITION_ID";
	/**
	 * REAL_ID is the column that the MySQL foreign keys name as their target.
	 */
	public final static String COLUMN_NAME_REAL_ID = "REAL_ID";
	public final static String COLUMN_NAME_ROOT_PROCESS_ID = "ROOT_PROCESS_ID";
	public final static String COLUMN_NAME_APPLICATION_NM = "APPLICATION_NM";
	public final static String COLUMN_NAME_CATEGORY_NM = "CATEGORY_NM";
	public final static String COLUMN_NAME_PRIORITY_NO = "PRIORITY_NO";
	public final static String COLUMN_NAME_IS_ROOT_FLG = "IS_ROOT_FLG";
	public final static String COLUMN_NAME_ACCESS_TAG_ID = "ACCESS_TAG_ID";
	
	public Table_SAS_WF_PROCESS()
	{
		super(TABLE_NAME, true, true);
	}

	@Override
	public List<String> getPreInsertSQL(DbVendor vendor)
	{
		// Capacity 3 matches the three statements each branch adds.
		List<String> sqlCommands = new ArrayList<String>(3);
		switch(vendor)
		{
			// MySQL drops these keys with drop foreign key rather than drop constraint.
			case MYSQL:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop foreign key PROCESS_FK01");
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop foreign key PROCESS_FK02");
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop foreign key PROCESS_FK03");
				break;
			// The table name is lowercased at runtime and the constraint names are written in
			// lowercase, so SAS_WF_PROCESS becomes sas_wf_process.
			case POSTGRES:
				sqlCommands.add("alter table " + TABLE_NAME.toLowerCase()
						+ " drop constraint process_fk01");
				sqlCommands.add("alter table " + TABLE_NAME.toLowerCase()
						+ " drop constraint process_fk02");
				sqlCommands.add("alter table " + TABLE_NAME.toLowerCase()
						+ " drop constraint process_fk03");
				break;
			// Any vendor without its own case, including SAS and MSSQL here, gets the drop
			// constraint form.
			default:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop constraint PROCESS_FK01");
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop constraint PROCESS_FK02");
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop constraint PROCESS_FK03");
				break;
		}
		return sqlCommands;
	}

	@Override
	public List<String> getPostInsertSQL(DbVendor vendor)
	{
		// Constraints are re-added in FK01, FK02, FK03 order, each binding one column back to this
		// table.
		List<String> sqlCommands = new ArrayList<String>(3);
		switch(vendor)
		{
			// Gives the same text as the default branch, naming only the table, so each reference
			// resolves to its primary key.
			case SAS:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK01"
						+ " foreign key (ROOT_PROCESS_ID)"
						+ " references " + TABLE_NAME);
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK02"
						+ " foreign key (PROCESS_DEFINITION_ID)"
						+ " references " + TABLE_NAME);
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK03"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME);
				break;
			// Names REAL_ID explicitly. Example: foreign key (PARENT_ID) references SAS_WF_PROCESS
			// (REAL_ID).
			case MYSQL:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK01"
						+ " foreign key (ROOT_PROCESS_ID)"
						+ " references " + TABLE_NAME + " (" + COLUMN_NAME_REAL_ID + ")");
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK02"
						+ " foreign key (PROCESS_DEFINITION_ID)"
						+ " references " + TABLE_NAME + " (" + COLUMN_NAME_REAL_ID + ")");
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK03"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME + " (" + COLUMN_NAME_REAL_ID + ")");
				
				break;
			// Writes the table, constraint and column names in lowercase and, like the SAS case,
			// names no referenced column.
			case POSTGRES:
				sqlCommands.add("alter table " + TABLE_NAME.toLowerCase()
						+ " add constraint process_fk01"
						+ " foreign key (root_process_id)"
						+ " references " + TABLE_NAME.toLowerCase());
				sqlCommands.add("alter table " + TABLE_NAME.toLowerCase()
						+ " add constraint process_fk02"
						+ " foreign key (process_definition_id)"
						+ " references " + TABLE_NAME.toLowerCase());
				sqlCommands.add("alter table " + TABLE_NAME.toLowerCase()
						+ " add constraint process_fk03"
						+ " foreign key (parent_id)"
						+ " references " + TABLE_NAME.toLowerCase());
				break;
			// Unlike the conditional change table, MSSQL has no case here and falls to this
			// branch, so its references name no column.
			default:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK01"
						+ " foreign key (ROOT_PROCESS_ID)"
						+ " references " + TABLE_NAME);
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK02"
						+ " foreign key (PROCESS_DEFINITION_ID)"
						+ " references " + TABLE_NAME);
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint PROCESS_FK03"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME);
				break;
		}
		return sqlCommands;
	}
	
	/**
	 * Returns this object, making the table its own source of pre-insert and post-insert SQL.
	 */
	@Override
	public PrePostCommandsInterface getPrePostCommands()
	{
		return this;
	}
}
