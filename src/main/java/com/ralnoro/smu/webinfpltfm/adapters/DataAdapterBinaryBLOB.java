package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Same pass-through as the BLOB-to-binary adapter. The caller gets the very same array, so later
 * changes to it show in the result.
 */
public class DataAdapterBinaryBLOB implements DataAdapterInterface<byte[], byte[]> {

  @Override
  public byte[] getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, byte[] fromData) {
    // Convert non null byte array to a BLOB byte array
    // Convert null byte array to an empty BLOB byte array
    return null == fromData ? new byte[0] : fromData;
  }

}
