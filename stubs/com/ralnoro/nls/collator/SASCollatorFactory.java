/*
 * Stand-in for the maker's com.ralnoro.nls.collator.SASCollatorFactory, which can't be had.
 */
package com.ralnoro.nls.collator;

public final class SASCollatorFactory {

    private SASCollatorFactory() {
    }

    public static SASStringComparator createCollator() {
        return new SASStringComparator();
    }
}
