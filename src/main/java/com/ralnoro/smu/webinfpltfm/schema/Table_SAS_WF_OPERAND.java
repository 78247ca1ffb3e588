/*
 * Holds the SAS_WF_OPERAND table name and sixteen of its column names as string constants for
 * building SQL without literals. Each value equals the part of its constant name after
 * COLUMN_NAME_, and the class has no behavior.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_WF_OPERAND {
	
	public final static String TABLE_NAME = "SAS_WF_OPERAND";
	public final static String COLUMN_NAME_DATE_VALUE_DTTM = "DATE_VALUE_DTTM";
	public final static String COLUMN_NAME_DESCRIPTION_TXT = "DESCRIPTION_TXT";
	public final static String COLUMN_NAME_INDEX_VALUE_TXT = "INDEX_VALUE_TXT";
	public final static String COLUMN_NAME_IS_ROOT_FLG = "IS_ROOT_FLG";
	public final static String COLUMN_NAME_LABELED_ENTITY_ID = "LABELED_ENTITY_ID";
	public final static String COLUMN_NAME_LABEL_NM = "LABEL_NM";
	public final static String COLUMN_NAME_LARGE_VALUE_TXT = "LARGE_VALUE_TXT";
	public final static String COLUMN_NAME_NUMBER_VALUE_NO = "NUMBER_VALUE_NO";
	public final static String COLUMN_NAME_PROCESS_ID = "PROCESS_ID";
	public final static String COLUMN_NAME_RB_KEY_FOR_NAME_TXT = "RB_KEY_FOR_NAME_TXT";
	public final static String COLUMN_NAME_RB_KEY_FOR_DESC_TXT = "RB_KEY_FOR_DESC_TXT";
	public final static String COLUMN_NAME_REAL_ID = "REAL_ID";
	public final static String COLUMN_NAME_SCHEMA_TXT = "SCHEMA_TXT";
	public final static String COLUMN_NAME_SCOPE_FLG = "SCOPE_FLG";
	public final static String COLUMN_NAME_XML_VALUE_TXT = "XML_VALUE_TXT";
	public final static String COLUMN_NAME_WORKFLOW_OBJECT_ID = "WORKFLOW_OBJECT_ID";
	
	/**
	 * Private, so the class serves only as a holder of constants.
	 */
	private Table_SAS_WF_OPERAND()
	{}

}
