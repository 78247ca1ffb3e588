/*
 * Picks the converter that turns a value from one column type into the form needed by another,
 * keyed by the two java.sql.Types codes. newDataAdapter switches on the destination type and
 * passes the source type to a helper for that destination. Each helper returns null when it has no
 * converter for that source. getDefaultDataAdapters runs this lookup over the fixed pair list and
 * stores each result under getTypeToTypeMapKey, so callers must build their lookup keys with that
 * same method. The vendor given to the constructor only changes which converter a BIGINT source
 * gets for an integer destination.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbVendor;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class DataAdapterFactory {
  
  // from/to java.sql.Types pairs that get an adapter by default
  private static final int[][] DEFAULT_CONVERSION_TYPES = { { Types.BIGINT, Types.BIGINT }, { Types.BIGINT, Types.DECIMAL}, 
      { Types.BIGINT, Types.INTEGER}, { Types.BIT, Types.BOOLEAN},  
      { Types.BIT, Types.DECIMAL}, { Types.BIT, Types.INTEGER}, { Types.BIT, Types.SMALLINT},{ Types.BIT, Types.TINYINT}, {Types.BOOLEAN, Types.BIT},
      {Types.BOOLEAN, Types.INTEGER}, {Types.BOOLEAN, Types.TINYINT}, {Types.BOOLEAN, Types.SMALLINT}, {Types.INTEGER, Types.BOOLEAN}, {Types.CLOB, Types.LONGVARCHAR},
      {Types.LONGVARCHAR, Types.CLOB}, {Types.CLOB, Types.VARCHAR}, { Types.SMALLINT, Types.BOOLEAN }, { Types.INTEGER, Types.BIGINT}, 
      { Types.INTEGER, Types.BIT }, {Types.SMALLINT, Types.BIT}, { Types.TINYINT, Types.BIT}, {Types.TINYINT, Types.BOOLEAN},
      { Types.DECIMAL, Types.BIGINT}, { Types.DECIMAL, Types.BIT},{ Types.DECIMAL, Types.BOOLEAN},{ Types.BOOLEAN, Types.DECIMAL}, { Types.VARCHAR, Types.CLOB},
      { Types.BINARY, Types.BLOB}, { Types.BLOB, Types.BINARY }, {Types.DATE, Types.TIMESTAMP}}; 
  
  /**
   * May be null; getBIGINTAdapter then treats it like any vendor other than POSTGRES.
   */
  private final DbVendor _dbVendor;

  public DataAdapterFactory(DbVendor dbVendor) {
    super();
    _dbVendor = dbVendor;
  }

  /**
   * Builds a new map on each call. A pair for which newDataAdapter yields null gets no entry, so a
   * lookup for that key finds nothing.
   */
  public Map<String, DataAdapterInterface> getDefaultDataAdapters() {
    Map<String, DataAdapterInterface> dataAdaptorMap = new HashMap<String, DataAdapterInterface>();
    for (int[] fromToTypes : DEFAULT_CONVERSION_TYPES) {
      DataAdapterInterface dataAdapter = newDataAdapter(fromToTypes[0], fromToTypes[1]);
      if (null != dataAdapter) {
        dataAdaptorMap.put(getTypeToTypeMapKey(fromToTypes[0], fromToTypes[1]), dataAdapter);
      }
    }
    return dataAdaptorMap;
  }

  /**
   * Because the left operand is already a String, the ':' is appended as a character and not added
   * as a number, so INTEGER to BIGINT gives "4:-5".
   */
  public String getTypeToTypeMapKey(int fromJavaSqlType, int toJavaSqlType) {
    return Integer.toString(fromJavaSqlType) + ':' + Integer.toString(toJavaSqlType);
  }

  /**
   * Returns null when either definition is null; otherwise the lookup uses only the two data
   * types.
   */
  public DataAdapterInterface newDataAdapter(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition) {
    DataAdapterInterface dataAdapter = null;
    if (null != fromColumnDefinition && null != toColumnDefinition) {
      dataAdapter = newDataAdapter(fromColumnDefinition.getDataType(), toColumnDefinition.getDataType());
    }
    return dataAdapter;
  }

  public DataAdapterInterface newDataAdapter(int fromDataType, int toDataType) {
    DataAdapterInterface dataAdapter = null;
    // BIGINT to BIGINT still gets an adapter so the value is set as a Long on every database vendor
    if (fromDataType != toDataType || Types.BIGINT == toDataType) {
      // Dispatch is by destination type first, then the helper picks by source type. For example,
      // SMALLINT to BOOLEAN reaches getBooleanAdapter, which returns DataAdapterNumberBoolean.
      switch (toDataType) {
      case Types.BIGINT:
        // a BIGINT or DECIMAL value keeps all of its 64 bits in a BIGINT column
        dataAdapter = (Types.BIGINT == fromDataType || Types.DECIMAL == fromDataType) ? new DataAdapterNumberLong()
            : getIntegerAdapter(fromDataType);
        break;
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        dataAdapter = getIntegerAdapter(fromDataType);
        break;
      case Types.BINARY:
        dataAdapter = getBinaryAdapter(fromDataType);
        break;
      case Types.BIT:
      case Types.BOOLEAN:
        dataAdapter = getBooleanAdapter(fromDataType);
        break;
      case Types.BLOB:
        dataAdapter = getBLOBAdapter(fromDataType);
        break;
      case Types.VARCHAR:
        dataAdapter = getStringAdapter(fromDataType);
        break;
      case Types.CLOB:
        dataAdapter = getByteArrayAdapter(fromDataType);
        break;
      case Types.DECIMAL:
        dataAdapter = getBigDecimalAdapter(fromDataType);
        break;
      case Types.LONGVARCHAR:
        dataAdapter = getStringAdapter(fromDataType);
        break;
      case Types.TIMESTAMP:
        dataAdapter = getTimestampAdapter(fromDataType);
        break;
      default:
        break;
      }
    }
    return dataAdapter;
  }
  
  /**
   * Only a BLOB source has a converter here; any other source yields null.
   */
  public DataAdapterInterface getBinaryAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.BLOB:
      dataAdapter = new DataAdapterBLOBBinary();
      break;
    }
    return dataAdapter;
  }
  
  /**
   * Only a BINARY source has a converter here; any other source yields null.
   */
  public DataAdapterInterface getBLOBAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.BINARY:
      dataAdapter = new DataAdapterBinaryBLOB();
      break;
    }
    return dataAdapter;
  }

  /**
   * TINYINT, SMALLINT and INTEGER sources share one adapter that accepts any Number, while a
   * DECIMAL source gets its own adapter.
   */
  public DataAdapterInterface getBooleanAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
      dataAdapter = new DataAdapterNumberBoolean();
      break;
    case Types.DECIMAL:
      dataAdapter = new DataAdapterDecimalBoolean();
    }
    return dataAdapter;
  }

  /**
   * BIT and BOOLEAN sources become 0 or 1. A BIGINT source is converted through its long value.
   */
  public DataAdapterInterface getBigDecimalAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.BIT:
    case Types.BOOLEAN:
      dataAdapter = new DataAdapterBooleanDecimal();
      break;
    case Types.BIGINT:
      dataAdapter = new DataAdapterNumberDecimal();
    }
    return dataAdapter;
  }

  /**
   * Serves TINYINT, SMALLINT and INTEGER destinations, and also BIGINT destinations whose source
   * is neither BIGINT nor DECIMAL. A BIGINT source is passed on to the vendor-dependent choice.
   */
  public DataAdapterInterface getIntegerAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.BIT:
    case Types.BOOLEAN:
      dataAdapter = new DataAdapterBooleanInteger();
      break;
    case Types.TINYINT:
      dataAdapter = new DataAdapterByteInteger();
      break;
    case Types.BIGINT:
      dataAdapter = getBIGINTAdapter();
      break;
    case Types.SMALLINT:
      dataAdapter = new DataAdapterShortInteger();
      break;
    case Types.DECIMAL:
      dataAdapter = new DataAdapterDecimalInteger();
      break;
    }
    return dataAdapter;
  }

  /**
   * On POSTGRES the value stays a Long. With any other vendor, or with no vendor, it is narrowed
   * to an Integer, so values beyond the int range wrap.
   */
  private DataAdapterInterface getBIGINTAdapter() {
    DataAdapterInterface dataAdapter = null;
    if (null == _dbVendor) {
      dataAdapter = new DataAdapterNumberInteger();
    } else {
      switch (_dbVendor) {
      case POSTGRES:
        dataAdapter = new DataAdapterNumberLong();
        break;
      default:
        dataAdapter = new DataAdapterNumberInteger();
      }
    }
    return dataAdapter;
  }

  /**
   * Serves VARCHAR and LONGVARCHAR destinations; only a CLOB source gets a converter.
   */
  public DataAdapterInterface getStringAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.CLOB:
      dataAdapter = new DataAdapterCLOBString();
      break;
    }
    return dataAdapter;
  }

  /**
   * Only a DATE source gets a converter to a timestamp.
   */
  public DataAdapterInterface getTimestampAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.DATE:
      dataAdapter = new DataAdapterDateTimestamp();
      break;
    }
    return dataAdapter;
  }
  
  /**
   * Used for a CLOB destination: VARCHAR and LONGVARCHAR strings are encoded into bytes.
   */
  public DataAdapterInterface getByteArrayAdapter(int fromDataType) {
    DataAdapterInterface dataAdapter = null;
    switch (fromDataType) {
    case Types.LONGVARCHAR:
    case Types.VARCHAR:
      dataAdapter = new DataAdapterStringCLOB();
      break;
    }
    return dataAdapter;
  }
}
