/*
 * Reads the literal true or false at the cursor into text and consumes it; any other word starting
 * with t or f is malformed.
 */
package cn.calbetor.module.json.decode;

public final class BooleanNode extends JsonNode {

	public BooleanNode() {
		super(3);
	}

	@Override
	public final void parse(CharCursor inCursor) throws IncompleteJsonException, MalformedJsonException {
		switch(inCursor.peekChar(0)){
		case 'f':
			// With fewer than five characters left the literal may still be arriving, so the node
			// reports incomplete input and consumes nothing; "fals" at the buffer end waits,
			// "falsx" fails.
			if(inCursor.remaining() < 5)
				throw new IncompleteJsonException(this.getClass().getName() + "");
			if(inCursor.startsWithAt("false")) {
				this.text = "false";
				inCursor.advance(5);
				return;
			}
			break;
		case 't':
			if(inCursor.remaining() < 4) 
				throw new IncompleteJsonException(this.getClass().getName() + "");
			if(inCursor.startsWithAt("true")) {
				this.text = "true";
				inCursor.advance(4);
				return;
			}
		default:
			break;
		}
		throw new MalformedJsonException(this.getClass().getName() + "");
	}

	@Override
	public final void addChild(JsonNode inChild) {
	}
}
