/*
 * Thrown when input breaks the grammar; the message names the rejecting node class.
 */
package cn.calbetor.module.json.decode;

public final class MalformedJsonException extends Exception {
	public MalformedJsonException(String inMsg){
		super(inMsg);
	}
}
