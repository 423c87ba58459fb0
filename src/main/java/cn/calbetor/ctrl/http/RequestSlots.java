/*
 * Table of in-flight request markers keyed by request type; a missing or null entry means that
 * type is free.
 */
package cn.calbetor.ctrl.http;

import android.util.SparseArray;

public final class RequestSlots { 
	
	SparseArray slots = new SparseArray();

	public final RequestSlot getSlot(int key) {
		return (RequestSlot) slots.get(key);
	}
}
