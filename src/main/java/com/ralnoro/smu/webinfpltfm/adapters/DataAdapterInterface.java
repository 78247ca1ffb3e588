package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * F is the source value type and T the type produced for the destination column. Adapters here
 * return null for null input, except the BLOB/binary ones, which return an empty array.
 */
public interface DataAdapterInterface<F,T> {
  
  /**
   * Converts data from the from data type to the to data type.
   * @param fromColumnDefinition The source column definition.
   * @param toColumnDefinition The destination column definition.
   * @param fromData The source data to be converted.
   * @return The converted data.
   */
  public T getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, F fromData);

}
