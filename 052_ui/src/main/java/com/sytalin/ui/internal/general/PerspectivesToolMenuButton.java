/*
 * Toolbar pulldown button that builds its perspectives popup only when asked to show it and throws
 * the popup away once it hides. configure keeps the action context, so it must run before
 * showPopup uses it. showPopup runs on the Swing event queue: it makes a popup, applies the
 * "perspective_menu" configuration, and has PerspectivesMenuManager add the model frame's
 * perspectives. Because the popup is discarded on hide, the next show rebuilds it from the current
 * perspectives.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.internal.actions.SytalinActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Toolbar button with an arrow for the pulldown menu containing the perspectives.
 *
 */
public class PerspectivesToolMenuButton extends InspectorToolBarPulldownButton
{	
	/**
	 * Set by configure and read later by the popup builder to find the model frame and to
	 * configure the popup; null until configure runs.
	 */
	private IActionContext context;
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IContextConfigurable#configure(java.util.Map, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void configure( Map<String, Object> config, IActionContext context )
	{
		super.configure( config, context );
		this.context = context;
		// The text label is a fallback used only when the configuration supplied no icon.
		if (getIcon() == null) setText(Messages.getString("PerspectivesToolMenuButton_MenuName"));
		setToolTipText(Messages.getString("PerspectivesToolMenuButton_Tooltip"));
	}

	@Override
	public void showPopup()
	{
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run()
			{
				// A non-null popup is reused as is; after disposeOfPopup clears it, this branch
				// rebuilds it.
				if ( popup == null ) {
					popup = new JPopupMenu();
					
					// Add all the perspectives from the doc.
					ModelFrame frame = SytalinActionUtils.instance.getModelFrame(context);
					MenuConfiguration config = MenuManager.instance().getConfiguration( "perspective_menu" );
					config.configureComponent( popup, context, false );
					// Perspective items are inserted from index 0, above the configured
					// components: fewer than 20 give flat items, and 20 or more give submenus of
					// ten.
					PerspectivesMenuManager.instance().addMenuComponents(popup, frame, frame.getPerspectives());
					
					popup.addPopupMenuListener( new PopupMenuListener() {

						@Override
						public void popupMenuCanceled( PopupMenuEvent e ) {}

						@Override
						public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
						{
							disposeOfPopup();
						}

						@Override
						public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {}} );
					
				}
				PerspectivesToolMenuButton.super.showPopup();
			}
		});
	}
	
	protected void disposeOfPopup() {
		// Deferred so the hide event finishes before the actions are unwired and the popup is
		// cleared for the next rebuild.
		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run() {
				unwireActions();
				popup = null;
			}} );
	}
	
}
