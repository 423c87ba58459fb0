/*
 * A callback with a single no-argument method, focuseSuccess.
 */
package cn.calbetor.app.camera;

public interface FocusCallback {

	void focuseSuccess();
}
