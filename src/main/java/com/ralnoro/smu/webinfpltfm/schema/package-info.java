/**
 * Applies the CodeSet annotation with value sas.platform to this package.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.codepolicy.CodeSet;
