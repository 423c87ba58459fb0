/*
 * Callback for MultiTool, called when its row becomes or stops being all on.
 */
package cn.calbetor.module.multitools;

public interface MultiToolListener {
	// allOn: 所有开关都已打开
	void onOnOff(boolean allOn);
}
