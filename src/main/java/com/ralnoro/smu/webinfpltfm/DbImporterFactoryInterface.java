package com.ralnoro.smu.webinfpltfm;

/**
 * <p>
 * A {@code DbImporterFactoryInterface} provides methods to create and destroy
 * objects which implement the {@link DbImporterInterface} interface.
 * </p>
 */
public interface DbImporterFactoryInterface {

    /**
     * <p>
     * Creates a new database importer.
     * </p>
     * 
     * @param importProfile the DbProfile of the database into which the database
     * will be imported; cannot be {@code null}.
     * 
     * @return DbImporterInterface a DbImporterInterface to import databases.
     * 
     * @throws DbException if an error occurs creating the DbImporterInterface
     * or using the specified DbProfile.
     * 
     * @throws IllegalArgumentException if the specified DbProfile is {@code null}.
     */
    DbImporterInterface newDbImporter(ImportProfile importProfile) throws DbException;

    /**
     * <p>
     * Performs cleanup required to destroy the specified DbImporterInterface.
     * Note: this method does not close or destroy the database OR disconnect
     * from the database specified by the associated DbProfile.
     */
    void destroy();
}
