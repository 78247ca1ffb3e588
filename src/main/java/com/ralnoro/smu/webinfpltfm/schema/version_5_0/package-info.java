/**
 * Tags this package with the sas.platform code set through the package-level CodeSet annotation.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_5_0;

import com.ralnoro.codepolicy.CodeSet;
