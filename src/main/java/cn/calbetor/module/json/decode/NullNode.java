/*
 * Reads the literal null, reporting incomplete input while fewer than four characters remain and
 * malformed input when the word differs.
 */
package cn.calbetor.module.json.decode;

public final class NullNode extends JsonNode {

	public NullNode() {
		super(4);
	}

	@Override
	public final void parse(CharCursor inCursor) throws IncompleteJsonException, MalformedJsonException {
		if(inCursor.remaining() < 4){
			throw new IncompleteJsonException(this.getClass().getName() + "");
		}
		if(!inCursor.startsWithAt("null")){
			throw new MalformedJsonException(this.getClass().getName() + "");
		}
		this.text = "null";
		inCursor.advance(4);
	}

	@Override
	public final void addChild(JsonNode inChild) {
	}
}
