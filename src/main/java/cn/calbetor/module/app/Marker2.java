/*
 * Empty interface with no methods; it only tags the types that implement it.
 */
package cn.calbetor.module.app;

public interface Marker2 {

}
