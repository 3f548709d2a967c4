package com.univocity.parsers.common.p;

/**
 * A single, static, shared instance of {@link a}.
 */
public final class e_2 extends a {

	/**
	 * Shared instance; the private constructor guarantees no other instances exist.
	 */
	public static final f_2 a = new e_2();

	private e_2(){}
}
