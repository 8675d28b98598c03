/*
 * Keeps a chart legend's layout, font and font colour. Each change is posted as a ValueChange, and
 * registered property listeners are then notified. Visibility is not a separate field: a hidden
 * legend is the cLegendHidden layout, and the last visible layout is remembered in memory so that
 * showing the legend again restores it. Font attribute setters replace the whole Font and report
 * only the attribute they set. Loading from XML assigns fields directly, except for the deprecated
 * legendVisible tag.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.iapi.QInternalChartLegend;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLFontTag;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

public class ChartLegend extends AbstractNotifier implements QInternalChartLegend, SubxPublicCloneable {
	
	private IHasLegendLayout.LegendLayout layout = IHasLegendLayout.LegendLayout.cLegendVerticalLayout;
	/**
	 * The layout most recently replaced while visible. It stays null until setLegendLayout runs
	 * from a visible layout, and it is not persisted.
	 */
	private transient IHasLegendLayout.LegendLayout lastVisibleLayout;
	private Font chartLegendFont;
	private Color legendFontColor;
	
	public ChartLegend() {
		this(null);
	}
	
	/**
	 * Defaults are the chart default font and black text; the chart definition argument is not
	 * stored.
	 */
	public ChartLegend(ChartDefinition chartDef) {
		super();
		this.chartLegendFont = ChartDefinition.cDefaultChartFont;
		this.legendFontColor = Color.BLACK;
	}
	
	@Override
	public void setLegendFont(Font font) {
		// The four attributes are captured before the font is replaced so that each one can be
		// compared afterwards.
		final String oldFace = chartLegendFont.getFamily();
		final float oldSize = chartLegendFont.getSize2D();
		final boolean oldBold = chartLegendFont.isBold();
		final boolean oldItalic = chartLegendFont.isItalic();
		setFont(font);
		// Each listener gets one event per attribute that actually differs; for example, going
		// from a 10pt plain font to a 12pt bold one in the same family sends only fontSize and
		// fontBold.
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			if (!ObjectUtilities.equals(oldFace, getFontFace())) {
				listener.propertyDidChange(this, IHasFont.fontFace, oldFace, getFontFace());
			}
			if (oldSize != getFontSize()) {
				listener.propertyDidChange(this, IHasFont.fontSize, oldSize, getFontSize());
			}
			if (oldItalic != isFontItalic()) {
				listener.propertyDidChange(this, IHasFont.fontItalic, oldItalic, isFontItalic());
			}
			if (oldBold != isFontBold()) {
				listener.propertyDidChange(this, IHasFont.fontBold, oldBold, isFontBold());
			}
		}
	}
	
	protected void setFont(Font newValue) {
		// The field is assigned only through the anonymous set method, which the posted change
		// invokes with the new value.
		new ValueChange<Font>(this.chartLegendFont, newValue) {
			@Override
			protected void set(Font value) {
				chartLegendFont = value;
			}
		}.post();
	}
	
	protected boolean canFormatChart() {
		// Always true here, so every can-set check that delegates to this method reports true for
		// this class.
		return true;
	}
	
	// FOREGROUND COLOR
	
	@Override
	public boolean canSetForegroundColor() {
		return canFormatChart();
	}
	
	@Override
	public Color getForegroundColor() {
		return legendFontColor;
	}

	@Override
	public void setForegroundColor(final Color color) {
		// The old colour is captured first because posting the change replaces the field.
		Color oldColor = this.legendFontColor;
		new ValueChange<Color>(this.legendFontColor, color) {
			@Override
			protected void set(Color value) {
				legendFontColor = value;
			}
		}.post();
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasForeground.foregroundColor, oldColor, color);
		}
	}
	
	// IHasFont implementation
	
	@Override
	public Font getLegendFont() {
		return chartLegendFont;
	}
	
	// Font bold
	@Override
	public boolean canSetFontBold() {
		return canFormatChart();
	}
	
	// Font face
	@Override
	public boolean canSetFontFace() {
		return canFormatChart();
	}
	
	// Font italic
	@Override
	public boolean canSetFontItalic() {
		return canFormatChart();
	}
	
	// Font size
	@Override
	public boolean canSetFontSize() {
		return canFormatChart();
	}
	
	// Font strikethrough
	@Override
	public boolean canSetFontStrikethrough() {
		// Strikethrough and underline are unsupported: their can-set checks and getters return
		// false, and their setters do nothing.
		return false;
	}
	
	// Font underline
	@Override
	public boolean canSetFontUnderline() {
		return false;
	}

	@Override
	public String getFontFace() {
		return chartLegendFont.getFamily();
	}

	@Override
	public float getFontSize() {
		return chartLegendFont.getSize2D();
	}

	@Override
	public boolean isFontBold() {
		return chartLegendFont.isBold();
	}

	@Override
	public boolean isFontItalic() {
		return chartLegendFont.isItalic();
	}

	@Override
	public boolean isFontStrikethrough() {
		return false;
	}

	@Override
	public boolean isFontUnderline() {
		return false;
	}

	@Override
	public void setFontBold(boolean value) {
		boolean oldValue = isFontBold();
		// The font is rebuilt from the current font with the new bold flag and the current italic
		// flag.
		setFont(FormatUtilities.getFont(chartLegendFont, value, isFontItalic()));
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontBold, oldValue, value);
		}
	}

	@Override
	public void setFontFace(String value) {
		String oldValue = getFontFace();
		setFont(FormatUtilities.getFont(chartLegendFont, value));
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontFace, oldValue, value);
		}
	}

	@Override
	public void setFontItalic(boolean value) {
		boolean oldValue = isFontItalic();
		setFont(FormatUtilities.getFont(chartLegendFont, isFontBold(), value));
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontItalic, oldValue, value);
		}
	}

	@Override
	public void setFontSize(float value) {
		float oldValue = getFontSize();
		// Font.deriveFont(float) keeps the family and style and changes only the point size.
		setFont(chartLegendFont.deriveFont(value));
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasFont.fontSize, oldValue, value);
		}
	}

	@Override
	public void setFontStrikethrough(boolean value) {
	}

	@Override
	public void setFontUnderline(boolean value) {
	}
	
	@Override
	public boolean canSetLegendLayout() {
		return canFormatChart();
	}

	@Override
	public boolean canSetLegendVisible() {
		return canFormatChart();
	}

	@Override
	public boolean isLegendVisible() {
		// Visibility is derived from the layout alone.
		return (layout != IHasLegendLayout.LegendLayout.cLegendHidden);
	}

	@Override
	public void setLegendVisible(boolean value) {
		// Showing an already visible legend does nothing. Showing a hidden one restores the last
		// visible layout, or the vertical layout if none is recorded. For example, a legend in
		// layout L that is hidden and then shown returns to L.
		if (value && !isLegendVisible())
			setLegendLayout(lastVisibleLayout == null ? IHasLegendLayout.LegendLayout.cLegendVerticalLayout : lastVisibleLayout);
		else if (!value)
			setLegendLayout(IHasLegendLayout.LegendLayout.cLegendHidden);
	}

	@Override
	public IHasLegendLayout.LegendLayout getLegendLayout() {
		return layout;
	}

	@Override
	public void setLegendLayout(final IHasLegendLayout.LegendLayout value) {
		final IHasLegendLayout.LegendLayout oldValue = getLegendLayout();
		final boolean oldVisible;
		// Only a visible layout is recorded, so hiding an already hidden legend keeps the earlier
		// visible layout.
		if (oldValue != IHasLegendLayout.LegendLayout.cLegendHidden)
			lastVisibleLayout = oldValue;
		// Visibility is sampled before the change so that a flip can be detected afterwards.
		oldVisible = isLegendVisible();
		
		//this will issue a change if the layout changes
		new ValueChange<IHasLegendLayout.LegendLayout>(oldValue, value) {
			@Override
			protected void set(IHasLegendLayout.LegendLayout value) {
				layout = value;
			}
		}.post();
		// Listeners receive the layout event on every call, whether or not the value differs.
		for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasLegendLayout.legendLayout, oldValue, value);
		}
		
		// The visibility event is sent only when the change crosses to or from the hidden layout.
		if (oldVisible != isLegendVisible())
			for (final IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
				listener.propertyDidChange(this, QChartLegend.legendVisible, oldVisible, isLegendVisible());
			}
	}

	private static final XMLTag cLegendLayoutTag = new XMLEnumTag("legendLayout", IHasLegendLayout.LegendLayout.class);
	private static final XMLTag cLegendVisibleTag = new XMLBooleanTag("legendVisible").deprecate();
	private static final XMLTag cLegendFontTag = new XMLFontTag("legendFont");
	private static final XMLTag cLegendFontColorTag = new XMLColorTag("legendFontColor");
	
	@Override
	public Object getXMLTagValue(XMLTag key) {
		if (key == cLegendFontTag)
			return chartLegendFont;
		if (key == cLegendFontColorTag)
			return legendFontColor;
		if (key == cLegendLayoutTag)
			return layout;
		throw new InvalidTagException(this, key);
	}

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tList = CollectionUtilities.createArrayList();
		tList.add(cLegendFontTag);
		tList.add(cLegendFontColorTag);
		tList.add(cLegendLayoutTag);
		tList.add(cLegendVisibleTag);
		return tList;
	}

	@Override
	public void setXMLTagValue(XMLTag key, Object value) {
		// Loaded values are assigned directly, with no posted change, no listener events and no
		// update of lastVisibleLayout.
		if (key == cLegendLayoutTag)
			layout = (IHasLegendLayout.LegendLayout) value;
		else if (key == cLegendVisibleTag) {
			// The legacy visibility flag goes through setLegendVisible, so false hides the legend.
			// True has an effect only if the layout is hidden at that moment, which depends on
			// whether legendLayout was applied first.
			setLegendVisible(((Boolean) value).booleanValue());
		} else if (key == cLegendFontTag)
			chartLegendFont = (Font) value;
		else if (key == cLegendFontColorTag)
			legendFontColor = (Color) value;
		else
			throw new InvalidTagException(this, key);			
	}
	
	@Override
	public ChartLegend clone() {
		return (ChartLegend) super.clone();
	}

}
