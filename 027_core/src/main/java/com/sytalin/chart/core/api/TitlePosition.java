/*
 * Two title positions whose display labels are looked up once, when the enum initialises.
 */
package com.sytalin.chart.core.api;

public enum TitlePosition {

	
	Top(Messages.getString("TitlePosition_Top")), Bottom(Messages.getString("TitlePosition_Bottom"));

	private String label;

	TitlePosition(final String nlsName) {
		this.label = nlsName;
	}   
	    
	/**
	 * Returns the localised label rather than the constant name, so use name() for stable
	 * identifiers.
	 */
	@Override
	public String toString() {
		return this.label;
	}
}
