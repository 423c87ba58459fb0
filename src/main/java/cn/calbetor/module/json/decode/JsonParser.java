/*
 * Drives incremental parsing: text is added with append, and each parse call reads tokens from the
 * cursor, lets the innermost open container validate them, and returns when one object or array
 * closes. Open containers stay in stack between calls, so after an IncompleteJsonException the
 * caller can append more text and call parse again; a node that reports incomplete input has
 * consumed nothing and is read again.
 */
package cn.calbetor.module.json.decode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonParser {
	CharCursor cursor = null;
	/**
	 * Open containers, innermost last; the top is the parent of each new token.
	 */
	List stack = new ArrayList();
	
	public JsonParser() {		
		this.cursor = new CharCursor("");
	}
	
	public final void append(String inS) {
		this.cursor.append(inS);
	}
	
	/**
	 * Reads nodes until an object or array is closed. Values are attached to the open
	 * container they belong to; the closed container is returned and inKeyStack is
	 * filled with the path leading to it.
	 */
	public final JsonNode parse(List inKeyStack) throws IncompleteJsonException, MalformedJsonException {
		try {
			JsonNode node = null;
			JsonNode parent = null;
			JsonNode child = null;
			
			if(this.stack.size() > 0) {
				parent = (JsonNode)this.stack.get(this.stack.size() - 1);
			}
			while(child == null) {
				if(this.cursor.remaining() <= 0) {
					throw new IncompleteJsonException("");
				}
				switch(this.cursor.peekChar(0)){
				case '"':
					node = new StringNode();
					break;
				case 't':
				case 'f':
					node = new BooleanNode();
					break;
				case 'n':
					node = new NullNode();
					break;
				case '{':
					node = new ObjectNode();
					break;
				case '[':
					node = new ArrayNode();
					break;
				case '}':
					node = new ObjectEndNode();
					break;
				case ']':
					node = new ArrayEndNode();
					break;
				case ',':
					node = new CommaNode();
					break;
				case ':':
					node = new ColonNode();
					break;
				case ' ':
				case '\t':
				case '\n':
				case '\r':
					this.cursor.advance(1);
					continue;
				// Any other character starts a number, and NumberNode decides whether it is one.
				default:
					node = new NumberNode();
					break;
				}
				node.parse(this.cursor);
				// With no open container a scalar is parsed and then kept nowhere.
				if(parent != null) {
					parent.addChild(node);
				}
				switch(node.getType()){
				case 5:
				case 6:
					parent = node;
					this.stack.add(parent);
					break;
				case 7:
				case 8:
					// the container that was open is now complete
					child = parent;
					// The completed container leaves the stack; for [[1]] the first ']' returns
					// the inner array while the outer one stays open.
					this.stack.remove(child);
					if(this.stack.size() > 0) {
						parent = (JsonNode)this.stack.get(this.stack.size() - 1);
					}else{
						parent = null;
					}
					break;
				default:
					break;
				}
			}
			Iterator iter;
			PathEntry p;
			// The path lists each container still open, outermost first, then the returned one;
			// each entry carries the key set by an object or the index set by an array.
			inKeyStack.clear();
			for(iter = this.stack.iterator();iter.hasNext();){
				p = new PathEntry();
				parent = (JsonNode)iter.next();
				p.setName(parent.getKey());
				p.setPosition(parent.getIndex());
				inKeyStack.add(p);
			}
			p = new PathEntry();
			p.setName(child.getKey());
			p.setPosition(child.getIndex());
			inKeyStack.add(p);
			return child;
		} catch(Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	
	// Rethrows the caught exception as it is.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable inThrown) throws T {
		throw (T) inThrown;
	}
}
