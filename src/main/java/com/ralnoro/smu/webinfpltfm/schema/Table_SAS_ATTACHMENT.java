/*
 * Holds the SAS_ATTACHMENT table name and its ten column names as string constants, so SQL can
 * name them without repeating literals. Each value equals the part of the constant name after
 * COLUMN_NAME_.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_ATTACHMENT {
	
	public final static String TABLE_NAME = "SAS_ATTACHMENT";
	public final static String COLUMN_NAME_ATTACHMENT_ID = "ATTACHMENT_ID";
	public final static String COLUMN_NAME_ATTACHMENT_NM = "ATTACHMENT_NM";
	public final static String COLUMN_NAME_ATTACHMENT_DESC = "ATTACHMENT_DESC";
	public final static String COLUMN_NAME_ATTACHMENT_TYPE_CD = "ATTACHMENT_TYPE_CD";
	public final static String COLUMN_NAME_DOC_TYPE_CD = "DOC_TYPE_CD";
	public final static String COLUMN_NAME_OBJECT_ID = "OBJECT_ID";
	public final static String COLUMN_NAME_OBJECT_TYPE_ID = "OBJECT_TYPE_ID";
	public final static String COLUMN_NAME_ATTACHMENT_PATH = "ATTACHMENT_PATH";
	public final static String COLUMN_NAME_CREATOR_ID = "CREATOR_ID";
	public final static String COLUMN_NAME_CREATED_DTTM = "CREATED_DTTM";


	/**
	 * Private and empty, so the class serves only as a holder of constants.
	 */
	private Table_SAS_ATTACHMENT()
	{}

}
