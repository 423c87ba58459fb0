/*
 * Tracks one JSON object: parse consumes the opening '{', and addChild walks each member through
 * key, colon and value using three flag fields. A stored value receives the pending key, which the
 * parser puts in the path, and the fields reset to wait for a comma.
 */
package cn.calbetor.module.json.decode;

import java.util.HashMap;
import java.util.Map;

public final class ObjectNode extends JsonNode {

	private String pendingKey = null;
	private boolean expectingKey = true;
	private boolean colonSeen = false;
	private Map members = new HashMap();
	
	public ObjectNode() {
		super(5);
	}

	@Override
	public final void parse(CharCursor inCursor) throws MalformedJsonException {
		if(inCursor.peekChar(0) == '{'){
			inCursor.advance(1);
			return;
		}
		throw new MalformedJsonException(this.getClass().getName() + "");
	}

	@Override
	public final void addChild(JsonNode inChild) throws MalformedJsonException {
		boolean found = false;
		
		switch(inChild.getType()){
		case 1:
			// The first string with no key pending becomes the key; a string arriving after the
			// colon falls through and is stored as a value.
			if(this.pendingKey == null && this.expectingKey && !this.colonSeen) {
				this.pendingKey = inChild.getText();
				break;
			}
			//fall through
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			found = true;
			break;
		case 9:
			if(this.pendingKey != null && this.expectingKey && !this.colonSeen){
				this.colonSeen = true;
				break;
			}
			throw new MalformedJsonException(this.getClass().getName() + "");
		case 10:
			// A comma is valid only after a finished member, which makes {,} and {"a":1,,}
			// malformed.
			if(this.members.size() > 0 && this.pendingKey == null && !this.expectingKey && !this.colonSeen) {
				this.expectingKey = true;
				break;
			}
			throw new MalformedJsonException(this.getClass().getName() + "");
		default:
			break;
		}
		if(found){
			if(this.pendingKey == null || !this.expectingKey || !this.colonSeen) {
				throw new MalformedJsonException(this.getClass().getName() + "");
			}
			inChild.setKey(this.pendingKey);
			// A duplicate key replaces the earlier member in the map. Example {"a":1}: "a" becomes
			// pending, ':' sets colonSeen, then 1 is stored under a and the flags reset.
			this.members.put(this.pendingKey, inChild);
			this.pendingKey = null;
			this.expectingKey = false;
			this.colonSeen = false;
		}		
	}
	
	public final JsonNode getMember(String inKey) {
		return (JsonNode)this.members.get(inKey);
	}

}
