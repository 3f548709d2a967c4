/*
 * Pairs two countries with an opened flag. Two memos are equal only when both of this memo's
 * countries are non-null and each one equals the other memo's country in the same position under
 * Pays.equals. Pays.equals compares ISO codes, so a swapped pair is not equal.
 */
package com.teldatec.cdn.activity.etranger.bean;

import java.io.Serializable;

public class Memo implements Serializable {


	private static final long serialVersionUID = -881874352065139820L;

	/**
	 * New memos start closed.
	 */
	boolean opened = false;

	Pays pays1;
	Pays pays2;

	public Memo(Pays pays1, Pays pays2){
		this.pays1 = pays1;
		this.pays2 = pays2;
	}

	//si le memo contient deux pays et que ce sont les mêmes
	@Override
	public boolean equals(Object o) {
		//on compare les contenu
		return (o != null &&
				o instanceof Memo &&
				pays1 != null && pays2 != null &&
				pays1.equals( ((Memo) o).pays1 ) && pays2.equals( ((Memo) o).pays2 ) );
	}

	/* *****************************
	 * Les getter/setter d'instance*
	 *******************************/

	public Pays getPays1() {
		return pays1;
	}
	public Pays getPays2() {
		return pays2;
	}

	public boolean isOpened() {
		return opened;
	}
	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public void setPays1(Pays pays1){
		this.pays1 = pays1;
	}
	public void setPays2(Pays pays2){
		this.pays2 = pays2;
	}
}
