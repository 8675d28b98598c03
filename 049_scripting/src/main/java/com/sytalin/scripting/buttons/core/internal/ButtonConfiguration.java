/*
 * Holds the state that every button configuration shares: the button it is bound to, if any, and a
 * label text saved through one XML tag. activate and deactivate set and clear the button. While
 * the button is set, getDocument reaches the model document through the button's canvas. A label
 * change always notifies property listeners, but notifies label listeners only when subclasses,
 * through usingLabelTextAsLabel, say the text is what the button shows.
 */
package com.sytalin.scripting.buttons.core.internal;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for {@link ICanvasButtonConfiguration} handling a single button
 * instance.
 * 
 * <p>
 * This class contains a "button label text" property persisted via XML.
 * </p>
 * 
 */
public abstract class ButtonConfiguration extends AbstractNotifier implements ICanvasButtonConfiguration {

	protected QCanvasButton button;
	protected String labelTextVal;

	public ButtonConfiguration() {
		// Defaults are set before listeners are created. Both methods can be overridden and run
		// before any subclass constructor body.
		resetToDefaultValues();
		createListeners();
	}

	@Override
	public void activate(QCanvasButton newButton) {
		ValueChange.post(null, newButton, b -> button = b);
	}

	@Override
	public void deactivate() {
		ValueChange.post(button, null, b -> button = b);
	}

	/**
	 * @return true only if the object is active
	 */
	protected boolean isActive() {
		return button != null;
	}

	protected void createListeners() {
	}

	/**
	 * @return the model document of the active button's canvas, or null if inactive
	 */
	protected QModelDocument getDocument() {
		if (!isActive()) {
			return null;
		}
		// The casts assume the canvas and its environment are these internal types; a canvas of
		// another type fails here.
		XInternalCanvas canvas = (XInternalCanvas) button.getCanvas();
		QCanvasEnvironment env = (QCanvasEnvironment) canvas.getCanvasEnvironment();
		return env.getModelDocument();
	}

	@Override
	public String getLabelText() {
		return labelTextVal;
	}

	@Override
	public void setLabelText(String newLabelText) {
		String oldValue = labelTextVal;
		ValueChange.post(oldValue, newLabelText, v -> labelTextVal = v);
		notify(IPropertyObject.Mutable.Listener.class, l -> l.propertyDidChange(this, labelText, oldValue, newLabelText));
		// A label listener is told only when the stored text is the visible label; the property
		// listeners above hear every change.
		if (usingLabelTextAsLabel()) {
	        notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, oldValue, newLabelText));
			}
	}

	/**
	 * @return true only if the button label uses the button text
	 */
	protected boolean usingLabelTextAsLabel() {
		return true;
	}

	@Override
	public boolean canSetLabelText() {
		// The text is editable while unbound, or while the bound button's canvas allows layout,
		// and in both cases only when the text is the label.
		return ((button == null) || button.getCanvas().canLayout()) && usingLabelTextAsLabel();
	}

	@Override
	public String getButtonLabel() {
		return getLabelText();
	}

	@Override
	public ButtonConfiguration clone() {
		ButtonConfiguration clone = (ButtonConfiguration) super.clone();
		// The clone starts unbound, so the original's button keeps referencing only the original.
		clone.button = null;
		clone.createListeners();
		return clone;
	}

	protected static final XMLTag LABEL_TEXT_TAG = new XMLStringTag("labelText"); //$NON-NLS-1$

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = new ArrayList<>();
		tags.add(LABEL_TEXT_TAG);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		// Tags are matched by identity, so only the shared LABEL_TEXT_TAG instance is recognised.
		if (tag == LABEL_TEXT_TAG) {
			return labelTextVal;
		}

		throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object obj) throws InvalidTagException {
		if (tag == LABEL_TEXT_TAG) {
			labelTextVal = (String) obj;
		} else {
			throw new InvalidTagException(this, tag);
		}
	}
}
