/*
 * Holds items and passes each one to a callback, iterating over a copy so that callbacks can
 * change the list.
 */
package com.valtarix.NoteCamPro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ObserverList {
	List items = new ArrayList();

	public final void forEachItem(ItemCallback callback) {
		Iterator iter = new ArrayList(this.items).iterator();

		while (iter.hasNext()) {
			callback.accept(iter.next());
		}
	}
}
