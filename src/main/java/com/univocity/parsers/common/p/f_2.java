package com.univocity.parsers.common.p;

import com.univocity.parsers.common.l_2;

/**
 * Callback that receives the values of parsed rows.
 */
public interface f_2 {

	/**
	 * @param context contextual information about the current row processing state.
	 */
	public void a(l_2 context);

	/**
	 * @param row an array holding values of the parsed row.
	 * @param context contextual information about the current row processing state.
	 */
	public void b(String[] row, l_2 context);

	/**
	 * @param context contextual information about the current row processing state.
	 */
	public void c(l_2 context);
}
