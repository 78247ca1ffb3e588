package com.ralnoro.smu.webinfpltfm;

import java.io.File;

/**
 * <p>
 * A {@code DbImporterInterface} provides methods and for importing the data and
 * tables in a database file into the database specified by
 * the associated {@link ImportProfile}.
 * </p>
 */
public interface DbImporterInterface {

    /**
     * <p>
     * Sets the {@link ImportProfile}.
     * </p>
     * 
     * @param importProfile a ImportProfile which defines the database which is
     * import into; cannot be {@code null}.
     * 
     * @throws DbException if an error occurs using the specified ImportProfile.
     * 
     * @throws IllegalArgumentException if the specified ImportProfile is {@code null}.
     */
    void setImportProfile(ImportProfile importProfile) throws DbException;

    /**
     * <p>
     * Returns the {@link ImportProfile} associated with this DbImporterInterface.
     * </p>
     * 
     * @return ImportProfile the ImportProfile of the database to import into.
     */
    ImportProfile getImportProfile();

    /**
     * <p>
     * Imports the zipped database and data from the specified
     * database file.
     * </p>
     * 
     * @param databaseFile a File which represents the ZIP file that holds the
     * database and table meta data archive; cannot be {@code null}.
     * 
     * @return ImportSummary a ImportSummary which summarizes the import.
     * 
     * @throws DbException if an error occurs importing the database.
     * 
     * @throws IllegalArgumentException if the specified databaseFile is
     * {@code null}.
     */
    ImportSummary importDatabase(File databaseFile) throws DbException;

    /**
     * <p>
     * Performs cleanup required to destroy the specified
     * DbImporterInterface. Note: this method does not close or destroy the
     * database OR disconnect from the database specified by the associated
     * {@link ImportProfile}.
     * </p>
     */
    void destroy();
}
