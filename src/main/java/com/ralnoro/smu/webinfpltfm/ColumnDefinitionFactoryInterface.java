package com.ralnoro.smu.webinfpltfm;

import java.sql.ResultSet;

/**
 * An interface to provide means for instances of 
 * {@link ColumnDefinition} to be created.
 *
 */
public interface ColumnDefinitionFactoryInterface {

    /**
     * Creates a {@link ColumnDefinition} instance for the 
     * given table and result set.
     * 
     * @param tableName The table's name.
     * @param resultSet The result set containing the column's definition.
     * @return The created definition.
     * @throws DbException Thrown if a data reading or other 
     * database error occurs.
     */
    ColumnDefinition newColumnDefinition(String tableName, ResultSet resultSet)
            throws DbException;
}
