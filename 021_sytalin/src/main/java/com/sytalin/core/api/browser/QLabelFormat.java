/*
 * Describes a cloneable, XML-serializable label format that holds font face, size, bold and italic
 * settings with foreground and background colors, plus separate colors for the selected state.
 * cFactory creates LabelFormat instances.
 */
package com.sytalin.core.api.browser;

import com.sytalin.core.internal.view.browser.LabelFormat;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.awt.Color;
import java.awt.Font;

public interface QLabelFormat extends IHasFont.SingleMutable, IHasForeground.SingleMutable, IHasBackground.SingleMutable, SubxPublicCloneable, IXMLable
{

	public static IFactory<QLabelFormat> cFactory = new GenericFactory<QLabelFormat>(LabelFormat.class);
	
	
	/**
	 * Narrows the return type of clone so copies need no cast.
	 */
	public QLabelFormat clone();
	public Font getFont();
	
	public String getFontFace();
	public void setFontFace(String fontFace);
	
	public float getFontSize();
	public void setFontSize(float fontSize);
	
	public boolean isFontBold();
	public void setFontBold(boolean isBold);
	
	public boolean isFontItalic();
	public void setFontItalic(boolean isItalic);
	
	/**
	 * The background is a SubxPaint while the foreground is a plain Color, so the two setters take
	 * different types.
	 */
	public SubxPaint getBackgroundColor();
	public void setBackgroundColor(SubxPaint bgColor);
	
	public Color getForegroundColor();
	public void setForegroundColor(Color fgColor);
	
	/**
	 * The selected-state colors have getters only, and nothing declared here sets them.
	 */
	public Color getSelectedForeground();
	public SubxPaint getSelectedBackground();
	
}
