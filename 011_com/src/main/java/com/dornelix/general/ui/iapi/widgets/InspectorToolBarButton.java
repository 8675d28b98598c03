package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.IContextInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class InspectorToolBarButton extends AbstractInspectorToolBarButton<Boolean> {
	/**
	 * True for a button that always stays pressed while selected.
	 */
	private boolean toggle;

	/**
	 * The action being installed, which configureButtonModel may look at.
	 */
	private Action installing;

	public InspectorToolBarButton(Action action) {
		this(action, false);
	}

	/**
	 * @param toggle whether the button is a toggle button whatever its action
	 */
	public InspectorToolBarButton(Action action, boolean toggle) {
		this.toggle = toggle;
		setAction(action);
		if(Platform.isOSX()){
			// Uses an 11-point font on OSX.
			setFont(getFont().deriveFont(11f));
		}
	}
	
	@Override
	public void setAction(Action action){
		// Only a wrapped IContextInspectorAction gets a toggle model. The model is replaced before
		// super.setAction so the action binds to the model that stays.
		installing = action;
		configureButtonModel();
		super.setAction(action);
	}

	/**
	 * Installs the button model for the action being set: a toggle model for toggle buttons and
	 * wrapped inspector actions, else a plain one.
	 */
	protected void configureButtonModel() {
		boolean isToggle = toggle || installing instanceof ContextActionWrapper && ((ContextActionWrapper)installing).getWrappedAction() instanceof IContextInspectorAction;
		if(isToggle){
			setModel(new JToggleButton.ToggleButtonModel());
		}else{
			setModel(new DefaultButtonModel());
		}
	}
	
	@Override
	protected void initIcons(ImageIcon sourceIcon){
		sourceIconImage = sourceIcon.getImage();
		iconX = getIconWidthShim();
		iconY = getIconHeightShim();
		iconWidth = sourceIcon.getIconWidth();
		iconHeight = sourceIcon.getIconHeight();
		// Pads the icon by the shim on each side: a 16 pixel icon with a shim of 4 gives 24, with
		// the icon drawn at 4.
		totalX = iconWidth + (2 * getIconWidthShim());
		totalY = iconHeight + (2 * getIconHeightShim());
	}

	@Override
	protected Icon makeDefaultIcon() {
		// No image is built while either dimension is 0.
		if ((totalX == 0) || (totalY == 0)){ 
			return null;
		}
		BufferedImage image = newBufferedImage(totalX,totalY);
		Graphics g = image.getGraphics();
		try {
			g.drawImage(sourceIconImage,iconX,iconY,null);
		} finally {
			g.dispose();
		}
		return new ImageIcon(image);
	}

	@Override
	@SuppressWarnings("unchecked")
	public AbstractInspectorAction<Boolean> getInspectorAction() {
		return (AbstractInspectorAction<Boolean>)getAction();
	}

	@Override
	public Boolean getValue() {
		return WidgetAdapter.getBooleanValue(this);
	}

	@Override
	public void setValue(Boolean value) {
		// A null value leaves the selection unchanged.
		if (value!=null){
			getModel().setSelected(value);
		}
	}

	@Override
	public void setOptions(Collection<? extends Boolean> values) {
		//Options don't apply, only boolean really makes sense
	}

	
}
