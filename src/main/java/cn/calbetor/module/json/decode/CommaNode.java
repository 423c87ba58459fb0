/*
 * Consumes one ',' as a type 10 token; the containers accept it only after at least one stored
 * element or member.
 */
package cn.calbetor.module.json.decode;

public final class CommaNode extends JsonNode {

	public CommaNode() {
		super(10);
	}

	@Override
	public final void parse(CharCursor inCursor) throws MalformedJsonException {
		if(inCursor.peekChar(0) == ','){
			inCursor.advance(1);
			return;
		}
		throw new MalformedJsonException(this.getClass().getName() + "");
	}

	@Override
	public final void addChild(JsonNode inChild) {
	}

}
