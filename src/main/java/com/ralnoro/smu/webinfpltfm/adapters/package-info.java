/**
 * Applies the CodeSet annotation, with the value shown, to this package.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.codepolicy.CodeSet;
