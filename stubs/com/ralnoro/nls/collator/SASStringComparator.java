/*
 * Stand-in for the maker's com.ralnoro.nls.collator.SASStringComparator, which can't be
 * had: compares strings with the default locale's java.text.Collator.
 */
package com.ralnoro.nls.collator;

import java.text.Collator;
import java.util.Comparator;

public class SASStringComparator implements Comparator<String> {

    private final Collator _collator = Collator.getInstance();

    public int compare(String first, String second) {
        return _collator.compare(first, second);
    }
}
