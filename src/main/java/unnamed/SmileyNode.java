package unnamed;

final class SmileyNode {
	SmileyNode[] children;
	byte childCount;
	char symbol;
	byte smileyIndex = -1;
	byte smileyLength;
	public SmileyNode() {}
	public SmileyNode(char symbol, byte smileyIndex) {
		this.symbol = symbol;
		if ((this.smileyIndex = smileyIndex) != -1)
			this.smileyLength = (byte)SmileyText.SMILEY_CODES[smileyIndex].length();
	}
	
	/**
	 * @param cp the character to look up
	 * @return the child for cp, or null if not found
	 */
	public final SmileyNode findChild(char cp) {
		int i;
		for (i = this.childCount; --i >= 0; ) {
	    	if (this.children[i].symbol == cp) {
	    		return this.children[i];
	    	}
		}
		return null;
	}
}
