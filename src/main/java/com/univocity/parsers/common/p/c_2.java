package com.univocity.parsers.common.p;

import com.univocity.parsers.common.l_2;

/**
 * Builds an object from each row and hands every non-null result to {@link #y(Object, l_2)}.
 */
public abstract class c_2<T> extends b<T> implements f_2 {

	/**
	 * Final so every row goes through n first and the null filter cannot be bypassed by a
	 * subclass.
	 */
	@Override
	public final void b(String[] row, l_2 context) {
		// A null result from n means the row produced no instance and is silently skipped.
		T instance = n(row, context);
		if (instance != null) {
			y(instance, context);
		}
	}

	/**
	 * Method invoked when an instance object has been created from the current row.
	 * This method is not invoked with null object instances.
	 *
	 * @param instance a new instance object built from the current row.
	 * @param context  contextual information about the current row processing state.
	 */
	public abstract void y(T instance, l_2 context);

	/**
	 * Does not execute any operation.
	 */
	@Override
	public void a(l_2 context) {

	}

	/**
	 * Delegates end-of-processing cleanup to r in b; an override should keep this call.
	 */
	@Override
	public void c(l_2 context) {
		super.r();
	}
}
