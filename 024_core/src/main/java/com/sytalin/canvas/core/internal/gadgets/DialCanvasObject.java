/*
 * Dial gadget that stores its look in a QDial-typed property store: frame, background, needle
 * paints and style, dial type, minor ticks, and three optional value bands (normal, warning,
 * critical), each with its own colour and bounds. The constructor creates the store with a
 * callback that forwards every property change to the registered listeners and then to the
 * widget's general change notification. It then stores an initial size, label font and foreground
 * colour. Every setter calls assertCanLayout() before writing. clone() gives the copy its own
 * store, rebound to the copy's listeners.
 */
package com.sytalin.canvas.core.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QDial;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.awt.Color;
import java.awt.Font;

public class DialCanvasObject extends AbstractNumericalGadgetCanvasObject<QDial> implements QDial
{
	/**
	 * Default band colours, used when no warning or critical colour is stored.
	 */
	protected static final Color WARNING_COLOR = new Color(230, 204, 109);
	protected static final Color CRITICAL_COLOR = new Color(218, 113, 113);
	
	private SubxPaint defaultNeedlePaint = new SubxColor(230, 179, 121);
	/**
	 * By default the outline uses the same paint object as the needle fill.
	 */
	private SubxPaint defaultNeedleOutlinePaint = defaultNeedlePaint;
	private SubxPaint defaultBackgroundPaint = SubxColor.WHITE;
	private SubxPaint defaultDialFramePaint = new SubxColor(149, 149, 222);
	/**
	 * This colour is copied into the foregroundColor property in the constructor, so it overrides
	 * the base class's black fallback.
	 */
	private Color foreground = new Color(124, 124, 204);

	/**
	 * Constructor
	 */
	public DialCanvasObject()
	{
		super();
		// The store must exist before the lambda below runs, because the lambda writes into it.
		properties = HashPropertyStore.<QDial> create(createCallBack(), QDial.class);
		// The initial size and font are written through the transaction manager's
		// outside-transaction path.
		TransactionManager.instance().performOutsideTransaction(() ->
			{
				setObjectHeight(180d);
				setObjectWidth(180d);
				// The bold 11-point label font is split into four stored font properties. Because
				// they are stored, the base class's font fallbacks never apply to a new dial.
				final Font objectFont = FontDefaults.getLabelFont(Font.BOLD, 11);
				properties.set(IHasFont.fontFace, objectFont.getFamily());
				properties.set(IHasFont.fontSize, objectFont.getSize2D());
				properties.set(IHasFont.fontBold, objectFont.isBold());
				properties.set(IHasFont.fontItalic, objectFont.isItalic());
				properties.set(foregroundColor, foreground);
			});
	}

	private HashPropertyStore.Callback<QDial> createCallBack()
	{
		return new HashPropertyStore.Callback<QDial>()
				{
					@Override
					public <V> void notifyPropertyChanged(XProperty<? super QDial, V> property, V oldValue, V newValue)
					{
						// Each listener gets the old and new values. The widget-wide
						// notifyPropertyChanged() runs only after all listeners have been called.
						for (final IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class))
						{
							pol.propertyDidChange(DialCanvasObject.this, property, oldValue, newValue);
						}
						DialCanvasObject.this.notifyPropertyChanged();
					}
				};
	}

	@Override
	public String getType()
	{
		// The type name is a localised string looked up by key.
		return Messages.getString("DialCanvasObject_Type");
	}

	/*
	 * From QDial
	 */
	@Override
	public boolean canSetDialFrameColor()
	{
		return canLayout();
	}

	@Override
	public boolean canSetDialType()
	{
		return canLayout();
	}

	@Override
	public boolean canSetNeedleFillColor()
	{
		// The fill colour can be edited only with the Standard needle style; under any other style
		// the stored fill stays but is reported as not editable.
		return canLayout() && getNeedleStyle() == QDial.NeedleStyle.Standard;
	}

	@Override
	public boolean canSetNeedleOutlineColor()
	{
		return canLayout();
	}
	
	@Override
	public boolean canSetNeedleStyle()
	{
		return canLayout();
	}

	@Override
	public SubxPaint getDialFrameColor()
	{
		return properties.get(QDial.dialFrameColor, defaultDialFramePaint);
	}
	
	@Override
	public boolean canSetDialBackgroundColor()
	{
		return canLayout();
	}
	
	@Override
	public SubxPaint getDialBackgroundColor()
	{
		return properties.get(dialBackgroundColor, defaultBackgroundPaint);
	}
	
	@Override
	public void setDialBackgroundColor(SubxPaint color)
	{
		assertCanLayout();
		properties.set(dialBackgroundColor, color);
	}
	
	@Override
	public QDial.DialType getDialType()
	{
		// With no type stored, the dial is Circular.
		return properties.get(dialType, QDial.DialType.Circular);
	}

	@Override
	public SubxPaint getNeedleFillColor()
	{
		return properties.get(QDial.needleFillColor, defaultNeedlePaint);
	}
	
	@Override
	public SubxPaint getNeedleOutlineColor()
	{
		return properties.get(QDial.needleOutlineColor, defaultNeedleOutlinePaint);
	}

	@Override
	public NeedleStyle getNeedleStyle()
	{
		return properties.get(QDial.needleStyle, QDial.NeedleStyle.Standard);
	}

	@Override
	public void setDialFrameColor(SubxPaint color)
	{
		assertCanLayout();
		properties.set(QDial.dialFrameColor, color);
	}

	@Override
	public void setDialType(QDial.DialType type)
	{
		assertCanLayout();
		properties.set(dialType, type);
	}

	@Override
	public void setNeedleFillColor(SubxPaint color)
	{
		assertCanLayout();
		properties.set(needleFillColor, color);
	}
	
	@Override
	public void setNeedleOutlineColor(SubxPaint color)
	{
		assertCanLayout();
		properties.set(needleOutlineColor, color);
	}

	@Override
	public void setNeedleStyle(NeedleStyle style)
	{
		assertCanLayout();
		properties.set(needleStyle, style);
	}

	@Override
	public boolean canSetUseCriticalRange()
	{
		return canLayout();
	}
	
	@Override
	public boolean canSetUseNormalRange()
	{
		return canLayout();
	}
	
	@Override
	public boolean canSetUseWarningRange()
	{
		return canLayout();
	}
	
	@Override
	public boolean canSetCriticalRangeColor()
	{
		// A band's colour and bounds are reported as editable only while that band is switched on.
		// The setters themselves check only canLayout(), not the band's use flag.
		return canLayout() && isUseCriticalRange();
	}
	
	@Override
	public boolean canSetCriticalRangeMaximum()
	{
		return canLayout() && isUseCriticalRange();
	}
	
	@Override
	public boolean canSetCriticalRangeMinimum()
	{
		return canLayout() && isUseCriticalRange();
	}
	
	@Override
	public boolean canSetNormalRangeColor()
	{
		return canLayout() && isUseNormalRange();
	}
	
	@Override
	public boolean canSetNormalRangeMaximum()
	{
		return canLayout() && isUseNormalRange();
	}
	
	@Override
	public boolean canSetNormalRangeMinimum()
	{
		return canLayout() && isUseNormalRange();
	}
	
	@Override
	public boolean canSetWarningRangeColor()
	{
		return canLayout() && isUseWarningRange();
	}
	
	@Override
	public boolean canSetWarningRangeMaximum()
	{
		return canLayout() && isUseWarningRange();
	}
	
	@Override
	public boolean canSetWarningRangeMinimum()
	{
		return canLayout() && isUseWarningRange();
	}
	
	@Override
	public Color getCriticalRangeColor()
	{
		return properties.get(criticalRangeColor, CRITICAL_COLOR);
	}
	
	@Override
	public double getCriticalRangeMaximum()
	{
		// The default bands tile the default 0–100 scale: normal 0–50, warning 50–75, critical
		// 75–100. For example, a value of 60 falls in the warning band once that band is switched
		// on.
		return properties.get(criticalRangeMaximum, Double.valueOf(100.0));
	}
	
	@Override
	public double getCriticalRangeMinimum()
	{
		return properties.get(criticalRangeMinimum, Double.valueOf(75.0));
	}
	
	@Override
	public Color getNormalRangeColor()
	{
		// The normal band shares the gadget's black default text colour rather than having a
		// colour of its own.
		return properties.get(normalRangeColor, DEFAULT_TEXT_COLOR);
	}
	
	@Override
	public double getNormalRangeMaximum()
	{
		return properties.get(normalRangeMaximum, Double.valueOf(50.0));
	}
	
	@Override
	public double getNormalRangeMinimum()
	{
		return properties.get(normalRangeMinimum, Double.valueOf(0.0));
	}
	
	@Override
	public Color getWarningRangeColor()
	{
		return properties.get(warningRangeColor, WARNING_COLOR);
	}
	
	@Override
	public double getWarningRangeMaximum()
	{
		return properties.get(warningRangeMaximum, Double.valueOf(75.0));
	}
	
	@Override
	public double getWarningRangeMinimum()
	{
		return properties.get(warningRangeMinimum, Double.valueOf(50.0));
	}
	
	@Override
	public boolean isUseCriticalRange()
	{
		// All three bands are off until switched on, so a new dial draws no bands.
		return properties.get(useCriticalRange, Boolean.valueOf(false));
	}
	
	@Override
	public boolean isUseNormalRange()
	{
		return properties.get(useNormalRange, Boolean.valueOf(false));
	}
	
	@Override
	public boolean isUseWarningRange()
	{
		return properties.get(useWarningRange, Boolean.valueOf(false));
	}
	
	@Override
	public void setCriticalRangeColor(Color color)
	{
		assertCanLayout();
		properties.set(criticalRangeColor, color); 
	}
	
	@Override
	public void setCriticalRangeMaximum(double max)
	{
		assertCanLayout();
		properties.set(criticalRangeMaximum, max);
	}
	
	@Override
	public void setCriticalRangeMinimum(double min)
	{
		assertCanLayout();
		properties.set(criticalRangeMinimum, min);
	}
	
	@Override
	public void setNormalRangeColor(Color color)
	{
		assertCanLayout();
		properties.set(normalRangeColor, color);
	}
	
	@Override
	public void setNormalRangeMaximum(double max)
	{
		assertCanLayout();
		properties.set(normalRangeMaximum, max);
	}
	
	@Override
	public void setNormalRangeMinimum(double min)
	{
		assertCanLayout();
		properties.set(normalRangeMinimum, min);
	}
	
	@Override
	public void setUseCriticalRange(boolean use)
	{
		assertCanLayout();
		properties.set(useCriticalRange, use);
	}
	
	@Override
	public void setUseNormalRange(boolean use)
	{
		assertCanLayout();
		properties.set(useNormalRange, use);
	}
	
	@Override
	public void setUseWarningRange(boolean use)
	{
		assertCanLayout();
		properties.set(useWarningRange, use);
	}
	
	@Override
	public void setWarningRangeColor(Color color)
	{
		assertCanLayout();
		properties.set(warningRangeColor, color);
	}
	
	@Override
	public void setWarningRangeMaximum(double max)
	{
		assertCanLayout();
		properties.set(warningRangeMaximum, max);
	}
	
	@Override
	public void setWarningRangeMinimum(double min)
	{
		assertCanLayout();
		properties.set(warningRangeMinimum, min);
	}

	@Override
	public boolean canSetShowMinorTicks()
	{
		return canLayout();
	}

	@Override
	public boolean isShowMinorTicks()
	{
		// Minor ticks are hidden by default.
		return properties.get(showMinorTicks, Boolean.valueOf(false));
	}

	@Override
	public void setShowMinorTicks(boolean show)
	{
		assertCanLayout();
		properties.set(showMinorTicks, show);
	}

	@Override
	public DialCanvasObject clone()
	{
		// super.clone() alone would leave the copy pointing at this dial's store. The store is
		// therefore cloned, and its callback is rebound so that the copy's changes notify the
		// copy's listeners, not the original's.
		final DialCanvasObject clone = (DialCanvasObject) super.clone();
		clone.properties = properties.clone();
		clone.properties.setCallback(clone.createCallBack());
		return clone;
	}
}
