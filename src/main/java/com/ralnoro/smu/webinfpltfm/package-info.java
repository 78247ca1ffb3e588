/**
 * Annotates the whole package with CodeSet, using the value "sas.platform".
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.codepolicy.CodeSet;
