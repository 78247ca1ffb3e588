/*
 * Holds one column's metadata as a mutable, serializable bean: a caller fills it field by field
 * through the setters and reads the values back through matching getters, with no validation or
 * conversion in between. Apart from the version, which is fixed when the object is built, no field
 * depends on another, so the setters may be called in any order.
 */
package com.ralnoro.smu.webinfpltfm;

import java.io.Serializable;

/**
 * The definition of a database column/field. This information is stored 
 * in a map with the key <code>COLUMN_NAME</code> of type String mapped 
 * to instances of this class.
 * 
 * @see java.sql.DatabaseMetaData#getColumns(String, String, 
 * String, String)
 */
public class ColumnDefinition implements Serializable {

    /**
     * Serialized instances carry this value, so changing it makes streams written before the
     * change fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Final and assigned only in the private constructor, whose sole caller passes 1, so every
     * instance reports version 1.
     */
    private final Integer _version;

    /**
     * Until its setter runs, each int or short field reads as 0 and each String field reads as
     * null, so a getter cannot tell an unset value from a stored 0 or null.
     */
    private int _characterOctetLength;
    private String _columnDefault;
    private String _columnName;
    /**
     * Kept separately from the int _nullable; the two are set by different setters, and nothing
     * here keeps them consistent with each other.
     */
    private String _isNullable;
    private int _ordinalPosition;
    private String _remarks;
    private String _tableCatalog;
    private String _tableName;
    private String _tableSchema;
    private String _typeName;
    private int _dataType;
    private int _decimalDigits;
    private int _columnSize;
    private int _nullable;
    private int _radix;
    private String _scopeCatalog;
    private String _scopeSchema;
    private String _scopeTable;
    private short _sourceDataType;

    /**
     * Initializes a newly allocated object whose version is 1.
     */
    public ColumnDefinition() {
        // Routing through the private constructor keeps the version in a single assignment, which
        // lets the field stay final.
        this(Integer.valueOf(1));
    }

    private ColumnDefinition(final Integer version) {
        super();
        _version = version;
    }

    public Integer getVersion() {
        return _version;
    }

    /**
     * Stores the value as given, including negatives or 0; any range rules belong to the caller.
     */
    public void setCharacterOctetLength(
            final int characterOctetLength) {
        _characterOctetLength = characterOctetLength;
    }

    public int getCharacterOctetLength() {
        return _characterOctetLength;
    }

    public void setColumnDefault(final String columnDefault) {
        _columnDefault = columnDefault;
    }

    public String getColumnDefault() {
        return _columnDefault;
    }

    public void setColumnName(final String columnName) {
        _columnName = columnName;
    }

    public String getColumnName() {
        return _columnName;
    }

    public void setOrdinalPosition(final int ordinalPosition) {
        _ordinalPosition = ordinalPosition;
    }

    public int getOrdinalPosition() {
        return _ordinalPosition;
    }

    public void setTypeName(final String typeName) {
        _typeName = typeName;
    }

    public String getTypeName() {
        return _typeName;
    }

    public void setDataType(final int dataType) {
        _dataType = dataType;
    }

    public int getDataType() {
        return _dataType;
    }

    public void setDecimalDigits(final int decimalDigits) {
        _decimalDigits = decimalDigits;
    }

    public int getDecimalDigits() {
        return _decimalDigits;
    }

    public void setColumnSize(final int columnSize) {
        _columnSize = columnSize;
    }

    public int getColumnSize() {
        return _columnSize;
    }

    public void setRadix(final int radix) {
        _radix = radix;
    }

    public int getRadix() {
        return _radix;
    }

    public void setScopeCatalog(final String scopeCatalog) {
        _scopeCatalog = scopeCatalog;
    }

    public String getScopeCatalog() {
        return _scopeCatalog;
    }

    public void setScopeSchema(final String scopeSchema) {
        _scopeSchema = scopeSchema;
    }

    public String getScopeSchema() {
        return _scopeSchema;
    }

    public void setScopeTable(final String scopeTable) {
        _scopeTable = scopeTable;
    }

    public String getScopeTable() {
        return _scopeTable;
    }

    public void setSourceDataType(final short sourceDataType) {
        _sourceDataType = sourceDataType;
    }

    public short getSourceDataType() {
        return _sourceDataType;
    }

    public void setTableCatalog(final String tableCatalog) {
        _tableCatalog = tableCatalog;
    }

    public String getTableCatalog() {
        return _tableCatalog;
    }

    public void setTableName(final String tableName) {
        _tableName = tableName;
    }

    public String getTableName() {
        return _tableName;
    }

    public void setTableSchema(final String schema) {
        _tableSchema = schema;
    }

    public String getTableSchema() {
        return _tableSchema;
    }

    public void setNullable(final int nullable) {
        _nullable = nullable;
    }

    public int getNullable() {
        return _nullable;
    }

    public void setRemarks(final String remark) {
        _remarks = remark;
    }

    /**
     * Pairs with setRemarks and returns exactly the String stored there, or null if it was never
     * set.
     */
    public String getRemark() {
        return _remarks;
    }

    public void setIsNullable(final String isNullable) {
        _isNullable = isNullable;
    }

    public String getIsNullable() {
        return _isNullable;
    }

    @Override
    public String toString() {

        // The prefix from Object.toString adds the class name and hash code, so two instances with
        // equal fields still print differently. String concatenation renders unset String fields
        // as "null". Each label is the result-set column name for the field after it, so a table
        // column ORDERS.ID of type INTEGER starts as
        // [TABLE_NAME=ORDERS][COLUMN_NAME=ID][TYPE_NAME=INTEGER].
        return super.toString() + "[TABLE_NAME=" + _tableName + "][COLUMN_NAME="
                + _columnName + "][TYPE_NAME=" + _typeName + "][DATA_TYPE="
                + _dataType + "][COLUMN_SIZE=" + _columnSize
                + "][CHAR_OCTET_LENGTH=" + _characterOctetLength + "][COLUMN_DEF="
                + _columnDefault
                + "][DECIMAL_DIGITS="
                + _decimalDigits
                + "][IS_NULLABLE="
                + _isNullable
                + "][NUM_PREC_RADIX="
                + _radix
                + "][NULLABLE=" + _nullable + "][NUM_PREC_RADIX="
                + _radix + "][REMARKS=" + _remarks + "][TABLE_CAT="
                + _tableCatalog + "][TABLE_SCHEM=" + _tableSchema
                + "][SCOPE_CATLOG=" + _scopeCatalog + "][SCOPE_SCHEMA="
                + _scopeSchema + "][SCOPE_TABLE=" + _scopeTable
                + "][SOURCE_DATA_TYPE=" + _sourceDataType + ']';
    }
}
