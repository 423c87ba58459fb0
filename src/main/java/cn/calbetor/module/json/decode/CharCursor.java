/*
 * Holds the buffered input text and a read position that nodes move forward as they consume
 * tokens; peek and peekChar use String methods, so reading past the end throws
 * StringIndexOutOfBoundsException.
 */
package cn.calbetor.module.json.decode;

public final class CharCursor {
	private String text = null;
	private int pos = 0;
	
	public CharCursor(String inText) {
		this.text = inText;
		this.pos = 0;
	}
	
	public final int remaining() {
		return this.text.length() - this.pos;
	}
	
	public final String peek(int inLength){
		return this.text.substring(this.pos, this.pos+inLength);
	}
	
	public final char peekChar(int inOffset) {
		return this.text.charAt(this.pos + inOffset);
	}
	
	public final boolean startsWithAt(String inText) {
		return this.text.startsWith(inText, this.pos);
	}
	
	public final void advance(int length) {
		this.pos += length;
	}
	
	/**
	 * Drops the already consumed prefix before adding the new text, so the position restarts at 0
	 * and the buffer holds only unread input.
	 */
	public final void append(String inText) {
		this.text = this.text.substring(this.pos) + inText;
		this.pos = 0;
	}
}
