/*
 * Package-private class whose constructor takes a context and creates three hash maps without
 * storing them.
 */
package com.univocity.parsers.common.q;

import com.univocity.parsers.common.l_2;

import java.util.HashMap;

class c_2 {

	c_2(l_2 context){
		new HashMap<>();
		new HashMap<>();
		new HashMap<>();
	}
}
