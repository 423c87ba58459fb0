package cn.calbetor.ctrl.http;

import android.util.SparseArray;

public final class RequestSlots { 
	
	SparseArray slots = new SparseArray();

	public final RequestSlot getSlot(int key) {
		RequestSlot slot = (RequestSlot) slots.get(key);
		return slot;
	}
}
