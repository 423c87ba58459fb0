/*
 * Declares a data setup step and a view setup step.
 */
package cn.calbetor.module.app;

public interface Initializable {
	void initData();
	void initViews();
}
