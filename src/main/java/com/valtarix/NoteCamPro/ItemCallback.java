/*
 * Single-method callback that takes one untyped item, in the form ObserverList.forEachItem calls
 * it.
 */
package com.valtarix.NoteCamPro;

public abstract interface ItemCallback {
	public abstract void accept(Object paramObject);
}
