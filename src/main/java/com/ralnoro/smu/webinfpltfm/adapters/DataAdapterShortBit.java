/*
 * Reads a Short as a Boolean for a bit column: any nonzero value, such as -1 or 2, is true, and
 * zero is false. A null input stays null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterShortBit implements DataAdapterInterface<Short, Boolean> {

  @Override
  public Boolean getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Short fromData) {
    Boolean value = null;
    if (null != fromData) {
      value = (0 != fromData.intValue());
    }
    return value;
  }

}
