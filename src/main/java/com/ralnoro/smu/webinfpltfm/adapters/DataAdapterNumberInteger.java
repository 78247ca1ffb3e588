/*
 * Narrows any Number to an Integer with intValue, which keeps only the low 32 bits, so a long of
 * 5000000000 becomes 705032704. A null input gives null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterNumberInteger implements DataAdapterInterface<Number, Integer> {
  
  public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Number fromData) {
    Integer value = null;
    if (null != fromData) {
      value = fromData.intValue();
    }
    return value;
  }

}
