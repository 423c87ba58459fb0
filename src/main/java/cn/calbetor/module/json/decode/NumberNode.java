/*
 * Scans a number at the cursor with a small state machine: each character moves the state forward
 * through sign 0, integer digits 1, point 2, fraction 3, exponent mark 4, exponent sign 5,
 * exponent digits 6 and suffix 7, while counts records how often each state was entered. The scan
 * stops at the first other character, and the counts are checked before the text is consumed. A
 * negative state is appended to the error message.
 */
package cn.calbetor.module.json.decode;

public final class NumberNode extends JsonNode {

	public NumberNode() {
		super(2);
	}
	
	/**
	 * Picks the first permitted state not behind the current one, so states only move forward;
	 * digits may repeat, other characters count once. Returns -1 when every permitted state lies
	 * behind, as for '.' after an exponent mark.
	 */
	private static int nextState(int[] counts, int currState, int ... permittedStates) {
		int nextState = -1;
		for(int state : permittedStates){
			if(currState <= state){
				nextState = state;
				counts[state]++;
				if(permittedStates[0] != 1 && counts[state] > 1){
					nextState = -2;
				}
				break;
			}
		}
		return nextState;
	}

	@Override
	public final void parse(CharCursor inCursor) throws IncompleteJsonException, MalformedJsonException {
		int[] counts = new int[8];
		int state = 0;
		int pos = 0;
		int len = inCursor.remaining();
		while(true) {
			if(pos >= len || state < 0) {
				// the number may go on in input not yet appended, or is invalid: consume nothing
				pos = 0;
				break;
			}
			char ch = inCursor.peekChar(pos);
			
			if(ch >= '0' && ch <= '9'){
				state = nextState(counts, state, 1, 3, 6);
			}else if(ch == '-' || ch == '+'){
				state = nextState(counts, state, 0, 5);
			}else if(ch == '.') {
				state = nextState(counts, state, 2);
			}else if(ch == 'E' || ch == 'e') {
				state = nextState(counts, state, 4);
			}else if(ch == 'f' || ch == 'd' || ch == 'F' || ch == 'D'){
				state = nextState(counts, state, 7);
			}else if(ch == 'l' || ch == 'L') {
				if(state > 1) {
					state = -3;
				}else{
					state = nextState(counts, state, 7);
				}
			}else{
				break;
			}
			pos++;
		}
		if(pos > 0){
			// Example -12.5e3 passes states 0,1,1,2,3,4,6 and is accepted; -4 means no digits, -5
			// an exponent mark without digits, -6 a second sign or exponent digits without a mark.
			if((counts[1]+counts[3]) == 0){
				state = -4;
			}else if(counts[4] > 0 && counts[6] == 0){
				state = -5;
			}else if(counts[4] == 0 && (counts[5] > 0 || counts[6] > 0)){
				state = -6;
			}else{
				this.text = inCursor.peek(pos);
				inCursor.advance(pos);
			}
		}else{
			// Nothing was consumed and no error state was reached: either the first character was
			// not numeric or the number ran to the end of the buffer.
			if(state >= 0){
				throw new IncompleteJsonException(this.getClass().getName() + "");
			}
		}
		if(state < 0){
			throw new MalformedJsonException(this.getClass().getName() + "" + state);
		}
	}

	@Override
	public final void addChild(JsonNode inChild) {
	}

}
