package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

/**
 * This is a place holder for different versions of the usage version in export files.
 */
public final class DbFileVersions {

	/**
	 * Prevent instantiation.
	 */
	private DbFileVersions() {
	}

	/**
	 * Version 1.0.0.
	 */
	public static final UsageVersion VERSION_1_0_0 = new UsageVersion(1, 0, 0);

	/**
	 * Version 2.0.0.
	 */
	public static final UsageVersion VERSION_2_0_0 = new UsageVersion(2, 0, 0);
}
