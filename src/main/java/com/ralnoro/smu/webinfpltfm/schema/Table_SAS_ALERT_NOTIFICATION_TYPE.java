/*
 * Holds the SAS_ALERT_NOTIFICATION_TYPE table name constant; the class cannot be instantiated.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_ALERT_NOTIFICATION_TYPE {
	
	public final static String TABLE_NAME = "SAS_ALERT_NOTIFICATION_TYPE";
	
	private Table_SAS_ALERT_NOTIFICATION_TYPE()
	{}

}
