/*
 * Row callback whose three methods all do nothing, so parsed rows are dropped; e_2 holds one
 * shared instance.
 */
package com.univocity.parsers.common.p;

import com.univocity.parsers.common.l_2;

public class a implements f_2 {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void a(l_2 context) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void b(String[] row, l_2 context) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void c(l_2 context) {
	}
}
