/*
 * Decodes a quoted string at the cursor into text, resolving backslash escapes, and consumes it
 * only once the closing quote is in the buffer.
 */
package cn.calbetor.module.json.decode;

public final class StringNode extends JsonNode {

	public StringNode() {
		super(1);
	}

	@Override
	public final void parse(CharCursor inCursor) throws IncompleteJsonException, MalformedJsonException {
		StringBuilder text = new StringBuilder();
		// Starts at 1 to skip the opening quote the parser already saw.
		int pos = 1;
		// position just after the closing quote, 0 while none was found
		int end = 0;
		int limit = inCursor.remaining();

		for(;pos < limit;){
			char ch = inCursor.peekChar(pos++);
			if(ch == '"'){
				end = pos;
				break;
			}else if(ch == '\\'){
				// A backslash as the last buffered character ends the loop without a closing
				// quote, so the string is reported incomplete.
				if(pos < limit){
					ch = inCursor.peekChar(pos++);
					switch(ch){
					//'"'
					case 34:
						text.append('"');
						break;
						//'\\'
					case 92:
						text.append('\\');
						break;
						//'/'
					case 47:
						text.append('/');
						break;
						//'b'
					case 98:
						text.append('\b');
						break;
						//'f'
					case 102:
						text.append('\f');
						break;
						//'n'
					case 110:
						text.append('\n');
						break;
						//'r'
					case 114:
						text.append('\r');
						break;
						//'t'
					case 116:
						text.append('\t');
						break;
						//'u'
					case 117:
						if(pos+4 <= limit) {
							// hex prefix for Integer.decode, followed by the four escape digits
							char[] chars = {'0', 'x', '0', '0', '0', '0'};
							for(int i = 2;i<6;i++) {
								chars[i] = inCursor.peekChar(pos++);
							}
							try {
								text.append((char)(Integer.decode(new String(chars)).intValue()));
							}catch(NumberFormatException ex) {
								throw new MalformedJsonException(this.getClass().getName() + "");
							}
						}
						break;
					default:
						// Any escape letter not listed is kept as '?'.
						text.append('?');
					}
				}
			}else {
				text.append(ch);
			}
		}
		// Without a closing quote nothing is consumed, so after append the whole string is read
		// again from its opening quote.
		if(end <= 0) {
			throw new IncompleteJsonException(this.getClass().getName() + "");
		}
		this.text = text.toString();
		// end counts both quotes, so "ab" advances the cursor by 4.
		inCursor.advance(end);
	}

	@Override
	public final void addChild(JsonNode inChild) {
	}

}
