/*
 * Maps a Boolean to an Integer, false to 0 and true to 1. A null input is returned as null, with
 * no default chosen.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterBooleanInteger implements DataAdapterInterface<Boolean, Integer> {

  @Override
  public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Boolean fromData) {
    Integer value = null;
    if (null != fromData) {
      value = (Boolean.FALSE.equals(fromData) ? 0 : 1);
    }
    return value;
  }

}
