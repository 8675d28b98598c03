/*
 * Binds a canvas button to one scripted action, which the button runs and whose name can serve as
 * its label. While active, it listens for name changes on the action, registers the action with
 * the document's script manager and registers itself as a script referent. deactivate undoes the
 * listening and announces removal before the button is cleared. actionNameAsLabelVal chooses
 * between the action name and the stored label text, and changes to either side report old and new
 * labels to label listeners. The script and the flag are saved through two XML tags placed after
 * the inherited label tag.
 */
package com.sytalin.scripting.buttons.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.sytalin.scripting.buttons.core.iapi.QCustomButtonConfiguration;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

/**
 * Button configuration for a script button whose action is given by a single
 * script.
 * 
 * <p>
 * This class listens to name changes of the button's action script and
 * propagates these changes to its button.
 * </p>
 * 
 */
public class CustomButtonConfiguration extends ButtonConfiguration implements QCustomButtonConfiguration, QInternalScriptManager.IScriptReferent, IXMLReadNotify {

	/**
	 * Factory for {@link CustomButtonConfiguration} objects.
	 */
	public static final QCustomButtonConfiguration.Factory FACTORY = new FactoryImpl();

	/**
	 * Factory for creating {@link CustomButtonConfiguration} objects
	 * implementation.
	 */
	private static class FactoryImpl extends GenericFactory<QCustomButtonConfiguration> implements QCustomButtonConfiguration.Factory {
		public FactoryImpl() {
			super("com.sytalin.scripting.core.CustomButtonConfiguration", CustomButtonConfiguration.class); //$NON-NLS-1$
		}

		@Override
		public QCustomButtonConfiguration create(QScriptedAction action) {
			// Builds through the one-argument constructor, so the result carries the given action
			// instead of a null one.
			return new CustomButtonConfiguration(action);
		}
	}

	private QScript.Listener nameListener;
	private QScriptedAction action;
	private boolean actionNameAsLabelVal;

	public CustomButtonConfiguration() {
	}

	public CustomButtonConfiguration(QScriptedAction action) {
		// this() runs the superclass setup, defaults and listener, before the action is stored.
		this();
		this.action = action;
	}

	@Override
	public void resetToDefaultValues() {
		actionNameAsLabelVal = true;
		labelTextVal = com.sytalin.scripting.buttons.core.iapi.Messages.getString("CanvasButtonModel_DefaultButtonText");  //$NON-NLS-1$
	}

	@Override
	protected void createListeners() {
		// Each object gets its own adapter. Only name changes are forwarded, and only while the
		// action name is the label, as label updates carrying the old and new names.
		nameListener = new QScript.ListenerAdapter() {
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
				if (property == IHasName.name && actionNameAsLabelVal) {
					CustomButtonConfiguration.this.notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(CustomButtonConfiguration.this, IHasName.name.cast(oldValue), IHasName.name.cast(newValue)));
				}
			}
		};
	}

	@Override
	public boolean isActionNameAsLabel() {
		return actionNameAsLabelVal;
	}

	@Override
	public void setAction(QScriptedAction newAction) {
		QScriptedAction oldValue = action;
		// While active, the listener leaves the old action and the script manager is told this
		// referent is gone before the swap, so neither keeps referring to the replaced action.
		if (isActive()) {
			ListenerChange.post(oldValue, nameListener, false);
			notify(QInternalScriptManager.IScriptReferent.Listener.class, l -> l.referentRemoved(this));
		}

		ValueChange.post(oldValue, newAction, v -> action = v);
		// Re-registering after the swap may rename the new action to a legal unique name before
		// the listener is attached to it.
		if (isActive()) {
			registerWithScriptManager();
			ListenerChange.post(newAction, nameListener, true);
			if (actionNameAsLabelVal) {
				notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, oldValue.getName(), newAction.getName()));
			}
		}
	}

	@Override
	public void setActionNameAsLabel(boolean newActionNameAsLabel) {
		boolean oldValue = actionNameAsLabelVal;
		ValueChange.post(Boolean.valueOf(oldValue), Boolean.valueOf(newActionNameAsLabel), b -> actionNameAsLabelVal = b);
		notify(IPropertyObject.Mutable.Listener.class, l -> l.propertyDidChange(this, QCustomButtonConfiguration.actionNameAsLabel, oldValue, newActionNameAsLabel));
		// The old label is picked from the new flag value. Turning the flag off, for example,
		// reports the action name as the old label and getLabelText() as the new one.
		notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, actionNameAsLabelVal ? labelTextVal : action.getName(), getButtonLabel()));
	}
	
	@Override
	protected boolean usingLabelTextAsLabel() {
		// The stored text is the label only when the action name is not; this gates setLabelText's
		// label notice and canSetLabelText.
		return !actionNameAsLabelVal;
	}
	
	@Override
	public boolean canSetActionNameAsLabel() {
		return button == null || button.getCanvas().canLayout();
	}

	@Override
	public String getButtonLabel() {
		return isActionNameAsLabel() ? getAction().getName() : getLabelText();
	}

	@Override
	public QScriptedAction getAction() {
		return action;
	}

	/**
	 * Activates its configuration by registering its script with its
	 * corresponding script library and listening to its name changes.
	 */
	@Override
	public void activate(QCanvasButton button) {
		// The button must be set first, because registerWithScriptManager finds the document
		// through it and does nothing while inactive.
		super.activate(button);
		registerWithScriptManager();
		if (action != null) {
			ListenerChange.post(action, nameListener, true);
		}
	}

	/**
	 * Registers its configuration's script with its document's script manager, which
	 * will fix its name if it does not exist already.
	 */
	public void registerWithScriptManager() {
		QModelDocument doc = getDocument();
		if (doc != null) {
			QInternalScriptManager manager = QInternalScriptManager.cFactory.get(doc);
			// Only an action missing from the manager's libraries is renamed and added; an action
			// already known keeps its name.
			if (manager.getLibraryForScript(action) == null) {
				String oldName = action.getName();
				// The placeholder name gets the first legal name from the default root; any other
				// name gets the next legal variant of itself.
				if (action.getName().equals("<html><i>Create new Script</i></html>")) { //$NON-NLS-1$
					action.setName(StringUtilities.firstLegalName(QScriptedAction.cDefaultNameRoot, manager));
				} else {
					action.setName(StringUtilities.nextLegalName(action.getName(), false, manager));
				}
				QInternalScriptManager.Utilities.addScript(action, doc);
				if (actionNameAsLabelVal) {
					notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, oldName, action.getName()));
				}
			}
			// Runs whether or not the script was just added, so every activation registers this
			// referent.
			manager.registerScriptReferent(this);
		}
	}

	/**
	 * Unregisters this object from the script manager.
	 */
	@Override
	public void deactivate() {
		// Listener removal and the removal notice both happen before super.deactivate clears the
		// button.
		if (action != null) {
			ListenerChange.post(action, nameListener, false);
		}
		notify(QInternalScriptManager.IScriptReferent.Listener.class, l -> l.referentRemoved(this));
		super.deactivate();
	}

	@Override
	public String getViewName() {
		// Reads through the button, so callers need this configuration to be active.
		return button.getCanvas().getName();
	}

	@Override
	public QScript getScript() {
		return getAction();
	}

	@Override
	public void scriptDeleted() {
		// Deleting the script removes the whole button from its parent.
		button.getParent().removeCanvasObject(button);
	}

	@Override
	public String getGenericName() {
		return com.sytalin.scripting.buttons.core.iapi.Messages.getString("CanvasButtonModel_GenericName"); //$NON-NLS-1$
	}

	@Override
	public CustomButtonConfiguration clone() {
		CustomButtonConfiguration clone = (CustomButtonConfiguration) super.clone();
		// super.clone already unbinds the clone and gives it its own name listener.
		clone.button = null;
		return clone;
	}

	private static final XMLTag SCRIPT_TAG = XMLObjectTag.createObjectTag("script", QScriptedAction.class); //$NON-NLS-1$

	private static final XMLTag ACTION_NAME_AS_LABEL_TAG = new XMLBooleanTag("actionNameAsLabel", true); //$NON-NLS-1$

	@Override
	public List<XMLTag> getXMLTags() {
		// Appends to the inherited list, so the label tag comes first, then the script, then the
		// flag.
		List<XMLTag> tags = super.getXMLTags();
		tags.add(SCRIPT_TAG);
		tags.add(ACTION_NAME_AS_LABEL_TAG);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		if (tag == SCRIPT_TAG) {
			return action;
		}

		if (tag == ACTION_NAME_AS_LABEL_TAG) {
			return Boolean.valueOf(actionNameAsLabelVal);
		}

		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object obj) throws InvalidTagException {
		if (tag == SCRIPT_TAG) {
			// Plain assignment with no listener or registration; activate attaches those later.
			action = (QScriptedAction) obj;
		} else if (tag == ACTION_NAME_AS_LABEL_TAG) {
			// The value must be a Boolean; it is unboxed directly.
			actionNameAsLabelVal = ((Boolean) obj).booleanValue();
		} else {
			super.setXMLTagValue(tag, obj);
		}
	}
}
