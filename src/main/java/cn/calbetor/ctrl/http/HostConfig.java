/*
 * Gives implementing classes one shared hosts table, keyed by request type.
 */
package cn.calbetor.ctrl.http;

public interface HostConfig {

	HostMap hosts = new HostMap();
}
