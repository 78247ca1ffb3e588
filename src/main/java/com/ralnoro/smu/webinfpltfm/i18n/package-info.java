/**
 * Applies the CodeSet annotation with value "sas.platform" to this package.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.i18n;

import com.ralnoro.codepolicy.CodeSet;
