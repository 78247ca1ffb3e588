/*
 * Converts a java.util.Date into a java.sql.Timestamp that holds the same epoch milliseconds, so
 * no precision below a millisecond is added. A null input gives null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.sql.Timestamp;
import java.util.Date;

public class DataAdapterDateTimestamp implements DataAdapterInterface<java.util.Date, java.sql.Timestamp> {
  
  public Timestamp getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Date fromData) {
    Timestamp value = null;
    if (null != fromData) {
      value = new Timestamp(fromData.getTime());
    }
    return value;
  }

}
