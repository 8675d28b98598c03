package com.sytalin.ui.internal.general;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.config.ManagedMenuBar;
import com.dornelix.general.ui.iapi.widgets.InspectorMenuItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * The manager for the perspectives menu action for a model frame. The perspectives menu
 * is a submenu listing all available perspectives saved in the doc and allowing the user
 * to switch between perspectives.
 *
 */
public class PerspectivesMenuManager
{
	/**
	 * Path to the perspectives menu in the Sytalin model window, under the View menu.
	 */
	private static final String sPathToPerspectiveMenu = "sytalin-window/View/perspective_menu";

	/**
	 * The separator designator for the perspectives menu. 
	 */
	private static final String sPerspectivesSeparator = "PerspectivesSeparator";
	
	/**
	 * The single shared instance is created eagerly. Each call to listen() registers another
	 * listener, so calling it more than once would update every menu once per listener.
	 */
	private static PerspectivesMenuManager sInstance = new PerspectivesMenuManager();
	
	public static PerspectivesMenuManager instance() 
	{
		return sInstance;
	}
	
	/**
	 * An application listener to keep the perspectives menu updated. The menu
	 * is updated when a document is opened and whenever the perspectives
	 * property of a document changes.
	 */
	private class ApplicationListener extends XInternalDocumentApplicationUI.ListenerAdapter
		implements XDocument.Listener, IPropertyObject.Mutable.Listener
	{

		/* (non-Javadoc)
		 * @see com.dornelix.document.ui.api.XDocumentApplicationUI.Listener#uiApplicationDocumentOpened(com.dornelix.document.ui.api.XDocumentApplicationUI, com.dornelix.document.ui.api.XDocumentFrame)
		 */
		public void uiApplicationDocumentOpened( XDocumentApplicationUI sender, XDocumentFrame document )
		{
			// This cast assumes every frame this application opens is a QModelDocumentFrame. Any
			// other frame type throws ClassCastException here.
			QModelDocumentFrame frame = (QModelDocumentFrame) document;
			if ( frame.getDocument() != null ) 
			{
				// This object is both the document and property listener. documentDidClose removes
				// it again, so it is registered only while the document is open.
				frame.getDocument().addListener( this );
				updatePerspectivesMenu(frame);
			}
		}
		
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange( T object, XProperty<? super T, V> property, V oldValue, V newValue )
		{
			// Properties are matched by name, not by identity.
			if ( property.getName().equals( ModelFrame.cPerspectivesProperty.getName() ) )
			{
				// The menu rebuild is posted to run after the change completes instead of inside
				// the change notification. If the document has no frame by then, nothing is
				// updated.
				new InsignificantAfterChange() {
					
					@Override
					public void after()
					{
						QModelDocumentFrame frame = QApplicationUI.cInstance.getUIForDocument( (XDocument) object, false );
						if ( frame != null) updatePerspectivesMenu(frame);
						
					}}.post();
			}
		}

		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.Listener#documentDidClose(com.dornelix.document.core.api.XDocument)
		 */
		public void documentDidClose( XDocument model )
		{
			model.removeListener(this);	
		}

		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.Listener#documentDidSave(com.dornelix.document.core.api.XDocument)
		 */
		public void documentDidSave( XDocument model ) {}

		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.Listener#documentDirtyStateDidChange(com.dornelix.document.core.api.XDocument)
		 */
		public void documentDirtyStateDidChange( XDocument model ) {}

		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.Listener#documentNameChanged(com.dornelix.document.core.api.XDocument)
		 */
		public void documentNameChanged( XDocument model ) {}

		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.Listener#documentWillClose(com.dornelix.document.core.api.XDocument)
		 */
		public void documentWillClose( XDocument model ) {}

		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.Listener#documentWillSave(com.dornelix.document.core.api.XDocument)
		 */
		public void documentWillSave( XDocument model ) {}

		@Override
		public void documentDidAutoSave( XDocument model, boolean success )
		{
		
		}

		@Override
		public void documentWillAutoSave( XDocument model ) throws OperationCanceledException
		{
			
		}
	}
	
	/**
	 * Private constructor to prevent instantiations - call static instance() method.
	 */
	private PerspectivesMenuManager() {}
	
	/**
	 * Listen to changes to all open Sytalin documents.
	 */
	public void listen( QApplicationUI application )
	{
		application.addListener( new ApplicationListener() );
	}
	
	/**
	 * Update the perspectives menu for the document frame.
	 */
	public void updatePerspectivesMenu(QModelDocumentFrame frame)
	{
		// These casts assume a ModelFrame with a ManagedMenuBar. A missing menu path leaves the
		// frame unchanged.
		ModelFrame currentFrame = (ModelFrame) frame;
		ManagedMenuBar menuBar = (ManagedMenuBar) currentFrame.getJMenuBar();
	    JMenu menu = (JMenu) menuBar.getMenuFromPath(sPathToPerspectiveMenu);
	    if (menu != null) updatePerspectivesMenu(menu, currentFrame);
	}

	
	/**
	 * Update the perspectives menu for the document frame.
	 */
	public void updatePerspectivesMenu(JMenu menu, ModelFrame frame)
	{
		List<PerspectiveData> perspectives = frame.getPerspectives();

		// Find the separator.
		int index = -1;
		// The scan stops at the first component named as the perspectives separator. Perspective
		// items are always inserted at the top above it, so components 0 through index belong to
		// this manager.
		for ( int ct = 0; ct < menu.getMenuComponentCount() && index < 0; ct++ ) {
			Component c = menu.getMenuComponent(ct);
			if ( sPerspectivesSeparator.equals( c.getName() ) ) {
				index = ct;
			}
		}
	
		// Remove any existing perspectives menu items.
		if (index >= 0) remove(menu, 0, index+1);
		
		// Add new menu items and a separator to the menu.
	    addMenuComponents( menu, frame, perspectives );
	}
	
	/**
	 * Add the perspectives menu components. Add from the top of the menu down.
	 */
	public void addMenuComponents(JComponent menu, ModelFrame frame, List<PerspectiveData> perspectives)
	{
		// An empty list adds nothing, not even the separator, so the next update removes nothing.
		if ( perspectives.size() > 0 ) {
			// Add a separator
			JSeparator s = new JSeparator();
			s.setName(sPerspectivesSeparator);
			// The separator goes in at 0 first. Items inserted at 0, 1, 2… push it down, so it
			// ends up directly below them.
			menu.add(s, 0);

			int ct = 0;
			int end = perspectives.size();
			// Fewer than 20 perspectives are listed flat. With 20 or more, they go into submenus
			// of 10. For example, 25 perspectives give groups 1–10, 11–20 and 21–25.
			if ( end < 20 ) {
				for ( ct = 0; ct < end; ct++ ) {
		    		PerspectiveData perspective = perspectives.get( ct );
		    		SwitchPerspectiveAction action = createAction(perspective.getName(), perspective.getName(),
		    				Printf.format(Messages.getString("PerspectivesMenuManager_Tooltip"), perspective.getName()),
		    				frame.getActionContext());
					InspectorMenuItem menuItem = new InspectorMenuItem(action);
					menuItem.setName("SwitchPerspective"+ct);
					menu.add(menuItem, ct);
				}
				return;
			}

			String label = Messages.getString( "PerspectivesMenuManager_PerspectiveSubMenuLabel" );
			JMenu group = new JMenu( Printf.format(label, 1, end) );
			group.setName( "perspective_group0" );
			
			for ( ct = 0; ct < end; ct++ ) {
				if ( ct % 10 == 0 ) {
					int groupIndex = ct / 10;
					int first = ct+1;
					// The last group is clamped to the list size. With 25 perspectives, the group
					// at ct=20 spans 21–25.
					int last = ct+10 < end ? ct+10 : end;
					group = new JMenu( Printf.format(label, first, last) );
					group.setName( "perspective_group"+groupIndex );
					// Groups are inserted at ct/10 (0, 1, 2…), which keeps them in order above the
					// separator.
					menu.add(group, ct / 10);
				}
	    		PerspectiveData perspective = perspectives.get( ct );
	    		SwitchPerspectiveAction action = createAction(perspective.getName(), perspective.getName(),
	    				Printf.format(Messages.getString("PerspectivesMenuManager_Tooltip"), perspective.getName()),
	    				frame.getActionContext());
				InspectorMenuItem menuItem = new InspectorMenuItem(action);
				menuItem.setName("SwitchPerspective"+ct);
				group.add(menuItem);
			}
		}
	}
	
	/**
	 * Remove the perspectives menu items starting with the component at the offset for the
	 * given number of items from the menu.
	 * @param menu			Menu to remove items from.
	 * @param offset		Starting point in the menu components from which to start removing.
	 * @param count			Number of items to remove.
	 */
	protected void remove(JMenu menu, int offset, int count)
	{
	    // The loop always takes the component at offset, because each removal shifts later
	    // components down. ct only counts how many to remove.
	    for (int ct = offset; ct < offset + count; ct++) {
	    	Component item = menu.getMenuComponent(offset);
		    if (item instanceof InspectorMenuItem) {
		        ((AbstractSwingContextAction)(((InspectorMenuItem)item).getAction())).setContext(null);
		    } else if (item instanceof JMenu) {
		    	// Submenu contents are cleared recursively before the submenu itself is removed.
		    	// This detaches the action contexts of nested items too.
		    	remove((JMenu)item, 0, ((JMenu)item).getMenuComponentCount());
		    }
		    menu.remove(offset);
	    }	
	}
	
	/**
	 * Create a switch perspective action for the given perspective.
	 * @param name			Action name.
	 * @param perspectiveName	Perspective name to switch to.
	 * @param tooltip			Tooltip for the action.
	 * @param context			Context for the action.
	 * @return	A new switch perspective action.
	 */
	protected SwitchPerspectiveAction createAction(String name, String perspectiveName, String tooltip, IActionContext context)
	{
	    Map<String, Object> setting = CollectionUtilities.createHashMap();
	    setting.put("name", name);
	    setting.put("tooltip", tooltip);
	    SwitchPerspectiveAction action = new SwitchPerspectiveAction( perspectiveName );
	    try {
	        // A setup failure is only printed. The action is still returned with its context set.
	        action.setup(setting);
	    } catch(ConfigurationException e) {
	        e.printStackTrace();
	    }
	    action.setContext(context);
	    return action;
	}

	/**
	 * The action to use to switch to a different perspective.
	 */
	public static class SwitchPerspectiveAction extends AbstractSwingContextAction<Void>
	{
	    /**
	     * The name of the action setting which holds the setting for String perspectiveName.
	     */
	    public static final String cPerspectiveActionNameSetting = "perspective-name";

	    /**
	     * The perspective name this action will switch to when activated.
	     */
	    String perspectiveName;

	    /**
	     * Constructor. Default constructor is not used.
	     */
	    public SwitchPerspectiveAction(String perspectiveName)
	    {
	        this.perspectiveName = perspectiveName;
	    }

	    /**
	     * @see AbstractAction#setup(Map)
	     */
	    @Override
	    public void setup(Map<String, Object> settings) throws ConfigurationException
	    {
	        super.setup(settings);
	    }
	    
	    /**
	     * @see AbstractAction#performAction(ActionEvent)
	     */
	    @Override
	    protected void performAction(ActionEvent e)
	    {
	        // Without a model frame in the context, the action does nothing.
	        ModelFrame frame = context.getInterface(ModelFrame.class);
	        if (frame != null) frame.restorePerspective( perspectiveName );
	    }

	    /**
	     * @see AbstractAction#runSynchronously()
	     */
	    @Override
	    public boolean runSynchronously()
	    {
			return true;
	    }

	    /**
	     * Perspective changes are not run in a transaction.
	     * 
	     */
	    @Override
	    public boolean runInTransaction()
	    {
	    	return false;
	    }

	    /**
	     * The action is enabled when a context is available and the context allows it.
	     * 
	     * @see AbstractAction#updateAction()
	     */
	    @Override
	    protected void _updateAction()
	    {
	        // With no context, the action is disabled without checking grants.
	        setEnabled( getContext() != null && isEnabled(getContext()) );
	    }
	    
	    /**
	     * Checks that the context has a model frame with a model and that the current
	     * session is authorized to switch perspectives on that model.
	     * 
	     * @param context The action context.
	     * @return <code>true</code> if the action is enabled; otherwise <code>false</code>
	     */
	    protected boolean isEnabled(IActionContext context)
	    {
	        ModelFrame frame = context.getInterface(ModelFrame.class);
	        // No frame or no model disables the action before any grant is created.
	        if ( frame == null || frame.getModel() == null ) return false;
	        XGrant<QInternalModel, XGrant.NullTarget> grant = SytalinCoreGrants.cSwitchPerspectives.create( frame.getModel() );
	        // Authorization is checked against the session bound to the calling thread.
	        return CurrentSession.getThreadCurrentSession().isAuthorized( grant );
	    }
	}
}
