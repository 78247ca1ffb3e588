/*
 * Maps a Boolean to a Short of 0 or 1 and passes null through. The two constants are declared
 * short so that the conditional boxes straight to Short.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterBooleanShort implements DataAdapterInterface<Boolean, Short> {

  private static final short FALSE = 0x0;

  private static final short TRUE = 0x1;
  
  @Override
  public Short getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Boolean fromData) {
    Short value = null;
    if (null != fromData) {
      value = (Boolean.FALSE.equals(fromData) ? FALSE : TRUE);
    }
    return value;
  }

}
