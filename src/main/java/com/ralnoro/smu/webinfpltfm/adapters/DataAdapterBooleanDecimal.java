/*
 * Turns a Boolean into a BigDecimal of 0 or 1 with scale zero. A null input gives null rather than
 * zero, so a missing value passes through.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

public class DataAdapterBooleanDecimal implements DataAdapterInterface<Boolean, BigDecimal> {

  public BigDecimal getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Boolean fromData) {
    BigDecimal value = null;
    if (null != fromData) {
      value = BigDecimal.valueOf(Boolean.FALSE.equals(fromData) ? 0 : 1);
    }
    return value;
  }
  
}
