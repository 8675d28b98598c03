package com.dornelix.general.ui.api.actions.swing;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.XAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * This is an abstract implementation for a subx action. It makes sure that all actions have certain properties and
 * the ability to do certain things.
 *
 */
public abstract class AbstractSubxAction extends AbstractAction implements XAction, IUpdatable, IPluginReferencable {

    /** name of the property used to set the visibility of the action */
    public static final String cVisibleProperty = "Visible";

    /** name of the setting to set to the name of the action*/
    public static final String cName = "name";

    /** name of the setting to set to the mnemonic of the action */
    public static final String cMnemonic = "mnemonic";

    /** name of the setting to set to the accelerator of the action */
    public static final String cAccelerator = "accelerator";

    /** name of the setting to set to the tooltip of the action */
    public static final String cTooltip = "tooltip";

    /** name of the setting to set to the icon for the action */
    public static final String cIcon = "icon";

    /** boolean indicating if the action is updating */
    protected boolean updating = false;

    /** boolean indicating if the action is firing */
    protected boolean firing = false;

    /**
     * constructor for subclasses
     */
    public AbstractSubxAction() {
        // init runs from the base constructor, before subclass field initializers, so overrides
        // must not rely on subclass fields.
        init();
    }

    /**
     * constructor for subclasses
     * @param name the name of the action
     */
    public AbstractSubxAction(String name) {
        this();
        setName(name);
    }

    /** init is called by the constructor to separate the things done in the constructor and the things that are
     * used in the initialization. If the user overwrites setIcon, the init would call setIcon which could cause a
     * problem.*/
    protected void init() {
    }

    /**
     * the setup method should be called by your subclass if you reimplement the setup method and then set the settings
     * having the name etc. In your implementation, you should call the super.setup before doing anything so these
     * settings will be set up properly.
     *
     * @param settings the map of settings as defined for this action
     * 
     * @throws ConfigurationException if there is a problem configuring the object
     */
    public void setup(Map<String, Object> settings) throws ConfigurationException {
        // Only keys that are present are applied; absent keys leave the current values. A present
        // key with a value of the wrong type throws ClassCastException.
        if (settings.containsKey(cName)) {
            setName((String) settings.get(cName));
        }
        if (settings.containsKey(cMnemonic)) {
            setMnemonicKey(ObjectUtilities.getIntegerValue(settings.get(cMnemonic)));
        }
        if (settings.containsKey(cAccelerator)) {
            setAccelerator((KeyStroke) settings.get(cAccelerator));
        }
        if (settings.containsKey(cIcon)) {
            setIcon((Icon) settings.get(cIcon));
        }
        if (settings.containsKey(cTooltip)) {
            setTooltip((String) settings.get(cTooltip));
        }
    }

    /**
     * This should be called when the action should be torn down. Derived classes can implement this to tear down the
     * action if required.
     */
    public void teardown() {
    }

    /**
     * This sends a property change event with the given property to the given listener while the action is marked
     * as updating.
     * <p>
     *
     * @param listener the listener to notify about the property change
     * @param propertyName the name of the property that is changing
     * @param value the value for the property
     */
    protected void sync(PropertyChangeListener listener, String propertyName, Object value) {
        try {
            // updating is raised around the listener call so any actionPerformed the listener
            // triggers while syncing is ignored.
            updating = true;
            // The old value is null because the listener is given the whole current state, not a
            // delta.
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, null, value));
        }
        finally {
            updating = false;
        }
    }

    /**
     * Sends the current enabled state to the given listener
     *
     * @param listener the listener that will be notified about all the property changes
     */
    public void synchronize(final PropertyChangeListener listener) {
        // Subclasses send their own properties before calling super, so enabled arrives last.
        sync(listener, "enabled", isEnabled() ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * This is called to perform the action. In your subclass you should implement the performAction to do the work you
     * want to have done.
     * @param e the action that occurred to cause this method to be called.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Re-entry guard: events arriving while syncing, updating or performing the action are
        // dropped.
        if (!updating && !firing) {
            _actionPerformed(e);
        }
    }

    /** this is the actual call for the action */
    protected void _actionPerformed(ActionEvent e) {
        // firing covers willPerformAction and performAction and is cleared in finally, even when
        // performAction throws.
        firing = true;
        willPerformAction(e);
        try {
            performAction(e);
        }
        finally {
            firing = false;
        }
        // Runs only if performAction returned normally, with firing already cleared, so events it
        // triggers are handled.
        didPerformAction(e);
    }

    /**
     * called before the action is performed.
     * @param e the action that occurred to cause this method to be called.
     */
    protected void willPerformAction(ActionEvent e) {
    }

    /**
     * When performAction is called, the implementors of AbstractSubxAction should be the thing that performs the
     * action. The implementation is specific to each action.
     *
     * @param e the event that caused this to be called
     */
    protected abstract void performAction(ActionEvent e);

    /**
     * called after the action has performed its critical operation
     * @param e the action that occurred to cause this method to be called.
     */
    protected void didPerformAction(ActionEvent e) {
    }

    /**
     * called when the user has done something that could change the value of the action this will allow the action
     * to update itself
     */
    @Override
    public final void update() {
        try {
            // While this is true, incoming actionPerformed calls are ignored, so state pushed to
            // widgets here does not re-trigger the action.
            updating = true;
            updateAction();
        }
        catch (Throwable t) {
            //the action is disabled when updating it fails
            setEnabled(false);
            // Any Throwable, including Errors, is handed to SoftException.raise together with the
            // action's short name.
            SoftException.raise("com.dornelix.general.ui.actions.AbstractSubxAction", "ERROR UPDATING ACTION: {0}",
                                ObjectUtilities.shortName(this), t);
        }
        finally {
            updating = false;
        }
    }

    /**
     * When update is called, the implementors of ISubxAction should update their properties. The implementation is
     * specific to each action.
     */
    protected void updateAction() {
        // Base behaviour re-enables the action on every update; overrides that skip super must set
        // enabled themselves.
        setEnabled(true);
    }

    /**
     * common code for actions to do to see if they are updating.
     * <p>
     *
     * @return true if the action is currently updating, false otherwise.
     */
    public boolean inUpdate() {
        // Also true during sync, since both use the same flag.
        return updating;
    }

    @Override
    public void setName(String name) {
        // These values use the standard Swing Action keys, so Swing components bound to this
        // action show them.
        putValue(Action.NAME, name);
    }

    @Override
    public String getName() {
        return (String) getValue(Action.NAME);
    }

    @Override
    public void setMnemonicKey(int mnemonicKey) {
        putValue(Action.MNEMONIC_KEY, IntegerCache.get(mnemonicKey));
    }

    @Override
    public int getMnemonicKey() {
        // A non-Integer stored under MNEMONIC_KEY through putValue throws ClassCastException here.
        Integer value = (Integer) getValue(Action.MNEMONIC_KEY);
        if (value == null) {
            // -1 means no mnemonic, as XAction requires.
            return -1;
        }
        return value;
    }

    @Override
    public void setAccelerator(KeyStroke keyStroke) {
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    @Override
    public KeyStroke getAccelerator() {
        return (KeyStroke) getValue(Action.ACCELERATOR_KEY);
    }

    @Override
    public void setTooltip(String tip) {
        putValue(Action.SHORT_DESCRIPTION, tip);
    }

    @Override
    public String getTooltip() {
        return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    @Override
    public void setIcon(Icon icon) {
        putValue(Action.SMALL_ICON, icon);
    }

    @Override
    public Icon getIcon() {
        return (Icon) getValue(Action.SMALL_ICON);
    }

    /** key under which the smaller variant of the icon is kept */
    public static final String cSmallIconProperty = "SmallIcon";

    @Override
    public void setSmallIcon(Icon icon) {
        putValue(cSmallIconProperty, icon);
    }

    @Override
    public Icon getSmallIcon() {
        return (Icon) getValue(cSmallIconProperty);
    }

    /**
     * This sets the visibility of the action. This is the setter for the value of cVisibleProperty
     *
     * @param flag the boolean for it should be visible
     */
    @Override
    public void setVisible(boolean flag) {
        // Skips equal values. Unset visibility reads as true, so setVisible(true) on a fresh
        // action stores nothing.
        if (isVisible() != flag) {
            // Autoboxed to Boolean; isVisible casts back, so only Booleans may be stored under
            // this key.
            putValue(AbstractSubxAction.cVisibleProperty, flag);
        }
    }

    /**
     * determines if the action should be visible.
     * <p>
     *
     * @return true if the action should be visible, false otherwise
     */
    @Override
    public boolean isVisible() {
        Boolean visible = (Boolean) getValue(AbstractSubxAction.cVisibleProperty);
        // A missing entry means visible.
        return (visible != null) ? visible.booleanValue() : true;
    }
}
