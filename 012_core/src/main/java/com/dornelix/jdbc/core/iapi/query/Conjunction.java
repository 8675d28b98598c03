package com.dornelix.jdbc.core.iapi.query;

public class Conjunction  {
	// the instances are fixed constants; getConjunction maps the words
	// AND and OR to them, and cNone stands for a missing conjunction
	protected String name;

	static public final Conjunction cAnd  = new Conjunction("AND");
	static public final Conjunction cOr   = new Conjunction("OR");
	static public final Conjunction cNone = new Conjunction("  ");

	/**
	 * Case is ignored. Any other word, null included, gives null rather than cNone.
	 */
	static public final Conjunction getConjunction(String pName) {
		if (cAnd.getName().equalsIgnoreCase(pName)) return cAnd;
		if (cOr.getName().equalsIgnoreCase(pName)) return cOr;
		return null;
	}

	private Conjunction(String pName) {
		super();
		name = pName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Writes a space, then pads the name to three characters, so " OR " is as wide as " AND".
	 * cNone writes nothing.
	 */
	public void append(StringBuffer sb) {
		if (this != cNone) {
			sb.append(" ").append(name);
			for (int len = name.length() ; len < 3 ; ++len)
				sb.append(' ');
		}
	}
}
