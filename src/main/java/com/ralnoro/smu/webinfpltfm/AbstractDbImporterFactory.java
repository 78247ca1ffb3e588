package com.ralnoro.smu.webinfpltfm;

/**
 * Abstract implementation of a factory that is used to instantiate {@link DbImporterInterface}
 * objects.
 */
public abstract class AbstractDbImporterFactory
   implements DbImporterFactoryInterface {


   /**
    * Constructor.
    */
   protected AbstractDbImporterFactory() {
      super();
   }

   /*
    * (non-Javadoc)
    * @see
    * com.ralnoro.smu.webinfpltfm.DbImporterFactoryInterface#newDbImporter(com.ralnoro.smu.webinfpltfm.ImportProfile
    * )
    */
   abstract public DbImporterInterface newDbImporter(ImportProfile importProfile) throws DbException;

   /**
    * This factory holds no resources, so there is nothing to release; subclasses that hold
    * resources override this method.
    */
   public void destroy() {
   }
}
