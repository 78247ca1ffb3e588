/*
 * Reads a Byte as a Boolean: 0 is false, and every other value is true, including negatives such
 * as -1. A null input stays null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterByteBoolean implements DataAdapterInterface<Byte, Boolean> {

  @Override
  public Boolean getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Byte fromData) {
    Boolean value = null;
    if (null != fromData) {
      value = (0==fromData.intValue() ? Boolean.FALSE : Boolean.TRUE);
    }
    return value;
  }

}
