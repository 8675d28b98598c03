/*
 * Shows a document model's audit trail as a tree and lets the user turn auditing on or off, cap
 * the number of kept entries and clear old history. setup links the pane to a ModelFrame,
 * subscribes to the trail and the frame's action context, then builds the widgets through
 * AuditTrailPane. Posted entries flow through updateTree into the Model tree adapter; while the
 * pane is hidden the refresh is deferred through the needsRebuild flag and replayed when it is
 * shown again. Each settings change checks the audit-trail permission, runs as a named operation
 * on the frame and marks the document dirty.
 */
package com.sytalin.ui.internal.general;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.dialogs.ClearHistoryPane;
import com.dornelix.document.ui.iapi.inspector.AbstractInspectorPane;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.XAuditRecord;
import com.dornelix.general.core.iapi.audit.XAuditTrail;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.Tree;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AuditTrailTool extends AbstractToolPane
{
	////////////////
	//  Settings
	////////////////
	public final int cLayoutIndent = 8;
	/**
	 * Pixel offset used between neighbouring widgets in layoutContentPane; the bottom-row
	 * constraints use half of it (4/2 = 2).
	 */
	public final int cWidgetShim = 4;
	

	////////////////////////
	//  Protected Properties
	////////////////////////
	// Default UI
	private static final Rectangle sStart = new Rectangle(0, 0, 1, 1);
	
	// Audit Trail
	protected XAuditTrail auditTrail;
	
	// Inspector
	protected AbstractInspectorPane inspectorPane;
	
	// Actions
	protected ClearHistoryAction clearHistoryAction;
	
	// Widgets
	protected ComboBox<Object> entriesCombo;
	/**
	 * The tree, its model and the widgets below are created in AuditTrailPane.initContentPane, so
	 * they stay null until initComponents runs; updateTree checks auditTrailDisplay for that
	 * reason.
	 */
	protected JTree auditTrailDisplay;
	protected Model treeModel;
	protected RadioButton onRadio;
	protected RadioButton offRadio;
	protected JLabel entriesLabel;
	
	// Associated Document
	private ModelFrame currentDocument;
	private String label;
	
	// State
	private boolean needsRebuild = true;

	
	////////////////////////
	//  Listener
	////////////////////////
	protected XAuditTrail.Listener listener = null;


	////////////////////////
	//  Methods
	////////////////////////
	public AuditTrailTool()
	{
		setLayout(new BorderLayout());
		label = Messages.getString("AuditTrailFrame0");
	}

	@Override
	public void setup(QModelDocumentFrame document)
	{
		if (listener == null)
			listener = createAuditTrailListener();
		// The cast means setup requires a ModelFrame; any other QModelDocumentFrame throws
		// ClassCastException here.
		this.currentDocument = (ModelFrame)document;
        // Any change in the frame's action context re-runs update(), so the enabled and selected
        // state of the actions follows the current permissions.
        currentDocument.getActionContext().addListener(new IActionContext.Listener() {
            public void contextChanged(IActionContext context) {
                update();
            }
        });
		this.auditTrail = getModelFrame().getModelDocument().getModel().getAuditTrail();
		this.auditTrail.addListener(listener);
		// Runs before initComponents, so auditTrailDisplay is still null and this only sets
		// needsRebuild; the tree is first filled when the hierarchy listener sees the pane
		// showing.
		updateTree(null);
		update();		
		initComponents();
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Rebuild the tree once it becomes visible if changes were missed while hidden
				if (isShowing() && needsRebuild)
				{
					// A null new value makes Model fire treeStructureChanged on the root, so the
					// whole tree is reread from the trail.
					treeModel.valueForPathChanged(new TreePath(new Object[]{treeModel.getRoot()}), null);
					needsRebuild = false;
				}
			}
		});
	}
	
	@Override
	public boolean canShow(QModelDocumentFrame frame)
	{
		// The pane is offered only when the base check passes and the application is the
		// Professional or Plus edition.
		if (super.canShow(frame) && 
            ((Application)frame.getApplication()).isProfessionalOrPlusEdition())
			return true;
		return false;
	}
	
	/**
	 * Set-up the contents of the tool pane.
	 */
	protected void initComponents()
	{
		// Building the pane creates every widget and action this tool uses, so initComponents must
		// run before anything touches treeModel or entriesCombo.
		inspectorPane = new AuditTrailPane();
		add(inspectorPane, "Center");
		addUpdatable(inspectorPane);
		update();
	}
	
	protected ModelFrame getModelFrame()
	{
		return currentDocument;
	}
	
	
	protected boolean canModifySettings()
	{
    	// Gates every settings action: false when no document is attached or the model denies the
    	// change-audit-trail permission.
    	if (currentDocument != null &&
    		QInternalModel.cCanChangeAuditTrail.checkPermission(currentDocument.getModel(), null))
    		return true;
    	return false;
	}
	
	protected void updateTree(XAuditRecord newEntry)
	{
		// Work is done only while the tree exists and is on screen; otherwise the refresh is
		// recorded in needsRebuild for the hierarchy listener. For example, if three entries are
		// posted while the pane is hidden, each call sets the flag and one structure change
		// follows when the pane is shown.
		if (auditTrailDisplay != null && isShowing())
		{
			// Set the label text
			ArrayList<? extends XAuditRecord> entryList = auditTrail.getTrail();
			// Exactly one entry uses the singular message; any other count, including 0, is
			// formatted into the plural message, e.g. 25.
			entriesLabel.setText(entryList.size() == 1 ? 
						Messages.getString("AuditTrailFrame3") : 
						Printf.format(Messages.getString("AuditTrailFrame4"), new Object[]{new Integer(entryList.size())})); //NON-NLS
			// Update the tree
			TreePath path = new TreePath(auditTrail);
			treeModel.valueForPathChanged(path, newEntry);
			// Scrolls to the last row so the bottom of the list stays in view after each change.
			auditTrailDisplay.scrollRowToVisible(auditTrailDisplay.getRowCount() - 1);
			auditTrailDisplay.repaint();
		} else
			needsRebuild = true;
	}
	
	protected XAuditTrail.Listener createAuditTrailListener()
	{
		// Only posted entries are handled. The tree is refreshed with the new record, and then the
		// actions are refreshed as well.
		return new XAuditTrail.ListenerAdapter()
		{
			/* (non-Javadoc)
			 * @see com.dornelix.general.core.iapi.audit.XAuditTrail.ListenerAdapter#auditEntryPosted(com.dornelix.general.core.iapi.audit.XAuditTrail, com.dornelix.general.core.iapi.audit.XAuditRecord)
			 */
			@Override
			public void auditEntryPosted(XAuditTrail sender, XAuditRecord entry)
			{
				updateTree(entry);
				update();
			}
		};
	}
	
	/**
	 * Backs the "on" radio button. It acts only when auditing is off, so choosing "on" again adds
	 * no operation. updateAction selects the button while auditing is on.
	 */
	protected AbstractWidgetAction<Boolean> onAction = new AbstractWidgetAction<Boolean>(AuditTrailTool.this)
	{
		public void performAction(IWidget<Boolean> widget)
		{
			QInternalModel.cCanChangeAuditTrail.assertPermission(currentDocument.getModel(), null);
			if (!auditTrail.isAuditing())
			{
				getModelFrame().perform(Messages.getString("AuditTrailFrame5"), new VoidOperation()
				{
					public void execute()
					{
						auditTrail.startAuditing();
						getModelFrame().getDocument().forceDirty();
					}
				});
			}
		}
		
		@Override
		protected void init()
		{
			setName(Messages.getString("AuditTrailFrame10"));
		}
		
		@Override
		protected void updateAction()
		{
			setEnabled(canModifySettings());
			setCurrentValue(Boolean.valueOf(auditTrail.isAuditing()));
		}
	};
		
	/**
	 * Mirror of onAction for the "off" radio button: it acts only while auditing is on and shows
	 * selected when it is off.
	 */
	protected AbstractWidgetAction<Boolean> offAction = new AbstractWidgetAction<Boolean>(AuditTrailTool.this)
	{
		public void performAction(IWidget<Boolean> widget)
		{
			QInternalModel.cCanChangeAuditTrail.assertPermission(currentDocument.getModel(), null);
			if (auditTrail.isAuditing())
			{
				getModelFrame().perform(Messages.getString("AuditTrailFrame1"), new VoidOperation()
				{
					public void execute()
					{
						auditTrail.stopAuditing();
						getModelFrame().getModelDocument().forceDirty();
					}
				});
			}
		}
		
		@Override
		protected void init()
		{
			setName(Messages.getString("AuditTrailFrame11"));
		}
		
		@Override
		protected void updateAction()
		{
			setEnabled(canModifySettings());
			setCurrentValue(Boolean.valueOf(!auditTrail.isAuditing()));
		}
	};

	/**
	 * Backs the clear button and clears history only after the user confirms the dialog.
	 */
	private class ClearHistoryAction extends AbstractWidgetAction<Void>
	{
		private ClearHistoryAction(IUpdatable updatable)
		{
			super(updatable);
			setName(Messages.getString("AuditTrailFrame19"));
		}
		
		@Override
		protected void updateAction()
		{
			setEnabled(canModifySettings());
		}
		
		public void performAction(IWidget<Void> widget)
		{
			QInternalModel.cCanChangeAuditTrail.assertPermission(currentDocument.getModel(), null);
			// An empty trail does nothing, so no dialog appears.
			if (auditTrail.getLength() > 0)
			{
				XAuditTrail.ClearHistoryState settings = auditTrail.getClearHistorySettings();
				DialogState state = ClearHistoryPane.showClearHistoryDialog(AuditTrailTool.this, settings.clone());
				// Any result other than OK leaves both the trail and the stored clear-history
				// settings unchanged.
				if (state.result == ReturnState.State.OK)
				{
					final XAuditTrail.ClearHistoryState finalState = (XAuditTrail.ClearHistoryState)state.value;
					getModelFrame().perform(Messages.getString("AuditTrailFrame6"), new VoidOperation()
					{
						public void execute()
						{
							// A full clear removes all history; otherwise the dialog's number and
							// days unit are passed to the trail. The chosen settings are then
							// stored so the dialog starts from them next time.
							if (finalState.completely)
								auditTrail.clearHistory();
							else
								auditTrail.clearHistory(finalState.number, finalState.daysUnit);
							auditTrail.setClearHistorySettings(finalState);
							getModelFrame().getModelDocument().forceDirty();
						}
					});
				}
			}
		}
	}
	
	/**
	 * The combo's choice list is sEntries. A limit of Integer.MAX_VALUE is shown as the no-limit
	 * item, and any other limit is shown as its number.
	 */
	protected AbstractWidgetAction<Object> setEntriesAction = new AbstractWidgetAction<Object>(AuditTrailTool.this)
	{
		@Override
		protected void init()
		{
			setCurrentOptions(sEntries);
		}
		
		public void performAction(IWidget<Object> widget)
		{
			setEntries();
		}
		
		@Override
		protected void updateAction()
		{
			setEnabled(canModifySettings());
			int max = auditTrail.getMaxEntries();
			if (max < Integer.MAX_VALUE)
				setCurrentValue(Integer.valueOf(auditTrail.getMaxEntries()));
			else
				setCurrentValue(sNoLimit);
		}
	};
	
	/**
	 * setEntries compares the selection with this exact instance using ==, so the no-limit choice
	 * must come back as this same String object.
	 */
	private static final String sNoLimit = Messages.getString("AuditTrailFrame20");
	/**
	 * Preset limits offered in the entries combo, with the no-limit item last.
	 */
	public static List<Object> sEntries = Arrays.asList(new Object[]
         { Integer.valueOf(50),
           Integer.valueOf(60),
           Integer.valueOf(70),
           Integer.valueOf(80),
           Integer.valueOf(100),
           Integer.valueOf(200),
           Integer.valueOf(300),
           Integer.valueOf(400),
           Integer.valueOf(500),
           Integer.valueOf(600),
           Integer.valueOf(700),
           Integer.valueOf(800),
           Integer.valueOf(900),
           Integer.valueOf(1000), 
           sNoLimit
         });
	
	/**
	 * Reads the combo selection, which is either a preset Integer, the no-limit string, or text
	 * the user typed. For example, " 250 " is trimmed and parsed to 250, while "abc" fails to
	 * parse and leaves entries at -1.
	 */
	public void setEntries()
	{
		QInternalModel.cCanChangeAuditTrail.assertPermission(currentDocument.getModel(), null);
		Object obj = entriesCombo.getSelectedItem();
		int entries = -1;
		
		// No limit
		if (obj == sNoLimit)
			entries = Integer.MAX_VALUE;
		// Original text
		else if (obj instanceof String)
		{
			String text = ((String)obj).trim();
			try
			{
				entries = Integer.parseInt(text);
			} catch (NumberFormatException e)
			{
				// No valid change from original if parsing fails
			}
		// Number action
		} else if (obj instanceof Integer)
			entries = ((Integer)obj).intValue();

		// Values of 1 or less, including the -1 left by a failed parse, and a value equal to the
		// current limit are ignored. For example, with a current limit of 100, choosing 100 does
		// nothing and choosing 200 changes it.
		if (entries > 1 && entries != auditTrail.getMaxEntries())
		{
			final int newEntries = entries;
			getModelFrame().perform(Messages.getString("AuditTrailFrame7"), new VoidOperation()
			{
				public void execute()
				{
					auditTrail.setMaxEntries(newEntries);
					// The tree is refreshed because the entry limit has changed.
					updateTree(null);
					getModelFrame().getModelDocument().forceDirty();
				}
			});
		}
		// Runs even when nothing changed, so the combo is reset from the trail's real limit after
		// an invalid entry.
		update();
	}

	/**
	 * Inspector pane that holds every widget of the tool and refreshes them together in update().
	 */
	protected class AuditTrailPane extends AbstractInspectorPane
	{
		protected JPanel panel;

		public AuditTrailPane()
		{
			setLayout(new BorderLayout());
			setName("AuditTrailPane");
			add(createContentPane(), "Center");
		}

		public String getTitle()
		{
			return Messages.getString("AuditTrailFrame22");
		}

		/* (non-Javadoc)
		 * @see com.dornelix.document.ui.iapi.inspector.AbstractInspectorPane#getTooltipText()
		 */
		public String getTooltipText()
		{
			return Messages.getString("AuditTrailFrame23");
		}

		/**
		 * Components are added before layout because the constraints refer to them by the names
		 * given in initContentPane.
		 */
		protected JPanel createContentPane()
		{
			panel = new JPanel();
			panel.setLayout(new SubxLayout());
			initContentPane();
			layoutContentPane();
			return panel;
		}
	
		private void initContentPane()
		{
			onRadio = new RadioButton(onAction);
			onRadio.setFocusable(false);
			offRadio = new RadioButton(offAction);
			offRadio.setFocusable(false);
			panel.add(onRadio, "on-radio");
			panel.add(offRadio, "off-radio");
			
			panel.add(new Label(Messages.getString("AuditTrailFrame26")), "audit-label");
			entriesCombo = new ComboBox<Object>(setEntriesAction);
			// Editable, so typed text reaches setEntries as a String, alongside the preset Integer
			// values.
			entriesCombo.setValueConverter(ValueConverters.getObjectConverter());
			entriesCombo.setEditable(true);
			panel.add(entriesCombo, "entries");
			panel.add(new Label(Messages.getString("AuditTrailFrame29")), "entrieslabel");
			entriesLabel = new JLabel();
			panel.add(entriesLabel, "audit-entries-label");
			
			treeModel = new Model();
			auditTrailDisplay = new Tree(treeModel);
			// The root is the trail itself, so hiding it makes the audit records the top-level
			// rows.
			auditTrailDisplay.setRootVisible(false);
			auditTrailDisplay.setEditable(false);
			auditTrailDisplay.setFont(new Font(UIDefaults.getDefaultFontName(), Font.PLAIN, 11));
			auditTrailDisplay.setName("AuditTrailEntries");
			SubxScrollPane scrollPane = new SubxScrollPane(auditTrailDisplay);
			scrollPane.setMinimumSize(new Dimension(340, 212));
			scrollPane.setSize(new Dimension(340, 212));
			scrollPane.scrollRectToVisible(sStart);
			panel.add(scrollPane, "AreaScrollPane");
			
			// The clear action must exist before the update() below, which calls
			// clearHistoryAction.update().
			clearHistoryAction = new ClearHistoryAction(this);
			Button<Void> button = new Button<Void>(clearHistoryAction);
			panel.add(button, "clear");
			update();
		}
	
		private void layoutContentPane()
		{
			// Stacks the widgets. The audit label and radio buttons sit at the top, with the entry
			// count 6 pixels below them. The bottom chain rises from the entries combo, placed 2
			// above the container's bottom, through entrieslabel (2 above it) and the clear button
			// (4 above that). The scroll pane fills the space between the count label and 4 above
			// the clear button.
			SubxLayout layout = (SubxLayout)panel.getLayout();
			layout.addConstraint("audit-label", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT));
			layout.addConstraint("audit-label", AttributeType.VERTICAL_CENTER, new AttributeConstraint("on-radio", AttributeType.VERTICAL_CENTER));
			layout.addConstraint("on-radio", AttributeType.LEFT, new AttributeConstraint("audit-label", AttributeType.RIGHT, cWidgetShim));
			layout.addConstraint("on-radio", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP));
			
			layout.addConstraint("off-radio", AttributeType.LEFT, new AttributeConstraint("on-radio", AttributeType.RIGHT, cWidgetShim - 1));
			layout.addConstraint("off-radio", AttributeType.TOP, new AttributeConstraint("on-radio", AttributeType.TOP));
			
			layout.addConstraint("audit-entries-label", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 1));
			layout.addConstraint("audit-entries-label", AttributeType.TOP, new AttributeConstraint("on-radio", AttributeType.BOTTOM, 6));
	
			layout.addConstraint("AreaScrollPane", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT));
			layout.addConstraint("AreaScrollPane", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT));
			layout.addConstraint("AreaScrollPane", AttributeType.TOP, new AttributeConstraint("audit-entries-label", AttributeType.BOTTOM, 1));
			layout.addConstraint("AreaScrollPane", cBottom, new AttributeConstraint("clear", cTop, -cWidgetShim));

			layout.addConstraint("clear", AttributeType.LEFT, new AttributeConstraint("AreaScrollPane", AttributeType.LEFT));
			layout.addConstraint("clear", AttributeType.BOTTOM, new AttributeConstraint("entrieslabel", AttributeType.TOP, -cWidgetShim));
			
			layout.addConstraint("entrieslabel", AttributeType.BOTTOM, new AttributeConstraint("entries", AttributeType.TOP, -cWidgetShim/2));
			layout.addConstraint("entrieslabel", AttributeType.LEFT, new AttributeConstraint("clear", AttributeType.LEFT));
			layout.addConstraint("entries", AttributeType.BOTTOM, new AttributeConstraint("_container", AttributeType.BOTTOM, -cWidgetShim/2));
			layout.addConstraint("entries", AttributeType.LEFT, new AttributeConstraint("entrieslabel", AttributeType.LEFT));
		}
	
		@Override
		public void update()
		{
			setEntriesAction.update();
			clearHistoryAction.update();
			onAction.update();
			offAction.update();
			updateTree(null);
		}
		public JComponent getPane() {return this;}
		public AbstractInspectorAction<Void> getHelpAction() {return null;}
	}

	/**
	 * Read-only TreeModel over the live trail with no cached copy. The root is the XAuditTrail,
	 * the root's children are its entries, and each record's children are its sub-records.
	 */
	private class Model implements TreeModel
	{	
		EventListenerList eventListenerList = new EventListenerList();
		
		public Object getChild(Object parent, int index)
		{
			if (parent == auditTrail)
				return auditTrail.getTrail().get(index);
			return ((XAuditRecord)parent).getSubRecords().get(index);
		}
		
		public int getChildCount(Object parent)
		{
			if (parent == auditTrail)
				return auditTrail.getTrail().size();
			return ((XAuditRecord)parent).getSubRecords().size();
		}
		
		public int getIndexOfChild(Object parent, Object child)
		{
			if (parent == auditTrail)
				return auditTrail.getTrail().indexOf(child);
			return ((XAuditRecord)parent).getSubRecords().indexOf(child);
		}
		
		public Object getRoot()
		{
			return auditTrail;
		}
		
		public boolean isLeaf(Object node)
		{
			// Only a record with no sub-records is a leaf; the root is never a leaf, even when the
			// trail is empty.
			if (node instanceof XAuditRecord)
			{
				if (((XAuditRecord)node).getSubRecords().size() == 0)
					return true;
				return false;
			}
			return false;
		}
		
		public void addTreeModelListener(TreeModelListener l)
		{
			eventListenerList.add(TreeModelListener.class, l);
		}
		
		public void removeTreeModelListener(TreeModelListener l)
		{
			eventListenerList.remove(TreeModelListener.class, l);
		}
		
		/**
		 * Used as a change notifier rather than for editing: the tree is not editable, and
		 * updateTree and the hierarchy listener call it with either the posted record or null.
		 */
		public void valueForPathChanged(TreePath path, Object newValue)
		{
			// A new entry is reported as an insertion; otherwise the whole structure is refreshed
			if (newValue != null)
			{
				// The child index is looked up under the root whatever path is given, so this
				// branch expects a top-level entry.
				TreeModelEvent e = new TreeModelEvent(this, 
						path, 
						new int[]{getIndexOfChild(getRoot(), newValue)},
						new Object[]{newValue});
				for (TreeModelListener listener : eventListenerList.getListeners(TreeModelListener.class))
					listener.treeNodesInserted(e);
			} else
			{
				TreeModelEvent e = new TreeModelEvent(this, path); 
				for (TreeModelListener listener : eventListenerList.getListeners(TreeModelListener.class))
					listener.treeStructureChanged(e);
			}
		}
	}

	/**
	 * The label is read from messages once, in the constructor.
	 */
	public String getLabel()
	{
		return label;
	}

}
