/*
 * Request body holding only the carduuid of a single card.
 */
package cn.calbetor.ctrl.module;

public final class RqPicture {
	public String carduuid;
}
