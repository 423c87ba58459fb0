/*
 * Keeps a boolean per slot and a cached allOn flag. set updates one slot, recomputes allOn over
 * all slots and notifies the listener. reset clears everything without notifying.
 */
package cn.calbetor.module.multitools;

/**
 * A row of on/off slots. After every set that leaves all slots on the listener gets
 * onOnOff(true); when a set turns off a row that was all on it gets onOnOff(false).
 */
public final class MultiTool {
	private final MultiToolListener listener;
	private final boolean[] slots;
	/**
	 * The all-on state after the last set; reset forces it to false.
	 */
	private boolean allOn;

	public MultiTool(MultiToolListener listener, int count) {
		this.listener = listener;
		this.slots = new boolean[count];
	}

	// 全部关闭, 不通知
	public final void reset() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = false;
		}
		allOn = false;
	}

	public final boolean get(int index) {
		// Indexes outside 0 to count-1 throw ArrayIndexOutOfBoundsException, and set behaves the
		// same.
		return slots[index];
	}

	public final void set(int index, boolean on) {
		slots[index] = on;
		boolean wasAllOn = allOn;
		allOn = true;
		for (boolean slot : slots) {
			allOn &= slot;
		}
		// With two slots: set(0,true) gives no call, and set(1,true) calls onOnOff(true).
		// Repeating set(1,true) calls onOnOff(true) again. set(0,false) then calls onOnOff(false),
		// and a further set(0,false) calls nothing.
		if (listener != null && (allOn || wasAllOn)) {
			listener.onOnOff(allOn);
		}
	}
}
