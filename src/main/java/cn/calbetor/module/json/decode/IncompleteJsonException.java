/*
 * Thrown when the buffered text ends before a token is complete.
 */
package cn.calbetor.module.json.decode;

public final class IncompleteJsonException extends Exception {
	public IncompleteJsonException(String inMsg){
		super(inMsg);
	}
}
