/**
 * Assigns the whole version 4.0 schema package to the sas.platform code set.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.codepolicy.CodeSet;
