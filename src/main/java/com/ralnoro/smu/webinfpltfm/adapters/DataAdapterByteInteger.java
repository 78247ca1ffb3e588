/*
 * Widens a Byte to an Integer and keeps the sign, so -128 stays -128. A null input gives null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterByteInteger implements DataAdapterInterface<Byte, Integer> {

  @Override
  public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Byte fromData) {
    Integer value = null;
    if (null != fromData) {
      value = fromData.intValue();
    }
    return value;
  }

}
