package com.ralnoro.smu.webinfpltfm;

import java.io.File;

/**
 * <p>
 * A {@code DbImporterInterface} provides methods and for importing the data and
 * tables in a {@link DatabaseArchiveInterface} into the database specified by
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
     * {@link DatabaseArchiveInterface}.
     * </p>
     * 
     * @param archiveDirectory a File which represents the directory where the
     * database and table meta data archive is located; cannot be {@code null}.
     * 
     * @return ImportSummary a ImportSummary which summarizes the import.
     * 
     * @throws DbException if an error occurs importing the database.
     * 
     * @throws IllegalArgumentException if the specified archiveDirectory is
     * {@code null}.
     */
    ImportSummary importDatabase(File archiveDirectory) throws DbException;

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
