package com.ralnoro.smu.webinfpltfm;

/**
 * The ProductVersionInterface interface is an interface to get and set the product version.
 */

public interface ProductVersionInterface {
   /**
    * Gets the product version.
    *
    * @return The product version.
    */

   String getProductVersion();


   /**
    * Sets the product version.
    *
    * @param   productVersion
    *    The product version.
    */

   void setProductVersion( String productVersion);

}
