/*
 * Stand-in for the maker's com.ralnoro.util.UsageVersion, which can't be had: a
 * major.minor.maintenance version that compares by its numbers. It is serialized
 * into every exported archive.
 */
package com.ralnoro.util;

import java.io.Serializable;

public class UsageVersion implements Comparable<UsageVersion>, Serializable {

    private static final long serialVersionUID = 1L;

    private final int _major;
    private final int _minor;
    private final int _maintenance;

    public UsageVersion(int major, int minor, int maintenance) {
        _major = major;
        _minor = minor;
        _maintenance = maintenance;
    }

    public UsageVersion(int major, int minor) {
        this(major, minor, 0);
    }

    public int compareTo(UsageVersion other) {
        int result = Integer.compare(_major, other._major);
        if (0 == result) {
            result = Integer.compare(_minor, other._minor);
        }
        if (0 == result) {
            result = Integer.compare(_maintenance, other._maintenance);
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UsageVersion && 0 == compareTo((UsageVersion) other);
    }

    @Override
    public int hashCode() {
        return (_major * 31 + _minor) * 31 + _maintenance;
    }

    @Override
    public String toString() {
        return _major + "." + _minor + "." + _maintenance;
    }
}
