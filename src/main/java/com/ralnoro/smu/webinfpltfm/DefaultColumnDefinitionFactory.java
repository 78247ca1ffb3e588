/*
 * Builds a ColumnDefinition from the current row of a column-description ResultSet by copying each
 * standard column, looked up by its label, into the matching setter. Each field has its own
 * private read method. That method catches any SQLException, logs it at trace level with the table
 * and column names, and returns it, so one unreadable column does not stop the others from being
 * read. The four scope-related columns are read only when the DbMetaData given at construction
 * reports scope support; with null metadata they are skipped. The caller positions the ResultSet
 * on a row before each call; nothing here moves the cursor.
 */
package com.ralnoro.smu.webinfpltfm;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The only state is the metadata fixed at construction, and it is used only to decide whether the
 * scope columns are read.
 */
class DefaultColumnDefinitionFactory implements ColumnDefinitionFactoryInterface {

    /**
     * Labels of the columns read by name from the ResultSet. If the driver does not return one of
     * these labels, only that column's read fails and is logged; the rest of the definition is
     * still filled in.
     */
    private static final String COLUMN_NAME_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
    private static final String COLUMN_NAME_COLUMN_DEF = "COLUMN_DEF";
    private static final String COLUMN_NAME_COLUMN_NAME = "COLUMN_NAME";
    private static final String COLUMN_NAME_COLUMN_SIZE = "COLUMN_SIZE";
    private static final String COLUMN_NAME_REMARKS = "REMARKS";
    private static final String COLUMN_NAME_TABLE_CAT = "TABLE_CAT";
    private static final String COLUMN_NAME_TABLE_NAME = "TABLE_NAME";
    private static final String COLUMN_NAME_TABLE_SCHEM = "TABLE_SCHEM";
    private static final String COLUMN_NAME_TYPE_NAME = "TYPE_NAME";
    private static final String COLUMN_NAME_NUM_PREC_RADIX = "NUM_PREC_RADIX";
    private static final String COLUMN_NAME_ORDINAL_POSITION = "ORDINAL_POSITION";
    private static final String COLUMN_NAME_NULLABLE = "NULLABLE";
    private static final String COLUMN_NAME_IS_NULLABLE = "IS_NULLABLE";
    private static final String COLUMN_NAME_DECIMAL_DIGITS = "DECIMAL_DIGITS";
    private static final String COLUMN_NAME_DATA_TYPE = "DATA_TYPE";
    /**
     * These four labels are read only when scope support is reported. SAS has scope support off in
     * its vendor entry, so they are never read for it.
     */
    private static final String COLUMN_NAME_SCOPE_TABLE = "SCOPE_TABLE";
    private static final String COLUMN_NAME_SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";
    private static final String COLUMN_NAME_SCOPE_CATALOG = "SCOPE_CATALOG";
    private static final String COLUMN_NAME_SCOPE_SCHEMA = "SCOPE_SCHEMA";

    /**
     * May be null; null counts as no scope support.
     */
    private final DbMetaData _dbMetaData;

    /**
     * <p>
     * Constructs an instance of
     * {@code DefaultColumnDefinitionFactory}.
     * </p>
     * 
     * @param dbMetaData the DbMetaData; may be {@code null}.
     */
    DefaultColumnDefinitionFactory(DbMetaData dbMetaData) {
        _dbMetaData = dbMetaData;
    }

    /**
     * Reads every non-scope field in a fixed order, then the scope fields if they are supported.
     * tableName is used only in trace messages, never to select data, so a wrong or null name
     * changes only the log text.
     */
    public ColumnDefinition newColumnDefinition(String tableName, ResultSet columnsResultSet)
            throws DbException {
        // Without this check, a null ResultSet would throw a NullPointerException on the first
        // getter, and the read helpers would not catch it because they only catch SQLException.
        if (null == columnsResultSet) {
            throw new IllegalArgumentException(
                    "A ResultSet which contains column definitions must be specified.");
        }

        ColumnDefinition columnDefinition = new ColumnDefinition();

        // No read depends on another, so this order only decides the order of any trace messages.
        this.readCharOctetLength(tableName, columnDefinition, columnsResultSet);
        this.readColumnDef(tableName, columnDefinition, columnsResultSet);
        this.readColumnName(tableName, columnDefinition, columnsResultSet);
        this.readColumnSize(tableName, columnDefinition, columnsResultSet);
        this.readDataType(tableName, columnDefinition, columnsResultSet);
        this.readDecimalDigits(tableName, columnDefinition, columnsResultSet);
        this.readIsNullable(tableName, columnDefinition, columnsResultSet);
        this.readNullable(tableName, columnDefinition, columnsResultSet);
        this.readOrdinalPosition(tableName, columnDefinition, columnsResultSet);
        this.readNumPrecRadix(tableName, columnDefinition, columnsResultSet);
        this.readRemarks(tableName, columnDefinition, columnsResultSet);
        this.readTableCat(tableName, columnDefinition, columnsResultSet);
        this.readTableName(tableName, columnDefinition, columnsResultSet);
        this.readTableSchem(tableName, columnDefinition, columnsResultSet);
        this.readTypeName(tableName, columnDefinition, columnsResultSet);

        // Example: metadata built for MYSQL reports true, so the four scope fields are read. For
        // SAS, or for null metadata, it reports false, and those fields keep whatever the new
        // ColumnDefinition holds.
        boolean hasScopeSupport = this.hasScopeSupport();

        if (hasScopeSupport) {
            this.readScopeCatalog(tableName, columnDefinition, columnsResultSet);
            this.readScopeSchema(tableName, columnDefinition, columnsResultSet);
            this.readScopeTable(tableName, columnDefinition, columnsResultSet);
            this.readSourceDataType(tableName, columnDefinition, columnsResultSet);
        }
        return columnDefinition;
    }

    /**
     * Every read helper follows the same pattern. It fetches one labelled column and passes the
     * value to one setter. On success it returns null; on SQLException it logs and returns the
     * exception instead of throwing it.
     */
    private SQLException readScopeCatalog(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setScopeCatalog(columnsResultSet.getString(COLUMN_NAME_SCOPE_CATALOG));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_SCOPE_CATALOG, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readScopeSchema(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setScopeSchema(columnsResultSet.getString(COLUMN_NAME_SCOPE_SCHEMA));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_SCOPE_SCHEMA, e);
            exception = e;
        }
        return exception;
    }

    /**
     * getShort returns 0 when SOURCE_DATA_TYPE is SQL NULL, so a column with no source type is
     * stored as 0, not null.
     */
    private SQLException readSourceDataType(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition
                    .setSourceDataType(columnsResultSet.getShort(COLUMN_NAME_SOURCE_DATA_TYPE));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_SOURCE_DATA_TYPE, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readScopeTable(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setScopeTable(columnsResultSet.getString(COLUMN_NAME_SCOPE_TABLE));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_SCOPE_TABLE, e);
            exception = e;
        }
        return exception;
    }

    /**
     * getInt returns 0 when CHAR_OCTET_LENGTH is SQL NULL, so a column that reports no octet
     * length gets 0.
     */
    private SQLException readCharOctetLength(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setCharacterOctetLength(columnsResultSet
                    .getInt(COLUMN_NAME_CHAR_OCTET_LENGTH));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_CHAR_OCTET_LENGTH, e);
            exception = e;
        }
        return exception;
    }

    /**
     * The default is read as a String, so a column with no default passes null to the setter.
     */
    private SQLException readColumnDef(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setColumnDefault(columnsResultSet.getString(COLUMN_NAME_COLUMN_DEF));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_COLUMN_DEF, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readColumnName(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setColumnName(columnsResultSet.getString(COLUMN_NAME_COLUMN_NAME));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_COLUMN_NAME, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readColumnSize(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setColumnSize(columnsResultSet.getInt(COLUMN_NAME_COLUMN_SIZE));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_COLUMN_SIZE, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readDataType(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setDataType(columnsResultSet.getInt(COLUMN_NAME_DATA_TYPE));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_DATA_TYPE, e);
            exception = e;
        }
        return exception;
    }

    /**
     * A SQL NULL DECIMAL_DIGITS comes back from getInt as 0, so "no digits" and "zero digits" look
     * the same afterwards.
     */
    private SQLException readDecimalDigits(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setDecimalDigits(columnsResultSet.getInt(COLUMN_NAME_DECIMAL_DIGITS));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_DECIMAL_DIGITS, e);
            exception = e;
        }
        return exception;
    }

    /**
     * IS_NULLABLE is kept as the driver's text, while NULLABLE is read separately as an int code;
     * both are stored and neither is derived from the other.
     */
    private SQLException readIsNullable(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setIsNullable(columnsResultSet.getString(COLUMN_NAME_IS_NULLABLE));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_IS_NULLABLE, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readNullable(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setNullable(columnsResultSet.getInt(COLUMN_NAME_NULLABLE));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_NULLABLE, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readOrdinalPosition(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition
                    .setOrdinalPosition(columnsResultSet.getInt(COLUMN_NAME_ORDINAL_POSITION));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_ORDINAL_POSITION, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readNumPrecRadix(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setRadix(columnsResultSet.getInt(COLUMN_NAME_NUM_PREC_RADIX));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_NUM_PREC_RADIX, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readRemarks(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setRemarks(columnsResultSet.getString(COLUMN_NAME_REMARKS));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_REMARKS, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readTableCat(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setTableCatalog(columnsResultSet.getString(COLUMN_NAME_TABLE_CAT));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_TABLE_CAT, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readTableName(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setTableName(columnsResultSet.getString(COLUMN_NAME_TABLE_NAME));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_TABLE_NAME, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readTableSchem(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setTableSchema(columnsResultSet.getString(COLUMN_NAME_TABLE_SCHEM));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_TABLE_SCHEM, e);
            exception = e;
        }
        return exception;
    }

    private SQLException readTypeName(String tableName, ColumnDefinition columnDefinition,
            ResultSet columnsResultSet) {
        SQLException exception = null;

        try {
            columnDefinition.setTypeName(columnsResultSet.getString(COLUMN_NAME_TYPE_NAME));
        } catch (SQLException e) {
            this.unableToReadColumn(tableName, COLUMN_NAME_TYPE_NAME, e);
            exception = e;
        }
        return exception;
    }

    /**
     * The logger is fetched on each failure. The trace check skips building the message when trace
     * logging is off, and the caught exception is attached to the log entry so its stack trace is
     * kept.
     */
    private void unableToReadColumn(String tableName, String columnName, Exception exception) {
        Logger logger = Logger.getLogger(DefaultColumnDefinitionFactory.class);
        if (logger.isTraceEnabled()) {
            logger.trace("Unable to read the value of the " + tableName + " database table's "
                    + columnName + " column.", exception);
        }
    }

    /**
     * Null-safe, so a factory built without metadata treats every database as lacking scope
     * support.
     */
    private boolean hasScopeSupport() {
        return ((null != _dbMetaData) && (_dbMetaData.hasScopeSupport()));
    }
}
