/*
 * Converts any Number to a Long through longValue, so integer types keep their value and any
 * fraction is dropped. A null input stays null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterNumberLong implements DataAdapterInterface<Number, Long> {

  @Override
  public Long getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Number fromData) {
    Long value = null;
    if (null != fromData) {
      value = fromData.longValue();
    }
    return value;
  }

}
