/*
 * Models a radio-button group widget: a list of option values paired index-for-index with display
 * labels, the currently chosen value, and styling (label text and position, font, foreground,
 * line) held in a HashPropertyStore. Property writes go through the store, whose callback passes
 * each change to every IPropertyObject.Mutable.Listener and then to the widget's general change
 * notification. Layout-affecting setters first call assertCanLayout, while setValue relies on
 * canSetValue, which asks the canvas about interaction. XML persistence exposes the value, options
 * and labels through three static tags and hands every other tag to the store or the superclass.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.QHasOptions;
import com.sytalin.canvas.core.iapi.QRadioButtonGroup;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RadioButtonGroup extends AbstractCanvasWidget implements QRadioButtonGroup {
	
	/**
	 * Selected option; stays null until setValue or XML loading assigns it, and is not checked
	 * against the options list.
	 */
	private QValue currentValue;
	/**
	 * setOptions keeps options and labels the same length; in this class both lists are only ever
	 * replaced as a whole, by setOptions and setXMLTagValue, never mutated in place.
	 */
	private List<QValue> options = CollectionUtilities.<QValue>createArrayList();
	private List<String> labels = CollectionUtilities.<String>createArrayList();
	/**
	 * Package-visible store for label, font, foreground and line properties; its callback is bound
	 * to this instance, and clone replaces it.
	 */
	HashPropertyStore<QRadioButtonGroup> properties = HashPropertyStore.create(createCallback(), QRadioButtonGroup.class);
	
	public RadioButtonGroup() {
		// All defaults are set through the public setters, each of which calls assertCanLayout,
		// inside TransactionManager.performOutsideTransaction.
		TransactionManager.instance().performOutsideTransaction(new Runnable() {
			
			public void run() {
				Font font = FontPreferences.getDefaultFont();
				// Pushes the preference default font into this widget's font properties before the
				// line and label defaults are set.
				FontUtilities.pushProperties(font, RadioButtonGroup.this);
				setLineColor(Color.gray);
				setLinePattern(XLineStyle.LinePattern.cSolid);
				setLineThickness(1);
				setLabelPosition(Position.TOP);
				List<String> defaultOptions = Arrays.asList(new String[] {Messages.getString("RadioButtonGroup_DefaultOption1"),Messages.getString("RadioButtonGroup_DefaultOption2")});
				// Each default label becomes its own string QValue, so both lists have equal size,
				// as setOptions requires, and option i's value is built from label i.
				List<QValue> defaultValues = CollectionUtilities.convertToList(defaultOptions, new Converter<String, QValue>() {

					public QValue convert(String input) {
						return QValueFactory.cInstance.createStringValue(input);
					}
				});
				setOptions(defaultValues, defaultOptions);
				setLabel(Messages.getString("RadioButtonGroup_DefaultTitle"));
			}
		});
	}

	private HashPropertyStore.Callback<QRadioButtonGroup> createCallback() {

		return new HashPropertyStore.Callback<QRadioButtonGroup>() {
			// For every property written through the store, the listeners are told first and the
			// widget-level notifyPropertyChanged runs afterwards.
			public <V> void notifyPropertyChanged(XProperty<? super QRadioButtonGroup, V> aProperty, V oldValue, V newValue) {

				for (IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
					pol.propertyDidChange(RadioButtonGroup.this, aProperty, oldValue, newValue);
				}
				RadioButtonGroup.this.notifyPropertyChanged();
			}
		};
	}
	public boolean canSetLabel() {
		return canLayout();

	}

	public boolean canSetLabelPosition() {
		return canLayout();

	}

	/**
	 * Read-only views over the current lists; setOptions swaps in new list objects, so a view held
	 * from earlier keeps showing the old contents.
	 */
	public List<String> getLabels() {
		return Collections.unmodifiableList(labels);
	}

	public List<QValue> getOptions() {
		return Collections.unmodifiableList(options);
	}

	public String getLabel() {
		return properties.get(cLabelProperty);
	}

	public Position getLabelPosition() {
		return properties.get(cLabelPositionProperty);

	}

	/**
	 * Mismatched sizes are rejected before any change is posted; for example, 3 values with 2
	 * labels throws IllegalArgumentException. Each list then gets its own ValueChange whose set
	 * override assigns the field, and every QHasOptions.Listener is told once after both are
	 * posted.
	 */
	public void setOptions(List<QValue> aNewOptions, List<String> aNewLabels) {
		assertCanLayout();
		if (aNewOptions.size() != aNewLabels.size())
			throw new IllegalArgumentException("The values and labels must have the same number of elements.");
		new ValueChange<List<QValue>>(this.options, aNewOptions) {
			@Override
			protected void set(List<QValue> aValue) {
				options = aValue;
			}
		}.post();

		new ValueChange<List<String>>(this.labels, aNewLabels) {
			@Override
			protected void set(List<String> aValue) {
				labels = aValue;
			}
		}.post();

		for (QHasOptions.Listener listener : getListenerArray(QHasOptions.Listener.class)) {
			listener.optionsChanged(this);
		}
	}

	public void setLabel(String aNewTitle) {
		assertCanLayout();
		properties.set(cLabelProperty, aNewTitle);
	}

	public void setLabelPosition(Position aNewPosition) {
		assertCanLayout();
		properties.set(cLabelPositionProperty, aNewPosition);
	}

	public QValue getValue() {
		return this.currentValue;
	}

	/**
	 * With no canvas the value can be set; once the widget is on a canvas, canInteract decides.
	 */
	public boolean canSetValue() {
		if (getCanvas() != null) {
			if (!getCanvas().canInteract(this))
				return false;
		}
		return true;
	}

	/**
	 * No assertCanLayout here. The old value is captured before posting so that the
	 * QHasValue.value notification can report both the old and the new value.
	 */
	public void setValue(QValue value) {
		final QValue oldValue = this.currentValue;
		ValueChange<QValue> valueChange = (new ValueChange<QValue>(oldValue, value) {
			@Override
			protected void set(QValue aValue) {
				currentValue = aValue;
			}
		});
		valueChange.post();
		notifyPropertyChanged(this, QHasValue.value, oldValue, value);
	}

	/**
	 * Font and foreground getters pass fixed literal fallbacks to the store.
	 */
	public Color getForegroundColor() {
		return properties.get(IHasForeground.foregroundColor, Color.black);
	}

	public String getFontFace() {
		return properties.get(IHasFont.fontFace, "San Serif");
	}

	public float getFontSize() {
		return properties.get(IHasFont.fontSize, 10f);
	}

	public boolean isFontBold() {
		return properties.get(IHasFont.fontBold, false);
	}

	public boolean isFontItalic() {
		return properties.get(IHasFont.fontItalic, false);
	}

	public boolean isFontStrikethrough() {
		return properties.get(IHasFont.fontStrikethrough, false);
	}

	public boolean isFontUnderline() {
		return properties.get(IHasFont.fontUnderline, false);
	}

	public boolean canSetForegroundColor() {
		return canLayout();
	}

	public void setForegroundColor(Color aNewColor) {
		assertCanLayout();
		properties.set(IHasForeground.foregroundColor, aNewColor);
	}
	public boolean canSetFontBold() {
		return canLayout();
	}

	public boolean canSetFontFace() {
		return canLayout();
	}

	public boolean canSetFontItalic() {
		return canLayout();
	}

	public boolean canSetFontSize() {
		return canLayout();
	}

	public boolean canSetFontStrikethrough() {
		return canLayout();
	}

	public boolean canSetFontUnderline() {
		return canLayout();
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

	public String getType() {
		return Messages.getString("RadioButtonGroup_TypeName");
	}
	public Color getLineColor() {
		return properties.get(lineColor);
	}

	public XLineStyle.LinePattern getLinePattern() {
		return properties.get(linePattern);
	}

	public int getLineThickness() {
		return properties.get(lineThickness);
	}

	public boolean canSetLineColor() {
		return canLayout();
	}

	public boolean canSetLinePattern() {
		return canLayout();
	}

	public boolean canSetLineThickness() {
		return canLayout();
	}

	public void setLineColor(Color aNewColor) {
		assertCanLayout();
		properties.set(lineColor, aNewColor);
	}

	public void setLinePattern(XLineStyle.LinePattern aNewPattern) {
		assertCanLayout();
		properties.set(linePattern, aNewPattern);
	}

	public void setLineThickness(int aNewThickness) {
		assertCanLayout();
		properties.set(lineThickness, aNewThickness);
	}
	/**
	 * getXMLTagValue and setXMLTagValue compare tags by identity, so these single static instances
	 * must be the same ones getXMLTags returns.
	 */
	private static final XMLTag sValueTag  = new XMLValueTag ("value");
	private static final XMLTag sValuesTag = new XMLListTag("options", new XMLValueTag("option"));
	private static final XMLTag sLabelsTag = new XMLListTag("labels", new XMLStringTag("label"));

	@Override
	public List<XMLTag> getXMLTags() {
		// Own tags are appended after the superclass list, then the property store adds its tags
		// to that list and returns it.
		List<XMLTag> result = super.getXMLTags();
		result.add(sValueTag);
		result.add(sValuesTag);
		result.add(sLabelsTag);
		return properties.getXMLTags(result);
	}

	@Override
	public Object getXMLTagValue(XMLTag aTag) {
		// Own tags are checked first, then tags the store recognises, then the superclass.
		if (aTag == sValueTag)
			return currentValue;
		else if (aTag == sValuesTag)
			return options;
		else if (aTag == sLabelsTag)
			return labels;
		else if (properties.isValidXMLTag(aTag))
			return properties.getXMLTagValue(aTag);
		return super.getXMLTagValue(aTag);
	}
	@Override
	public void setXMLTagValue(XMLTag aTag, Object aValue) {
		// Loading assigns fields directly, bypassing ValueChange, the size check in setOptions and
		// all listener notifications.
		if (aTag == sValueTag)
			currentValue = (QValue) aValue;
		else if (aTag == sValuesTag)
			options = (List<QValue>) aValue;
		else if (aTag == sLabelsTag)
			labels = (List<String>) aValue;
		else if (properties.isValidXMLTag(aTag))
			properties.setXMLTagValue(aTag, aValue);
		else super.setXMLTagValue(aTag, aValue);
	}

	@Override
	public RadioButtonGroup clone() {
		// The callback's anonymous class is bound to the instance that created it, so the cloned
		// store gets a fresh one from result; without that rebinding, the clone's property changes
		// could reach the original's listeners.
		RadioButtonGroup result = (RadioButtonGroup) super.clone();
		result.properties = this.properties.clone();
		result.properties.setCallback(result.createCallback());
		return result;
	}

	public List<Position> getPositionOptions() {
		// Builds a new fixed-size list of the four sides on each call.
		return Arrays.asList(new Position[] {Position.LEFT, Position.RIGHT, Position.TOP, Position.BOTTOM});
	}
}
