/*
 * Stand-in for the maker's com.ralnoro.codepolicy.CodeSet, which can't be had: names the
 * code set a package belongs to.
 */
package com.ralnoro.codepolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PACKAGE)
public @interface CodeSet {
    String value();
}
