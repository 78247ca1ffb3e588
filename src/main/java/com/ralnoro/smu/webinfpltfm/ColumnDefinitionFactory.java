package com.ralnoro.smu.webinfpltfm;

/**
 * Creates instances of the {@link ColumnDefinitionFactoryInterface} 
 * interface. 
 *
 */
public final class ColumnDefinitionFactory {

    /**
     * Private so the class is used only through its static factory method.
     */
    private ColumnDefinitionFactory() {
        super();
    }

    /**
     * Creates an instance of a {@link ColumnDefinitionFactoryInterface}
     * implementation.
     * 
     * @param dbMetaData Database meta data information.
     * @return The created implementation.
     */
    static ColumnDefinitionFactoryInterface newColumnDefinitionFactory(
            final DbMetaData dbMetaData) {
        // Each call returns a new DefaultColumnDefinitionFactory bound to the given metadata. The
        // method is package-private.
        return new DefaultColumnDefinitionFactory(dbMetaData);
    }
}
