/*
 * Describes the SAS_WF_CONDITIONAL_CHANGE table to TableProfile and supplies vendor-specific SQL.
 * That SQL drops the self-referencing foreign key CONDITIONAL_CHANGE_FK04 before inserts and
 * re-adds it afterwards. The key ties PARENT_ID to a row of the same table, so with it dropped a
 * row can be inserted before its parent row. The post list restores exactly the constraint the pre
 * list removes.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.List;

public class Table_SAS_WF_CONDITIONAL_CHANGE extends TableProfile implements PrePostCommandsInterface {
	
	public final static String TABLE_NAME = "SAS_WF_CONDITIONAL_CHANGE";
	public final static String COLUMN_NAME_REAL_ID = "REAL_ID";
	public final static String COLUMN_NAME_PARENT_ID = "PARENT_ID";
	
	public Table_SAS_WF_CONDITIONAL_CHANGE()
	{
		super(TABLE_NAME, true, true);
	}

	@Override
	public List<String> getPreInsertSQL(DbVendor vendor)
	{
		// Each branch adds exactly one statement. MySQL uses the drop foreign key form, Postgres
		// writes the names in lowercase, and every other vendor uses drop constraint.
		List<String> sqlCommands = new ArrayList<String>(1);
		switch(vendor)
		{
			case MYSQL:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop foreign key CONDITIONAL_CHANGE_FK04");
				break;
			case POSTGRES:
				sqlCommands.add("alter table sas_wf_conditional_change"
						+ " drop constraint conditional_change_fk04");
				break;
			default:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " drop constraint CONDITIONAL_CHANGE_FK04");
				break;
		}
		return sqlCommands;
	}

	@Override
	public List<String> getPostInsertSQL(DbVendor vendor)
	{
		// MySQL and MSSQL name REAL_ID as the referenced column. SAS, Postgres and the default
		// name only the table, so the reference resolves to that table's primary key.
		List<String> sqlCommands = new ArrayList<String>(1);
		switch(vendor)
		{
			case SAS:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint CONDITIONAL_CHANGE_FK04"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME);
				break;
			case MYSQL:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint CONDITIONAL_CHANGE_FK04"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME + " (" + COLUMN_NAME_REAL_ID + ")");
				break;
			case POSTGRES:
				sqlCommands.add("alter table sas_wf_conditional_change"
						+ " add constraint conditional_change_fk04"
						+ " foreign key (parent_id)"
						+ " references sas_wf_conditional_change");
				break;
			case MSSQL:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint CONDITIONAL_CHANGE_FK04"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME + "(REAL_ID)");
				break;
			default:
				sqlCommands.add("alter table " + TABLE_NAME
						+ " add constraint CONDITIONAL_CHANGE_FK04"
						+ " foreign key (PARENT_ID)"
						+ " references " + TABLE_NAME);
				break;
		}
		return sqlCommands;
	}
	
	/**
	 * Returns this object, so the same profile supplies both the pre-insert and post-insert lists.
	 */
	@Override
	public PrePostCommandsInterface getPrePostCommands()
	{
		return this;
	}

}
