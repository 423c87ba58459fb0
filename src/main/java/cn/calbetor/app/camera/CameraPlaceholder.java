/*
 * An empty public class with no members and no behaviour.
 */
package cn.calbetor.app.camera;

public final class CameraPlaceholder {
}
