/*
 * Interface with one no-argument method that yields a boolean.
 */
package com.univocity.parsers.common.p;

public interface d_2 {

	public boolean a();
}
