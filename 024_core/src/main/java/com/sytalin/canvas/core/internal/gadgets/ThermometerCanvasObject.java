/*
 * Holds the settings of a thermometer gadget drawn on a canvas: mercury colour, whether the value
 * shows in the bulb, three value ranges (each with an on/off flag, colour and bounds) and the
 * outline line style. Every setting lives in the property store built in the constructor. Getters
 * read it with a built-in default, so an unset property still returns a value. Setters first call
 * assertCanLayout and then write to the store. The store's callback then notifies listeners and
 * the object. Cloning gives the copy its own store and its own callback.
 */
package com.sytalin.canvas.core.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.awt.Color;
import java.awt.Font;

public class ThermometerCanvasObject extends AbstractNumericalGadgetCanvasObject<QThermometer>
		implements
		QThermometer {

	/**
	 * Default fill colours for the three ranges, returned by the range colour getters until a
	 * colour has been stored.
	 */
	protected static final Color NORMAL_RANGE_COLOR = new Color(142, 206, 142);
	protected static final Color WARNING_RANGE_COLOR = new Color(253, 253, 133);
	protected static final Color CRITICAL_RANGE_COLOR = new Color(225, 114, 114);
	/**
	 * Per-instance default mercury paint, returned by getMercuryColor while no mercury colour is
	 * stored.
	 */
	private final SubxColor defaultMercury = new SubxColor(221, 128, 128);
	private final Color defaultLineColor = new Color(216, 216, 216);

	public ThermometerCanvasObject() {
		// The store must exist before the block below, which writes into it. The callback is built
		// from this instance, so notifications name this object.
		properties = HashPropertyStore.create(createCallBack(), QThermometer.class);
		
		// Starting size and the default label font's face, size, weight and slant are written
		// through performOutsideTransaction rather than directly.
		TransactionManager.instance().performOutsideTransaction(() -> {
	         setObjectHeight(180);
	         setObjectWidth(90);
	         final Font font =  FontDefaults.getDefaultLabelFont();
	         properties.set(IHasFont.fontFace, font.getFamily());
	         // getSize2D yields a float; the cast stores it as a double, so a fractional size such
	         // as 10.5 is kept.
	         properties.set(IHasFont.fontSize, (double)font.getSize2D());
	         properties.set(IHasFont.fontBold, font.isBold());
	         properties.set(IHasFont.fontItalic, font.isItalic());
	         properties.set(IHasTextFormat.foregroundColor, DEFAULT_TEXT_COLOR);
	      });
		
	}
	
	// Forwards each property change to the registered listeners, then to the canvas object itself.
	protected HashPropertyStore.Callback<QThermometer> createCallBack() {
		 return new HashPropertyStore.Callback<QThermometer>() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public <V> void notifyPropertyChanged(XProperty<? super QThermometer, V> p, V oldValue, V newValue) {
				
				// Listeners are told first, in array order, before the object's own no-argument
				// notification. The raw Listener type is why the unchecked warnings are
				// suppressed.
				for(IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
					pol.propertyDidChange(ThermometerCanvasObject.this, p, oldValue, newValue);
				}
				// The qualifier is required. Inside the anonymous class, the simple name
				// notifyPropertyChanged resolves to the callback's own three-argument method and
				// hides the outer one.
				ThermometerCanvasObject.this.notifyPropertyChanged();
			}
		 };
	}

	public String getType() {
		// The displayed type name comes from the message bundle by key, not from a fixed string.
		return Messages.getString("ThermometerCanvasObject_Type"); //$NON-NLS-1$
	}

	@Override
	public boolean canSetMercuryColor() {
		// The mercury, bulb and range-colour switches are all editable exactly when the object can
		// be laid out.
		return canLayout();
	}

	@Override
	public boolean canSetShowValueInBulb() {
		return canLayout();
	}

	@Override
	public boolean canSetUseRangeColors() {
		return canLayout();
	}

	@Override
	public SubxPaint getMercuryColor() {
			return properties.get(QThermometer.mercuryColor,  defaultMercury);
	}

	@Override
	public boolean isShowValueInBulb() {
		return properties.get(QThermometer.showValueInBulb, false);
	}

	@Override
	public boolean isUseRangeColors() {
		return properties.get(QThermometer.useRangeColors, false);
	}

	@Override
	public void setMercuryColor(final SubxPaint color) {
		assertCanLayout();
		properties.set(QThermometer.mercuryColor, color);
		
	}

	@Override
	public void setShowValueInBulb(final boolean show) {
		assertCanLayout();
		properties.set(QThermometer.showValueInBulb, show);
		
	}

	@Override
	public void setUseRangeColors(final boolean use) {
		assertCanLayout();
		properties.set(QThermometer.useRangeColors, use);
		
	}

	@Override
	public boolean canSetUseCriticalRange() {
		return canLayout();
	}

	@Override
	public boolean canSetUseNormalRange() {
		return canLayout();
	}

	@Override
	public boolean canSetUseWarningRange() {
		return canLayout();
	}

	@Override
	public boolean canSetCriticalRangeColor() {
		// A range's colour and bounds are offered for editing only while that range's use flag is
		// on. The setters themselves check only assertCanLayout, not the flag.
		return canLayout() && isUseCriticalRange();
	}

	@Override
	public boolean canSetCriticalRangeMaximum() {
		return canLayout() && isUseCriticalRange();
	}

	@Override
	public boolean canSetCriticalRangeMinimum() {
		return canLayout() && isUseCriticalRange();
	}

	@Override
	public boolean canSetNormalRangeColor() {
		return canLayout() && isUseNormalRange();
	}

	@Override
	public boolean canSetNormalRangeMaximum() {
		return canLayout() && isUseNormalRange();
	}

	@Override
	public boolean canSetNormalRangeMinimum() {
		return canLayout() && isUseNormalRange();
	}

	@Override
	public boolean canSetWarningRangeColor() {
		return canLayout() && isUseWarningRange();
	}

	@Override
	public boolean canSetWarningRangeMaximum() {
		return canLayout() && isUseWarningRange();
	}

	@Override
	public boolean canSetWarningRangeMinimum() {
		return canLayout() && isUseWarningRange();
	}

	@Override
	public Color getCriticalRangeColor() {
		return properties.get(QThermometer.criticalRangeColor, CRITICAL_RANGE_COLOR);
	}

	@Override
	public double getCriticalRangeMaximum() {
		// Default bounds chain end to end: normal 0 to 50, warning 50 to 75, critical 75 to 100.
		// Neighbouring ranges share their boundary values.
		return properties.get(QThermometer.criticalRangeMaximum, 100.0);
	}

	@Override
	public double getCriticalRangeMinimum() {
		return properties.get(QThermometer.criticalRangeMinimum, 75.0);
	}

	@Override
	public Color getNormalRangeColor() {
		return properties.get(QThermometer.normalRangeColor, NORMAL_RANGE_COLOR);
	}

	@Override
	public double getNormalRangeMaximum() {
		return properties.get(QThermometer.normalRangeMaximum, 50.0);
	}

	@Override
	public double getNormalRangeMinimum() {
		return properties.get(QThermometer.normalRangeMinimum, 0.0);
	}

	@Override
	public Color getWarningRangeColor() {
		return properties.get(QThermometer.warningRangeColor, WARNING_RANGE_COLOR);
	}

	@Override
	public double getWarningRangeMaximum() {
		return properties.get(QThermometer.warningRangeMaximum, 75.0);
	}

	@Override
	public double getWarningRangeMinimum() {
		return properties.get(QThermometer.warningRangeMinimum, 50.0);
	}

	@Override
	public boolean isUseCriticalRange() {
		// All three range flags default to false, so a new thermometer shows no ranges until one
		// is switched on.
		return properties.get(QThermometer.useCriticalRange, false);
	}

	@Override
	public boolean isUseNormalRange() {
		return properties.get(QThermometer.useNormalRange, false);
	}

	@Override
	public boolean isUseWarningRange() {
		return properties.get(QThermometer.useWarningRange, false);
	}

	@Override
	public void setCriticalRangeColor(final Color color) {
		assertCanLayout();
		properties.set(QThermometer.criticalRangeColor, color);
		
	}

	@Override
	public void setCriticalRangeMaximum(final double max) {
		assertCanLayout();
		// Any double is stored as given. Nothing compares it with the matching minimum or with the
		// other ranges.
		properties.set(QThermometer.criticalRangeMaximum, max);
		
	}

	@Override
	public void setCriticalRangeMinimum(final double min) {
		assertCanLayout();
		properties.set(QThermometer.criticalRangeMinimum, min);
	}

	@Override
	public void setNormalRangeColor(final Color color) {
		assertCanLayout();
		properties.set(QThermometer.normalRangeColor, color);
		
	}

	@Override
	public void setNormalRangeMaximum(final double max) {
		assertCanLayout();
		properties.set(QThermometer.normalRangeMaximum, max);
		
	}

	@Override
	public void setNormalRangeMinimum(final double min) {
		assertCanLayout();
		properties.set(QThermometer.normalRangeMinimum, min);
		
	}

	@Override
	public void setUseCriticalRange(final boolean use) {
		assertCanLayout();
		// Turning a range off writes only the flag. The stored colour and bounds stay and apply
		// again if the range is turned back on.
		properties.set(QThermometer.useCriticalRange, use);
		
	}

	@Override
	public void setUseNormalRange(final boolean use) {
		assertCanLayout();
		properties.set(QThermometer.useNormalRange, use);
		
	}

	@Override
	public void setUseWarningRange(final boolean use) {
		assertCanLayout();
		properties.set(QThermometer.useWarningRange, use);
		
	}

	@Override
	public void setWarningRangeColor(final Color color) {
		assertCanLayout();
		properties.set(QThermometer.warningRangeColor, color);
		
	}

	@Override
	public void setWarningRangeMaximum(final double max) {
		assertCanLayout();
		properties.set(QThermometer.warningRangeMaximum, max);
		
	}

	@Override
	public void setWarningRangeMinimum(final double min) {
		assertCanLayout();
		properties.set(QThermometer.warningRangeMinimum, min);
		
	}
	
	@Override
	public ThermometerCanvasObject clone() {
		// The properties reference from super.clone is replaced by a copy of this store. Settings
		// changed later on either object then stay separate.
		ThermometerCanvasObject clone = (ThermometerCanvasObject) super.clone();
		clone.properties = properties.clone();
		// The copied store gets a callback built from the clone. Its change notifications then
		// name the clone and use the clone's listener array.
		clone.properties.setCallback(clone.createCallBack());
		return clone;
	}


	public int getLineThickness() {
		// lineThickness, linePattern and lineColor are property keys reached without a qualifier,
		// unlike the QThermometer keys above.
		return  properties.get(lineThickness, 1);
	}

	public XLineStyle.LinePattern getLinePattern() {
		 // With no stored pattern this returns cNoLine, so an outline appears only after a pattern
		 // has been set.
		 return properties.get(linePattern, XLineStyle.LinePattern.cNoLine);
	}


	public Color  getLineColor() {
		return properties.get(lineColor, defaultLineColor);
	}

	public boolean canSetLineThickness() {
		return canLayout();
	}

	/**
	 * The outline setters follow the same rule as the others: assertCanLayout first, then a store
	 * write, which fires the callback.
	 */
	public void setLineThickness(final int thickness) {
		assertCanLayout();
		properties.set(lineThickness, thickness);
		
	}

	public boolean canSetLinePattern() {
		return canLayout();
	}

	public void setLinePattern(final XLineStyle.LinePattern pattern) {
		assertCanLayout();
		properties.set(linePattern, pattern);
		
	}

	public boolean canSetLineColor() {
		return canLayout();
	}

	public void setLineColor(final Color color) {
		assertCanLayout();
		properties.set(lineColor, color);
		
	}
}
