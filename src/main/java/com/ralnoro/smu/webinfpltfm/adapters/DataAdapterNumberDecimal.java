/*
 * Builds a scale-zero BigDecimal from the Number's long value, so a BIGINT keeps all 64 bits while
 * a fraction such as 3.7 becomes 3. A null input stays null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

public class DataAdapterNumberDecimal implements DataAdapterInterface<Number, BigDecimal> {

  public BigDecimal getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, Number fromData) {
    BigDecimal value = null;
    if (null != fromData) {
      value = BigDecimal.valueOf(fromData.longValue());
    }
    return value;
  }

 
  
}
