/*
 * Its constructor hands the context to a new c_2 and keeps no reference to it.
 */
package com.univocity.parsers.common.q;

import com.univocity.parsers.common.l_2;

public class b {

	public b(l_2 context){
		new c_2(context);
	}
}
