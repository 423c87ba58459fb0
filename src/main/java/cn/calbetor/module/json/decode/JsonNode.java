/*
 * Base of every token and value node: a subclass fixes its type code (1 string, 2 number, 3
 * boolean, 4 null, 5 object, 6 array, 8 end, 9 colon, 10 comma), parse consumes its characters,
 * and addChild lets a container validate the next token. Containers set the key or index on the
 * children they store.
 */
package cn.calbetor.module.json.decode;

public abstract class JsonNode {
	private int type = 0;
	private String key = null;
	private int index = 0;
	protected String text;
	
	public JsonNode(int inType){
		this.type = inType;
	}
	
	public final int getIndex() {
		return this.index;
	}

	public final String getKey() {
		return this.key;
	}

	public final void setIndex(int inIndex) {
		this.index = inIndex;
	}

	public final void setKey(String inKey) {
		this.key = inKey;
	}

	public final String getText() {
		return this.text;
	}
	
	public abstract void parse(CharCursor inCursor) throws IncompleteJsonException, MalformedJsonException;
	
	public abstract void addChild(JsonNode inChild) throws MalformedJsonException;
	
	public final int getType() {
		return this.type;
	}
	
}
