package com.dornelix.general.core.api.print;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.xml.IXMLable;

import javax.swing.text.AttributeSet;

/**
 * A named page header or footer: text at the left, centre and right, on a background.
 */
public interface XPrintHeaderFooter extends IXMLable
{
	String getName();

	void setName( String inName );

	SubxStyledDocument getLeftDocument();

	void setLeftDocument( SubxStyledDocument inDocument );

	SubxStyledDocument getCenterDocument();

	void setCenterDocument( SubxStyledDocument inDocument );

	SubxStyledDocument getRightDocument();

	void setRightDocument( SubxStyledDocument inDocument );

	/**
	 * @return The background, or null for none
	 */
	SubxPaint getBackgroundColor();

	void setBackgroundColor( SubxPaint inPaint );

	/**
	 * @return The attributes of text put in without any
	 */
	AttributeSet getDefaultAttributes();

	/**
	 * @return Whether all three parts are empty
	 */
	boolean isEmpty();

	/**
	 * @return A copy with copies of the documents
	 */
	XPrintHeaderFooter clone();
}
