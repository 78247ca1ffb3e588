/*
 * Widens a Short to an Integer with no loss and keeps the sign, so -32768 stays -32768. A null
 * input returns null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterShortInteger implements DataAdapterInterface<Short, Integer> {

  @Override
  public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Short fromData) {
    Integer value = null;
    if (null != fromData) {
      value = fromData.intValue();
    }
    return value;
  }

}
