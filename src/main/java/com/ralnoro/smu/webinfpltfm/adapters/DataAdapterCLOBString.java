/*
 * Decodes CLOB content, held as a byte array, into a String using the platform default charset. A
 * null byte array gives a null String.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterCLOBString implements DataAdapterInterface<byte[], String> {

  @Override
  public String getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, byte[] fromData) {
    String value = null;
    if (null != fromData) {
      value = new String(fromData);
    }
    return value;
  }

}
