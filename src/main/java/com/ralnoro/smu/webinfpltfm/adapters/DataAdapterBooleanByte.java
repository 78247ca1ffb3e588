/*
 * Turns a Boolean into a Byte flag: false gives 0 and true gives 1. A null input stays null, so an
 * unset value is not turned into false.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterBooleanByte implements DataAdapterInterface<Boolean, Byte> {

  private static final byte FALSE = 0x0;

  private static final byte TRUE = 0x1;

  @Override
  public Byte getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Boolean fromData) {
    Byte value = null;
    if (null != fromData) {
      value = (Boolean.FALSE.equals(fromData) ? FALSE : TRUE);
    }
    return value;
  }

}
