/*
 * Reads a BigDecimal as a Boolean through intValue, which drops the fraction first: 0.5 becomes 0
 * and so gives false, while 2.7 gives true. A null input stays null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

public class DataAdapterDecimalBoolean implements DataAdapterInterface<BigDecimal, Boolean> {

  public Boolean getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, BigDecimal fromData) {
    Boolean value = null;
    if (null != fromData) {
      value = (0==fromData.intValue() ? Boolean.FALSE : Boolean.TRUE);
    }
    return value;
  }

}
