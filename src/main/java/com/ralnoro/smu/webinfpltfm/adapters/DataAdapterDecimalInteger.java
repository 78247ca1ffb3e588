/*
 * Narrows a BigDecimal to an Integer with intValue, which drops the fraction (12.9 gives 12) and
 * keeps only the low 32 bits. A null input stays null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

public class DataAdapterDecimalInteger implements DataAdapterInterface<BigDecimal, Integer> {

  public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, BigDecimal fromData) {
    Integer value = null;
    if (null != fromData) {
      value = fromData.intValue();
    }
    return value;
  }

}
