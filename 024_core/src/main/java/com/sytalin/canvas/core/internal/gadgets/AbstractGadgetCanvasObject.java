/*
 * Abstract base for canvas gadgets that keeps every configurable attribute in a typed
 * HashPropertyStore and reads each one with a fallback default, so an unset property still yields
 * a value. The font and foreground attributes are gated by canLayout(): each canSet method reports
 * it, and each setter calls assertCanLayout() before writing. XML persistence offers each tag to
 * the store first and passes anything the store does not recognise to the superclass. The store
 * field is not assigned here; a concrete subclass assigns it in its constructor before use.
 */
package com.sytalin.canvas.core.internal.gadgets;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.gadgets.QGadget;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.HashPropertyStore;

import java.awt.Color;
import java.util.List;
import java.util.Set;

public abstract class AbstractGadgetCanvasObject<T extends QGadget> extends AbstractCanvasWidget implements QGadget, IHasSilentProperties
{
	protected static final Color DEFAULT_TEXT_COLOR = Color.black;

	protected HashPropertyStore<T> properties;
	
	@Override
	public QValue getValue()
	{
		// With no value stored, this returns the factory's zero value instead of null.
		return properties.get(value, QInternalValueFactory.cZeroValue);
	}

	/**
	 * The value comes from the bound cell; gadgets only show it, so canSetValue stays false.
	 */
	@Override
	public void setValue(QValue value)
	{
		// This writes straight to the store without assertCanLayout(), so it does not depend on
		// the layout state.
		properties.set(QGadget.value, value);
	}

	@Override
	public boolean canSetValue()
	{
		return false;
	}

	/*
	 * From IHasFont
	 */
	@Override
	public String getFontFace()
	{
		// This fallback applies only while no face is stored; DialCanvasObject stores a face in
		// its constructor, so a new dial never reaches it.
		return properties.get(fontFace, "San Serif");
	}

	@Override
	public float getFontSize()
	{
		return properties.get(fontSize, Float.valueOf(12.0f));
	}

	@Override
	public boolean isFontBold()
	{
		return properties.get(fontBold, Boolean.valueOf(false));
	}

	@Override
	public boolean isFontItalic()
	{
		return properties.get(fontItalic, Boolean.valueOf(false));
	}

	@Override
	public boolean isFontStrikethrough()
	{
		// Strikethrough and underline are fixed at false; the matching canSet methods return false
		// and the setters ignore their argument.
		return false;
	}

	@Override
	public boolean isFontUnderline()
	{
		return false;
	}
	
	@Override
	public Color getForegroundColor()
	{
		return properties.get(foregroundColor, DEFAULT_TEXT_COLOR);
	}

	/*
	 * From IHasFont
	 */
	@Override
	public boolean canSetFontBold()
	{
		return canLayout();
	}

	@Override
	public boolean canSetFontFace()
	{
		return canLayout();
	}

	@Override
	public boolean canSetFontItalic()
	{
		return canLayout();
	}

	@Override
	public boolean canSetFontSize()
	{
		return canLayout();
	}

	@Override
	public boolean canSetFontStrikethrough()
	{
		return false;
	}

	@Override
	public boolean canSetFontUnderline()
	{
		return false;
	}

	@Override
	public void setFontBold(boolean bold)
	{
		assertCanLayout();
		properties.set(fontBold, bold);
	}

	@Override
	public void setFontFace(String face)
	{
		assertCanLayout();
		properties.set(fontFace, face);
	}

	@Override
	public void setFontItalic(boolean italic)
	{
		assertCanLayout();
		properties.set(fontItalic, italic);
	}

	@Override
	public void setFontSize(float size)
	{
		assertCanLayout();
		properties.set(fontSize, size);
	}

	@Override
	public void setFontStrikethrough(boolean strike)
	{ }

	@Override
	public void setFontUnderline(boolean underline)
	{ }

	@Override
	public boolean canSetForegroundColor()
	{
		return canLayout();
	}

	@Override
	public void setForegroundColor(Color newForegroundColor)
	{
		assertCanLayout();
		properties.set(foregroundColor, newForegroundColor);
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		// The superclass's tags are handed to the store, which produces the list that is returned.
		return properties.getXMLTags(super.getXMLTags());
	}

	@Override
	public Object getXMLTagValue(XMLTag xmlTag)
	{
		// Tags the store recognises are read from the store and all others from the superclass;
		// setXMLTagValue routes tags the same way, so reads and writes stay consistent.
		if (properties.isValidXMLTag(xmlTag))
		{
			return properties.getXMLTagValue(xmlTag);
		}
		return super.getXMLTagValue(xmlTag);
	}

	@Override
	public void setXMLTagValue(XMLTag xmlTag, Object value)
	{
		if (properties.isValidXMLTag(xmlTag))
		{
			properties.setXMLTagValue(xmlTag, value);
		}
		else
		{
			super.setXMLTagValue(xmlTag, value);
		}
	}

	@Override
	public Set<XProperty<?, ?>> getSilentProperties()
	{ 
		// A new set each time, so callers may extend it.
		Set<XProperty<?, ?>> result = CollectionUtilities.createHashSet();
		// Only the value property is reported as silent.
		result.add(QHasValue.value);
		return result;
	}

}
