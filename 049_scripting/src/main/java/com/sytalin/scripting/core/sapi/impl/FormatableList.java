/*
 * Presents a list of formattable objects as one formattable list. Reads of a font or colour
 * property come from the first element, and writes go to every element. The list wraps the one
 * handed to the constructor rather than a copy. Since only get and size are overridden,
 * AbstractList makes it reject add, set and remove.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.HasBackground;
import com.sytalin.scripting.core.sapi.HasFont;
import com.sytalin.scripting.core.sapi.HasForeground;

import java.util.AbstractList;
import java.util.List;

/**
 * The bound guarantees that each element accepts every font, background and foreground call the
 * list forwards.
 */
abstract class FormatableList<T extends HasFont & HasBackground & HasForeground> extends AbstractList<T> implements HasFont, HasBackground, HasForeground {

	/**
	 * Package-visible so subclasses can iterate the same backing list.
	 */
	final List<T> objects;

	protected FormatableList(List<T> objects) {
		this.objects = objects;
	}

	@Override
	public T get(int index) {
		return objects.get(index);
	}

	@Override
	public int size() {
		return objects.size();
	}

	public String getForegroundColor() {
		// Every getter reads element 0, so the list must be non-empty; a mixed list reports the
		// first element's value.
		return objects.get(0).getForegroundColor();
	}

	public void setForegroundColor(String value) {
		for(T obj: objects) obj.setForegroundColor(value);
	}

	public String getBackgroundColor() {
		return objects.get(0).getBackgroundColor();
	}

	public void setBackgroundColor(String value) {
		for(T obj: objects) obj.setBackgroundColor(value);
	}

	public String getFontFace() {
		return objects.get(0).getFontFace();
	}

	public void setFontFace(String value) {
		for(T obj: objects) obj.setFontFace(value);
	}

	public float getFontSize() {
		return objects.get(0).getFontSize();
	}

	public void setFontSize(float value) {
		for(T obj: objects) obj.setFontSize(value);
	}

	public boolean isFontBold() {
		return objects.get(0).isFontBold();
	}

	public void setFontBold(boolean value) {
		for(T obj: objects) obj.setFontBold(value);
	}

	public boolean isFontItalic() {
		return objects.get(0).isFontItalic();
	}

	public void setFontItalic(boolean value) {
		for(T obj: objects) obj.setFontItalic(value);
	}

	public boolean isFontStrikethrough() {
		return objects.get(0).isFontStrikethrough();
	}

	public void setFontStrikethrough(boolean value) {
		for(T obj: objects) obj.setFontStrikethrough(value);
	}

	public boolean isFontUnderline() {
		return objects.get(0).isFontUnderline();
	}

	public void setFontUnderline(boolean value) {
		for(T obj: objects) obj.setFontUnderline(value);
	}

}
