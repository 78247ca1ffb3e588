package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.util.UsageVersion;

/**
 * This immutable class contains the workflow version for each version of the workflow platform
 * database schema.
 * 
 **/
public final class WIPDbSchemaVersions
{

    /**
     * Holds constants only, so it cannot be instantiated. The factories compare against these with
     * compareTo, where 0 means the versions are equal.
     */
    private WIPDbSchemaVersions()
    {
    }

    /** The workflow schema version 1.0.0. **/
    public static final UsageVersion VERSION_1_0_0 = new UsageVersion(1, 0, 0);

    /** The workflow schema version 2.0.0. **/
    public static final UsageVersion VERSION_2_0_0 = new UsageVersion(2, 0, 0);

    /** The workflow schema version 3.0.0. **/
    public static final UsageVersion VERSION_3_0_0 = new UsageVersion(3, 0, 0);

    /** The workflow schema version 4.0.0. **/
    public static final UsageVersion VERSION_4_0_0 = new UsageVersion(4, 0, 0);
    
    /** The workflow schema version 5.0.0. **/
    public static final UsageVersion VERSION_5_0_0 = new UsageVersion(5, 0, 0);

}
