/*
 * A side-menu toolbar button that is set up from a config map. configure may install a toggle
 * model, binds an action looked up by name in ActionRegistry, and places the text under the icon.
 * getPreferredSize fixes the width at 70 pixels. The Boolean value is read through WidgetAdapter
 * and written into the button model's selected state.
 */
package com.sytalin.ui.internal.browser;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.AbstractInspectorToolBarButton;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class SideMenuToolBarButton extends AbstractInspectorToolBarButton<Boolean>
		implements IContextConfigurable {

	public SideMenuToolBarButton() {
	}

	/** The action's icon is shown as it is, with the text under it. */
	@Override
	protected void initIcons(ImageIcon sourceIcon) {
	}

	@Override
	protected Icon makeDefaultIcon() {
		// initIcons does nothing, so no derived icon variants exist and the inherited source icon
		// serves as the default icon unchanged.
		return sourceIcon;
	}

	@Override
	public void configure(Map<String, Object> config, IActionContext actionContext) {
		String actionName = (String)config.get("action-name");
		String shortName = (String)config.get("short-name");
		String toggle = (String)config.get("toggle");
		// A missing "toggle" entry defaults to true. Any other text except "true" (case ignored)
		// gives false, so "yes" yields a plain push button.
		boolean toggleBoolean = toggle != null ? Boolean.valueOf(toggle) : true;
		if (toggleBoolean) {
			setModel(new JToggleButton.ToggleButtonModel());
		}
		if (actionName != null) {
            setAction(ActionRegistry.instance().getAction(actionName, actionContext));
        }
		if (shortName != null) {
			setText(shortName);
		}
		else {
			// setAction above can set the text from the action, so the text is cleared here when
			// no short name is given.
			setText("");
		}
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setIconTextGap(0);
		setBorder(new EmptyBorder(2, 5, 2, 5));
	}
	
	@Override
	public void setOptions(Collection<? extends Boolean> values) {
	}

	public AbstractInspectorAction<Boolean> getInspectorAction() {
		// Returns null when configure found no action name. The cast throws ClassCastException if
		// the registered action is not an AbstractInspectorAction.
		return (AbstractInspectorAction<Boolean>)getAction();
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// The width is always 70 pixels whatever the text; the height is the natural height plus
		// 5. A natural 40-pixel height gives 70x45.
		return d = new Dimension(70, (int)d.getHeight() + 5);
	}

	@Override
	public Boolean getValue() {
		return WidgetAdapter.getBooleanValue(this);
	}
	
	@Override
	public void setValue(Boolean newValue) {
		// A null value leaves the current selection untouched.
		if (newValue != null)
			getModel().setSelected(newValue.booleanValue());
	}
}
