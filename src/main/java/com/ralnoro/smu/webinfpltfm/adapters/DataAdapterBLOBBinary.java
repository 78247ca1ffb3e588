package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * A binary column never gets null: a null source becomes an empty array. A non-null source array
 * is returned as-is, not copied.
 */
public class DataAdapterBLOBBinary implements DataAdapterInterface<byte[], byte[]> {
  
  @Override
  public byte[] getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, byte[] fromData) {
    // Convert null data to zero length binary byte array
    return (null == fromData ? new byte[0] : fromData);
  }

}
