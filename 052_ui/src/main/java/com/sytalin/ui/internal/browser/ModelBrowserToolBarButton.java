/*
 * Toolbar toggle button for the model browser that also opens a model browser pulldown. configure
 * looks up the registered action named by the "action-name" entry and creates the pulldown action
 * with the same context. A press at or left of the cut-off gets normal toggle handling. A press to
 * its right opens the pulldown instead. The button's icon is the source icon drawn into a larger
 * image, inset by the width and height shims.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.ui.internal.actions.ModelBrowserPulldownAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.AbstractInspectorToolBarButton;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;

public class ModelBrowserToolBarButton extends AbstractInspectorToolBarButton<Boolean> implements IContextConfigurable {
	
	// Presses to the right of this x offset open the pulldown
	private final int xCutOff = 16;
	private ModelBrowserPulldownAction pullDownAction;
	
	public ModelBrowserToolBarButton() {
	}

	public void configure(Map<String, Object> config, IActionContext context) {
		String actionName = (String) config.get("action-name");
		this.setModel(new JToggleButton.ToggleButtonModel());
		if (actionName != null) {
			setAction(ActionRegistry.instance().getAction(actionName, context));
			// setAction copies the action's name onto the button, so the text is cleared
			// afterwards to leave only the icon.
			setText("");
		}
		// Each configure call creates a new pulldown and pulldown action.
		pullDownAction = new ModelBrowserPulldownAction(new ModelBrowserPulldown());
		pullDownAction.setContext(context);
	}
	
	protected boolean inPopupZone(MouseEvent event) {
		// Example: with a left inset of 2, presses at x of 19 or more are in the popup zone, and
		// presses at x 18 or less are not.
		if (event.getX() > xCutOff + getInsets().left) {
			return true;
		}
		return false;
	}
	
	protected void processEvent(AWTEvent event)
	{
		// A press in the popup zone never reaches super.processEvent, so neither the button model
		// nor the mouse listeners see it. Every other event is processed normally.
		if (!isEnabled() || !(event instanceof MouseEvent) || event.getID() != MouseEvent.MOUSE_PRESSED || 
				!inPopupZone((MouseEvent)event))
		{
			super.processEvent(event);
			return;
		}
		
		ToolTipManager ttMgr = ToolTipManager.sharedInstance();
		// The shared ToolTipManager is given the press directly, because the component's mouse
		// listeners are skipped for this event.
		ttMgr.mousePressed((MouseEvent)event);
		pullDownAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ShowModelBrowserPulldown"));
	}
	
	protected void initIcons(ImageIcon icon) {
		// copy all relevant fields
		
		sourceIconImage = sourceIcon.getImage();

		// Example: a 16x16 source icon with a width shim of 3 and a height shim of 2 is drawn at
		// (3,2) inside a 22x20 image.
		iconX = getIconWidthShim();
		iconY = getIconHeightShim();

		iconWidth = sourceIcon.getIconWidth();
		iconHeight = sourceIcon.getIconHeight();

		totalX = iconWidth + 2 * getIconWidthShim();
		totalY = iconHeight + 2 * getIconHeightShim();
	}
	
	@Override
	protected Icon makeDefaultIcon() {
		// No image can be made while either total dimension is zero, for example before initIcons
		// has set them.
		if (totalX == 0 || totalY == 0)
			return null;
		
		BufferedImage image = newBufferedImage(totalX, totalY);
		Graphics g = image.getGraphics();

		// draw the icon into the default icon

		g.drawImage(sourceIconImage, iconX, iconY, null);
		g.dispose();
		
		return new ImageIcon(image);
	}
	
	public AbstractInspectorAction<Boolean> getInspectorAction() {
		return (AbstractInspectorAction<Boolean>) getAction();
	}

	public Boolean getValue() {
		return WidgetAdapter.getBooleanValue(this);
	}

	public void setValue(Boolean value) {
		// A null value leaves the selection unchanged.
		if (value != null) {
			getModel().setSelected(value);
		}
	}

	/**
	 * A toggle button has no choice list, so the options are not used.
	 */
	public void setOptions(Collection<? extends Boolean> options) {
	}

}
