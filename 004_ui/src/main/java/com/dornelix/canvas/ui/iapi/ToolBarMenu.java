/*
 * Configures a split toolbar button from a settings map. After the inherited setup, it applies an
 * optional tooltip and fills a new popup menu with the actions returned for the button and
 * context. When no main action is set, it installs a private action whose enabled state follows
 * the popup entries, so the main button is enabled while at least one menu entry is.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * UI Widget for use in toolbars (and possibly elsewhere);
 * splits a normal JButton with a small pull-down menu button,
 * rather than a simple drop-down, scroll-list style, pull-down widget.
 */
public class ToolBarMenu extends InspectorToolBarPulldownButton {

    @Override
    public void configure(Map<String, Object> button, IActionContext context) {
        super.configure(button, context);
        String tooltip = (String) button.get("tooltip");
        if (tooltip != null) {
            this.setToolTipText(tooltip);
        }
        // A new popup is built on each call, so configuring again replaces the earlier menu
        // entries instead of adding to them.
        popup = new JPopupMenu();
        List<AbstractSwingContextAction<Boolean>> contextActions = getActions(button, context);
        // The raw double cast lets the typed context-action list be iterated as plain Swing
        // Actions for JPopupMenu.add.
        for (Action action : (List<Action>) (List) contextActions) {
            popup.add(action);
        }
        // A main action already set is kept; the enablement action only fills the gap.
        if (getInspectorAction() == null) {
            MenuEnablementAction action = new MenuEnablementAction(contextActions);
            action.setContext(context);
            setInspectorAction(action);
        }

    }

    private static class MenuEnablementAction extends AbstractSwingContextAction<Object> {
        final List<AbstractSwingContextAction<Boolean>> popupActions;

        public MenuEnablementAction(List<AbstractSwingContextAction<Boolean>> popupActions) {
            this.popupActions = popupActions;
        }

        /**
         * Recomputed on each update. For example, entries disabled, enabled, disabled give
         * enabled, while all disabled or an empty list give disabled.
         */
        protected void _updateAction() {
            setEnabled(anyActionEnabled());
        }

        private boolean anyActionEnabled() {
            for (AbstractSwingContextAction action : popupActions) {
                if (action.isEnabled()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Performing it does nothing; the behaviour sits in the popup entries.
         */
        protected void performAction(ActionEvent e) {
        }
    }
}
