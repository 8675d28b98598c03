/*
 * Models a slider widget whose range, tick spacing, orientation, display flags, current value,
 * font, foreground and number format are all kept in one HashPropertyStore. Getters pass a
 * fallback to the store and setters write through it, so each change reaches the store callback,
 * which notifies IPropertyObject.Mutable.Listener instances and then the widget's own change
 * notification. Layout setters call assertCanLayout, and setMinimum and setMaximum move the
 * opposite bound when a new bound would cross it. XML persistence and cloning hand property
 * handling to the store.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.QHasSlider;
import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.awt.Color;
import java.util.List;
import java.util.Set;

public class Slider extends AbstractCanvasWidget implements QSlider {
	
	/**
	 * Initial object width and height, applied by the constructor.
	 */
	public static final int cDefaultWidth = 150;
	public static final int cDefaultHeight = 40;
	private HashPropertyStore<QSlider> properties = HashPropertyStore.create(createCallBack(), QSlider.class);
	
	public Slider() {
		// Defaults go through the same setters as later edits, each guarded by assertCanLayout.
		// Minimum is set before maximum, and both before the minor spacing, so the range setters
		// compare against whatever the store returns for the other bound at that moment.
		TransactionManager.instance().performOutsideTransaction(new Runnable() {
			public void run() {
			setObjectHeight(cDefaultHeight);
			setObjectWidth(cDefaultWidth);
			setMinimum(0.0);
			setMaximum(100.0);
			setDisplayLabels(true);
			setDisplayTicks(false);
			setMinorTickSpacing(5.0);
			setMajorTickSpacing(20.0);
			setSnapToTicks(false);
			setInverted(false);
			setOrientation(QHasSlider.Orientation.Horizontal);
			}
		});
	}
	
	private HashPropertyStore.Callback<QSlider> createCallBack() {
		return new HashPropertyStore.Callback<QSlider> () {

			public <V> void notifyPropertyChanged(XProperty<? super QSlider, V> aProperty, V oldValue, V newValue) {
				// Each listener hears the property change before the general notifyPropertyChanged
				// call.
				for (IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class))
					pol.propertyDidChange(Slider.this, aProperty, oldValue, newValue);
				Slider.this.notifyPropertyChanged();
			}
		};
	}
	@Override
	public List<XMLTag> getXMLTags() {
		// The store appends its property tags to the superclass list.
		return properties.getXMLTags(super.getXMLTags());
	}
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		// Tags the store recognises are handled by the store; any other tag goes to the
		// superclass.
		if (properties.isValidXMLTag(tag))
			return properties.getXMLTagValue(tag);
		return super.getXMLTagValue(tag);
	}
	@Override
	public void setXMLTagValue(XMLTag aTag, Object anObject) {
		// Same split as getXMLTagValue.
		if (properties.isValidXMLTag(aTag))
			properties.setXMLTagValue(aTag, anObject);
		else super.setXMLTagValue(aTag, anObject);
	}

	@Override 
	public Slider clone() {
		Slider result = (Slider) super.clone();
		// result.createCallBack() binds the new callback to the clone, so its property changes
		// report result as the source rather than this.
		result.properties = this.properties.clone();
		result.properties.setCallback(result.createCallBack());
		return result;
	}

	public double getMajorTickSpacing() {
		// These fallbacks differ from the constructor's values, e.g. major spacing 10.0 here
		// against 20.0 there, and minor spacing 1.0 against 5.0.
		return properties.get(QSlider.majorTickSpacing, 10.0);
	}
	
	public double getMaximum() {
		return properties.get(QSlider.maximum, 100.0);
	}

	public double getMinimum() {
		return properties.get(QSlider.minimum, 0.0);
	}

	public double getMinorTickSpacing() {
		return properties.get(QSlider.minorTickSpacing, 1.0);
	}

	public QHasSlider.Orientation getOrientation() {
		return properties.get(QSlider.orientation, QHasSlider.Orientation.Horizontal);
	}

	public boolean isDisplayLabels() {
		return properties.get(QSlider.displayLabels, false);
	}

	public boolean isDisplayTicks() {
		return properties.get(QSlider.displayTicks, false);
	}

	public boolean isInverted() {
		return properties.get(QSlider.inverted, false);
	}

	public boolean isSnapToTicks() {
		return properties.get(QSlider.snapToTicks, false);
	}

	public void setDisplayLabels(boolean aDisplayLabels) {
		assertCanLayout();
		properties.set(QSlider.displayLabels, aDisplayLabels);
	}
	
	public void setDisplayTicks(boolean aDisplayTicks) {
		assertCanLayout();
		properties.set(QSlider.displayTicks, aDisplayTicks);
	}
	
	public void setInverted(boolean aInverted) {
		assertCanLayout();
		properties.set(QSlider.inverted, aInverted);
	}
	
	public void setMajorTickSpacing(double aMajorTickSpacing) {
		assertCanLayout();
		// Zero or negative spacing is silently ignored and the previous value stays; for example,
		// setMajorTickSpacing(0) changes nothing.
		if (aMajorTickSpacing > 0)
			properties.set(QSlider.majorTickSpacing, aMajorTickSpacing);
	}
	
	public void setMaximum(double aMaximum) {
		assertCanLayout();
		// A maximum below the current minimum first pulls the minimum down by one minor tick. For
		// example, with minimum 20 and minor spacing 5, setMaximum(10) sets minimum 5 and then
		// maximum 10; the nested setMinimum does not call back here because 5 is not above the old
		// maximum.
		if (aMaximum < getMinimum()) {
			setMinimum(aMaximum - getMinorTickSpacing());
		}
		properties.set(QSlider.maximum, aMaximum);
	}
	
	public void setMinimum(double aMinimum) {
		assertCanLayout();
		// Mirror of setMaximum: a minimum above the current maximum first raises the maximum to
		// aMinimum plus the minor spacing. For example, with maximum 100 and spacing 5,
		// setMinimum(120) sets maximum 125 and then minimum 120.
		if (aMinimum > getMaximum()) {
			setMaximum(aMinimum + getMinorTickSpacing());
		}
		properties.set(QSlider.minimum, aMinimum);
	}
	
	public void setMinorTickSpacing(double aMinorTickSpacing) {
		assertCanLayout();
		// Same positivity guard as the major spacing; the minor spacing is also the gap used when
		// setMinimum or setMaximum moves the other bound.
		if (aMinorTickSpacing > 0)
			properties.set(QSlider.minorTickSpacing, aMinorTickSpacing);
	}
	
	public void setOrientation(QHasSlider.Orientation aOrientation) {
		assertCanLayout();
		properties.set(QSlider.orientation, aOrientation);
	}
	
	public void setSnapToTicks(boolean aSnapToTicks) {
		assertCanLayout();
		properties.set(QSlider.snapToTicks, aSnapToTicks);
	}
	public boolean canSetMaximum() {
		return canLayout();
	}

	public boolean canSetMinimum() {
		return canLayout();
	}


	public QValue getValue() {
		// An unset value reads as the engine's shared zero QValue.
		return properties.get(QSlider.value, QInternalValueFactory.cZeroValue);
	}

	public void setValue(QValue aValue) {
		// Writes with no layout check; canSetValue is the interaction gate for this property.
		properties.set(QSlider.value, aValue);
	}
	public String getType() {
		return Messages.getString("Slider_TypeName");
	}

	public boolean canSetDisplayLabels() {
		return canLayout();
	}

	public boolean canSetDisplayTicks() {
		return canLayout();
	}

	public boolean canSetInverted() {
		return canLayout();
	}

	public boolean canSetMajorTickSpacing() {
		return canLayout();
	}

	public boolean canSetMinorTickSpacing() {
		return canLayout();
	}

	public boolean canSetOrientation() {
		return canLayout();
	}

	public boolean canSetSnapToTicks() {
		return canLayout();
	}
	public boolean canSetValue() {
		// Returns true without a canvas; otherwise the canvas's canInteract answers.
		if (getCanvas() != null) {
			if (!getCanvas().canInteract(this))
				return false;
		}
		return true;
	}
	@Override
	public Set<XProperty<?, ?>> getBindableProperties() {
		// Adds the range bounds and the value to the set returned by the superclass and returns
		// that same set.
		Set<XProperty<?, ?>> result = super.getBindableProperties();
		result.add(QSlider.minimum);
		result.add(QSlider.maximum);
		result.add(QSlider.value);
		return result;
	}
	public boolean canSetFontBold() {
		// Font, colour and number-format properties count as settable only while labels are
		// displayed; the setters themselves check only assertCanLayout.
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public boolean canSetFontFace() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public boolean canSetFontItalic() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public boolean canSetFontSize() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public boolean canSetFontStrikethrough() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public boolean canSetFontUnderline() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public void setFontBold(boolean aNewBold) {
		assertCanLayout();
		properties.set(IHasFont.fontBold, aNewBold);
	}

	public void setFontFace(String aNewFontFace) {
		assertCanLayout();
		properties.set(IHasFont.fontFace, aNewFontFace);
	}

	public void setFontItalic(boolean aNewItalic) {
		assertCanLayout();
		properties.set(IHasFont.fontItalic, aNewItalic);
	}

	public void setFontSize(float aNewFontSize) {
		assertCanLayout();
		properties.set(IHasFont.fontSize, aNewFontSize);
	}

	public void setFontStrikethrough(boolean aNewStrikeThrough) {
		assertCanLayout();
		properties.set(IHasFont.fontStrikethrough, aNewStrikeThrough);
	}

	public void setFontUnderline(boolean aNewUnderline) {
		assertCanLayout();
		properties.set(IHasFont.fontUnderline, aNewUnderline);
	}

	public String getFontFace() {
		// Fallbacks are read from FontPreferences on every call, so an unset font property follows
		// the current preference font.
		return properties.get(IHasFont.fontFace,FontPreferences.getDefaultFont().getFontName() );
	}

	public float getFontSize() {
		return properties.get(IHasFont.fontSize, FontPreferences.getDefaultFont().getSize2D());
	}

	public boolean isFontBold() {
		return properties.get(IHasFont.fontBold, FontPreferences.getDefaultFont().isBold());
	}

	public boolean isFontItalic() {
		return properties.get(IHasFont.fontItalic, FontPreferences.getDefaultFont().isItalic());
	}

	public boolean isFontStrikethrough() {
		// Strikethrough and underline fall back to false rather than to the preference font.
		return properties.get(IHasFont.fontStrikethrough, false);
	}

	public boolean isFontUnderline() {
		return properties.get(IHasFont.fontUnderline, false);
	}

	public Color getForegroundColor() {
		return properties.get(IHasTextFormat.foregroundColor, FontPreferences.getDefaultFontColor());
	}

	public boolean canSetForegroundColor() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public void setForegroundColor(Color aNewColor) {
		assertCanLayout();
		properties.set(IHasTextFormat.foregroundColor, aNewColor);
	}
	public INumberFormat.Single getNumberFormat() {
		// The stored format is cast to the Single variant; the fallback comes from the standard
		// factory's "general" format.
		return (INumberFormat.Single) properties.get(IHasNumberFormat.numberFormat, XStandardNumberFormat.cFactory.getNumberFormat("general", null));
	}

	public boolean canSetNumberFormat() {
		if (canLayout() && isDisplayLabels())
			return true;
		else return false;
	}

	public void setNumberFormat(INumberFormat aNewNumberFormat) {
		assertCanLayout();
		properties.set(IHasNumberFormat.numberFormat, aNewNumberFormat);
	}
}
