/*
 * Canvas object that places a legacy chart on a canvas, gives it a border line style and a
 * background image source, and exposes the chart's own adapters through its interface lookup.
 * While wired it holds one activation on the chart's view projection, counted on the projection
 * itself so several members can share it. Border changes go through setLineStyle, which checks
 * canLayout, posts the change and clears caches, and the public setters then notify property
 * listeners with old and new values. The image source is owned by this object and reports
 * background image changes back through a shared listener, which must be re-created or re-attached
 * whenever the image source or the object itself is replaced.
 */
package com.sytalin.chartgrid.core.legacy.canvas;

import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.canvas.core.iapi.ComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.XHasImage;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.style.DrawLineStyle;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.util.List;
import java.util.Set;

public class ChartMemberCanvasObject extends ComponentModelCanvasObject implements IHasProjection, IHasLine, XHasImage, IFormatOwner {
	protected Chart chart;
	protected XDrawLineStyle borderStyle;
	protected BackgroundImageSource imageSource;
	
	/**
	 * Transient, so Java serialization skips it; it is built by createListeners and attached to
	 * each image source this object takes over.
	 */
	private transient IPropertyObject.Mutable.Listener propertyListener;
	
	protected void createListeners() { 
		propertyListener = new IPropertyObject.Mutable.Listener() {
			@SuppressWarnings("unchecked")
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
				// Only the background image property is forwarded; any other change on the image
				// source is ignored here.
				if (property == IHasBackgroundImage.backgroundImage) {
					ChartMemberCanvasObject.this.notifyPropertyChanged();
				}
			}
		};
	}
	
	protected ChartMemberCanvasObject(Chart newChart) {
		// The listener has to exist before the image source below registers it.
		createListeners();
		setChart(newChart);
		
		// Default border is no line, thickness 1, black; setXMLTagValue uses the same default when
		// the border style tag has no value.
		borderStyle = new DrawLineStyle(XLineStyle.LinePattern.cNoLine, 1, Color.BLACK);
		imageSource = new BackgroundImageSource();
		imageSource.setOwner(this);
		imageSource.addListener(propertyListener);
	}

	public void setChart(Chart newChart) {
		chart = newChart;
	}

	public void wire() {
		super.wire();
		
		// Skipped when there is no chart or no view; unwire makes the same check, so a chartless
		// member never touches the counter.
		if (chart != null && chart.getView() != null)
			activateProjection(chart.getView());
	}
	
	/**
	 * Count of wired members per projection; it is stored on the projection, not here, so every
	 * member on the same view sees the same number.
	 */
	private static final XAnonymousProperty<Integer> cActivationsProperty = XAnonymousProperty.cFactory.get("projectionActivations", Integer.class, false, false);
	private void activateProjection(QInternalFullProjection projection) {
		Integer activations = projection.get(cActivationsProperty);
		
		if (activations == null)
			activations = 0;
			
		// Only the first member activates; e.g. two members wired in turn leave the count at 2
		// after a single activate call.
		if (activations == 0) 
			projection.activate();
			
		activations++;
		projection.set(cActivationsProperty, activations);
	}

	public void unwire() {
		// Released before super.unwire, the reverse of the order used in wire.
		if (chart != null && chart.getView() != null)
			deactivateProjection(chart.getView());
			
		super.unwire();
	}
	
	private void deactivateProjection(QInternalFullProjection projection) {
		Integer activations = projection.get(cActivationsProperty);
		
		// With no count stored nothing was activated, so nothing is deactivated.
		if (activations != null) {
			activations--;
		
			// Continuing the example, unwiring one of two members leaves 1; unwiring the last
			// reaches 0, deactivates and removes the property so the next wire starts from null
			// again.
			if (activations == 0) {
				projection.deactivate();
				projection.set(cActivationsProperty, null);
			} else
				projection.set(cActivationsProperty, activations);
		}
	}
	
	public Chart getChart() {
		return chart;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInterface(Class<T> clazz) {
		// Lookups run in a fixed order and the first non-null result wins: chart type, chart
		// title, the chart's own adapters, then the image source, then the superclass.
		T value = null;
		
		if (chart != null) {
			value = chart.getChartDefinition().getChartType().getInterface(clazz);
			
			if (value == null)
				value = chart.getChartDefinition().getTitle().getInterface(clazz);
			
			if (value == null)
				value = AdaptableUtilities.getInterface(chart, clazz);
		}
	
		// The image source is returned only when the requested type is its class or a supertype of
		// it.
		if (value == null && clazz.isAssignableFrom(imageSource.getClass()))
			value = clazz.cast(imageSource);
		
		if (value == null)
			value = super.getInterface(clazz);
		
		return value;
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = super.getAllInterfaces();
		
		// Like getInterface, the chart's interfaces are added only when there is a chart.
		if (chart != null) {
			set.addAll(AdaptableUtilities.getAllInterfaces(chart.getChartDefinition().getChartType()));
			set.addAll(chart.getChartDefinition().getTitle().getAllInterfaces());
			set.addAll(AdaptableUtilities.getAllInterfaces(chart));
		}
		set.addAll(AdaptableUtilities.getAllInterfaces(imageSource));
		
		return set;
	}

	public ChartMemberCanvasObject clone() {
		// begin and end bracket the whole copy; the finally block ends the context even if a clone
		// step throws.
		XCloneContext.cInstance.begin();
		
		try {
			ChartMemberCanvasObject clone = (ChartMemberCanvasObject)XCloneContext.cInstance.clone(this, (ChartMemberCanvasObject)super.clone());
			
			clone.chart = null;
			
			// The copied listener field still has this object as its outer instance, so the clone
			// needs its own listener before attaching one to its own image source.
			clone.createListeners();
			
			// The chart is cloned through the same clone context as this object instead of being
			// shared with the original.
			clone.setChart((Chart)XCloneContext.cInstance.clone(chart));
			// The image source is copied and re-owned so its changes notify the clone, not the
			// original.
			clone.imageSource = imageSource.clone();
			clone.imageSource.setOwner(clone);
			clone.imageSource.addListener(clone.propertyListener);
			
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}
	
	private static final XMLTag cChartTag = XMLObjectTag.createGlobalObjectTag("chart", Chart.cFactory);
	private static final XMLTag cBorderStyleTag = XMLObjectTag.createObjectTag("border-style", DrawLineStyle.class);
	private static final XMLTag cImageSourceTag = XMLObjectTag.createObjectTag("imageSrc", BackgroundImageSource.class);

	public List<XMLTag> getXMLTags() {	
		List<XMLTag> tags = super.getXMLTags();
		
		tags.add(cChartTag);
		tags.add(cBorderStyleTag);
		tags.add(cImageSourceTag);
		
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
		// Tags are matched by identity against the static constants; any other tag goes to the
		// superclass.
		if (tag == cChartTag)
			return chart;
		if (tag == cBorderStyleTag)
			return borderStyle;
		if (tag == cImageSourceTag)
			return imageSource;
		return super.getXMLTagValue(tag);
	}
	
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cChartTag)
			setChart((Chart)value);
		else if (tag == cBorderStyleTag) {
			// A missing border style falls back to the default "no line" style.
			if (value != null)
				borderStyle = (XDrawLineStyle)value;
			else
				borderStyle = new DrawLineStyle(XLineStyle.LinePattern.cNoLine, 1, Color.BLACK);
		} else if (tag == cImageSourceTag) {
			// A newly read image source is owned and listened to the same way as the one built in
			// the constructor.
			imageSource = (BackgroundImageSource)value;
			imageSource.setOwner(this);
			imageSource.addListener(propertyListener);
		} else
			super.setXMLTagValue(tag, value);
	}
	
	
	private static final XMLTag cDeprecatedLineStyleTag = XMLObjectTag.createObjectTag("lineStyle", DrawLineStyle.class).deprecate();
	
	/**
	 * Only the exact name "lineStyle" is mapped here; other names are left to the superclass.
	 */
	public XMLTag findDeprecatedTag(String name) {
		if (cDeprecatedLineStyleTag.getName().equals(name))
			return cDeprecatedLineStyleTag;
		
		return super.findDeprecatedTag(name);
	}
	
	// The deprecated line style tag is read under the border style tag's name.
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		if (deprecatedTag == cDeprecatedLineStyleTag)
			return cBorderStyleTag.getName();
		
		return super.resolveNameForTag(deprecatedTag, value);
	}
	
	/**
	 * Null when no chart is set.
	 */
	public QInternalFullProjection getProjection() {
		return (chart != null) ? chart.getView() : null;
	}

	/**
	 * All three line setters are allowed exactly when layout is allowed, matching the
	 * assertCanLayout check in setLineStyle.
	 */
	public boolean canSetLineColor() {
		return canLayout();
	}
	
	public boolean canSetLinePattern() {
		return canLayout();
	}
	
	public boolean canSetLineThickness() {
		return canLayout();
	}
	
	public Color getLineColor() {
		return borderStyle.getColor();
	}
	
	public XLineStyle.LinePattern getLinePattern() {
		return borderStyle.getLinePattern();
	}

	public int getLineThickness() {
		return borderStyle.getLineThickness();
	}
	
	protected void setLineStyle(XDrawLineStyle style) {	
		// Fails through assertCanLayout before any change when layout is not allowed.
		assertCanLayout();
		
		// The old and new styles go into a posted ValueChange whose set method writes the field,
		// instead of assigning borderStyle directly.
		new ValueChange<XDrawLineStyle>(borderStyle, style) {
			@Override
			protected void set(XDrawLineStyle value) {
				ChartMemberCanvasObject.this.borderStyle = value;
			}
		}.post();
		
		// Cached state is cleared after the new style is posted.
		clearCaches();
	}
	
	public void setLineColor(Color color) {
		// The old value is read before the change so listeners get both; e.g. changing the color
		// from black to red reports black, then red.
		Color oldValue = getLineColor();
		
		// The new style is derived from the current one with only the color replaced; pattern and
		// thickness carry over.
		setLineStyle(borderStyle.deriveLineStyle(color));
		
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
			listener.propertyDidChange(this, IHasLine.lineColor, oldValue, color);
	}
	
	public void setLinePattern(XLineStyle.LinePattern pattern) {
		XLineStyle.LinePattern oldValue = getLinePattern();
		
		setLineStyle(borderStyle.deriveLineStyle(pattern));
		
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
			listener.propertyDidChange(this, IHasLine.linePattern, oldValue, pattern);
	}
	
	public void setLineThickness(int thickness) {
		int oldValue = getLineThickness();
		
		// E.g. going from thickness 1 to 3 derives a style with thickness 3 and the same color and
		// pattern, and listeners receive 1 and 3.
		setLineStyle(borderStyle.deriveLineStyle(thickness));
		
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
			listener.propertyDidChange(this, IHasLine.lineThickness, oldValue, thickness);
	}
	
	public XDrawLineStyle getLineStyle() {
		return borderStyle;
	}
	
	public boolean canSetFormat(IFormat<?> sender) {
		return canLayout();
	}
	
	public boolean canResizeToImage() {
		// True only when an image is present and the size may be changed.
		if (imageSource.getBackgroundImage() != null && canSetSize())
			return true;
		
		return false;
	}
	
	public void resizeToImage() {
		// Unlike canResizeToImage, this first asserts that layout is allowed, then does nothing if
		// there is no image or the size may not change.
		assertCanLayout();
		
		SubxImage image = imageSource.getBackgroundImage();

		if (image != null && canSetSize()) {
			// Only width and height change and the position from the current bounds is kept, e.g.
			// a 200 by 100 image gives a 200 by 100 rectangle at the same origin.
			SubxRectangle rect = getObjectBounds();
			
			rect.width = image.getWidth();
			rect.height = image.getHeight();
			
			setObjectBounds(rect);
		}
	}
}
