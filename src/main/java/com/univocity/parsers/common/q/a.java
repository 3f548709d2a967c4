/*
 * Interface with one no-argument method that returns an array of strings.
 */
package com.univocity.parsers.common.q;

public interface a {
    String[] a();
}
