/*
 * Encodes a String into bytes with the platform default charset to be stored as CLOB content. A
 * null String gives null, not an empty array.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterStringCLOB implements DataAdapterInterface<String, byte[]> {

  @Override
  public byte[] getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, String fromData) {
    byte[] value = null;
    if (null != fromData) {
      value = fromData.getBytes();
    }
    return value;
  }

}
