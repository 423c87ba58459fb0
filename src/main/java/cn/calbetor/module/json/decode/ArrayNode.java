/*
 * Tracks one JSON array while the parser feeds it tokens: parse consumes only the opening '[', and
 * addChild checks each later token against the expectingValue flag before storing values in order.
 * Each accepted value gets its list position as its index, which the parser later copies into the
 * path.
 */
package cn.calbetor.module.json.decode;

import java.util.ArrayList;
import java.util.List;

public final class ArrayNode extends JsonNode {

	/**
	 * True at the start and after each comma; a value is accepted only while it is set, and
	 * storing one clears it.
	 */
	private boolean expectingValue = true;
	private List elements = new ArrayList();
	
	public ArrayNode() {
		super(6);
	}

	@Override
	public final void parse(CharCursor inCursor) throws MalformedJsonException {
		if(inCursor.peekChar(0) == '['){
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
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			found = true;
			break;
		case 10:
			// A comma needs a stored element and no comma already waiting, so [,1] and [1,,2] are
			// malformed.
			if(this.elements.size() > 0 && !this.expectingValue){
				this.expectingValue = true;
				break;
			}
			throw new MalformedJsonException(this.getClass().getName() + "");
		case 9:
			throw new MalformedJsonException(this.getClass().getName() + "");
		case 8:
			// An end token right after a comma, as in [1,], is rejected; [] passes because no
			// element exists yet.
			if(this.expectingValue && this.elements.size() > 0){
				throw new MalformedJsonException(this.getClass().getName() + "");
			}
			break;
		default:
		}
		if(found){
			if(!this.expectingValue){
				throw new MalformedJsonException(this.getClass().getName() + "");
			}
			inChild.setIndex(this.elements.size());
			this.elements.add(inChild);
			this.expectingValue = false;
		}		
	}
	
	public final JsonNode getElement(int inIndex) {
		return (JsonNode)this.elements.get(inIndex);
	}
	
	public final int getSize(){
		return this.elements.size();
	}

}
