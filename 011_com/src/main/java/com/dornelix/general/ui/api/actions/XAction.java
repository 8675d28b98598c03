package com.dornelix.general.ui.api.actions;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Toolkit-neutral view of an action's display state. AbstractSubxAction keeps these in the Swing
 * Action value map: name, mnemonic, accelerator, tooltip, small icon, plus a visibility flag that
 * reads as true when never set. getMnemonicKey must return -1 and getTooltip null when unset, and
 * callers rely on those sentinels rather than on exceptions.
 */
public interface XAction {

    /**
     * sets the name of this action. This is what will be shown to the user.
     * @param name the new name
     */
    void setName(String name);

    /**
     * retrieves the name for the action
     * @return the name for the action
     */
    String getName();

    /**
     * This sets the mnemonic key for the action.
     * @param mnemonicKey the mnemonicKey to use for the action
     */
    void setMnemonicKey(int mnemonicKey);

    /**
     * This should return the key for the mnemonic. If there is no mnemonic, it should return -1
     * @return the mnemonic key
     */
    int getMnemonicKey();

    /**
     * This returns the accelerator key for the action
     * @return the accelerator key for the action
     */
    KeyStroke getAccelerator();

    /**
     * This sets the KeyStroke for accelerating the action
     * @param accelerator the KeyStroke to use for the accelerator
     */
    void setAccelerator(KeyStroke accelerator);

    /**
     * This retrieves the tooltip for the action. If there is no tooltip it should return null.
     * @return the tooltip for the action
     */
    String getTooltip();

    /**
     * This sets the tooltip for the action
     * @param tooltip the new tooltip for the action
     */
    void setTooltip(String tooltip);

    /**
     * This should retrieve the icon for the action
     * @return the current icon for the action
     */
    Icon getIcon();

    /**
     * This sets the icon for the action
     * @param icon the icon to use for the action
     */
    void setIcon(Icon icon);

    /**
     * The smaller variant of the icon, for places short of room, or null when there is none.
     */
    Icon getSmallIcon();

    void setSmallIcon(Icon icon);

    /**
     * This determines if the action is enabled
     * @return true if the action is enabled, false otherwise
     */
    boolean isEnabled();

    /**
     * This sets the enabled for an action. For example, this is how an action would know if it is valid in the current
     * context.
     * @param enabled true if the action is enabled, false otherwise
     */
    void setEnabled(boolean enabled);

    /**
     * This sets the visibility of the action
     * @param visible true if the action should be visible, false otherwise
     */
    void setVisible(boolean visible);

    /**
     * This determines if the action should be visible
     * @return true if the action should be visible, false otherwise
     */
    boolean isVisible();
}
