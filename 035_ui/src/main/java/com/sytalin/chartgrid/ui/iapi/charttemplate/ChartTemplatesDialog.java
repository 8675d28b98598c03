/*
 * Lets the user browse stored chart templates as thumbnails, preview the selected one on a clone
 * of the target grid, and hand it to an ITemplateApplier. In edit mode it also saves the previewed
 * chart as a template, deletes templates and puts a current-chart entry at the top of the list.
 * Selection drives the flow: the list listener copies the chosen definition into the cloned grid
 * and repaints, the preview panel renders that clone, and Apply or OK passes the definition on for
 * the real grid. The applied flag decides whether OK applies again.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.ChartTemplate;
import com.sytalin.chart.core.iapi.ChartTemplatesData;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.ChartDataWrapper;
import com.sytalin.chart.render.internal.ChartTypeUIRegistry;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for choosing, saving, deleting and applying chart templates.
 *
 */
public class ChartTemplatesDialog extends DialogContentPane
{
	/**
	 * Preview component wired to a clone of the grid; list selections change this clone's
	 * definition, not the caller's grid.
	 */
	private ChartGridComponent comp;
	/**
	 * The grid passed in by the caller, handed to the applier when a template is applied.
	 */
	private QInternalChartGrid grid;
	private ITemplateApplier applier;
	private IActionContext context;

	private WidgetPanel preview;

	private JButton deleteButton;
	private JList list;
	/**
	 * Backing data for the list, kept sorted by TemplateComparator and persisted after each save
	 * and delete.
	 */
	private List<ChartTemplate> templateList;
	/**
	 * True when opened to create a new chart: the save, delete and apply buttons are not added and
	 * no current-chart entry is shown.
	 */
	private boolean create;
	/**
	 * Set after Apply and cleared by the cell renderer whenever it paints a selected cell, so OK
	 * applies only a selection not applied since.
	 */
	private boolean applied;
	/**
	 * Edit-mode entry built from the grid's definition and titled with the current-chart message;
	 * it is kept out of the persisted templates.
	 */
	private ChartTemplate currentChart;

	/**
	 * Ranks a template titled with the localized current-chart text first, then orders the rest by
	 * their chart type's type value.
	 */
	private class TemplateComparator implements Comparator<ChartTemplate>
	{
		@Override
		public int compare(ChartTemplate o1, ChartTemplate o2)
		{
			if(o1.getTitle().equals(Messages.getString("ChartTemplatesDialog_CurrentChart")))
			{
				return -1;
			}
			else if (o2.getTitle().equals(Messages.getString("ChartTemplatesDialog_CurrentChart")))
			{
				return 1;
			}
			return o1.getDefinition().getChartType().getType().compareTo(o2.getDefinition().getChartType().getType());
		}
	}

	/**
	 * Preference keys under which OK stores the dialog size; showChartTemplatesDialog reads them
	 * back.
	 */
	private static String cDialogWidth = "ChartTemplatesDialogWidth";
	private static String cDialogHeight = "ChartTemplatesDialogHeight";

	/**
	 * Thumbnail cell size in pixels, applied by ChartThumbNailRenderer.
	 */
	private int maxWidth = 100;
	private int maxHeight = 80;

	private ChartTemplatesDialog(IActionContext context, QInternalChartGrid grid, ITemplateApplier applier, boolean create)
	{
		this.context = context;
		this.create = create;
		this.applier = applier;
		this.grid = grid;

		templateList = ChartTemplatesData.getTemplates(null);
		Collections.sort(templateList, new TemplateComparator());
		applied = false;

		// The preview works on a clone so browsing templates changes only comp, not the grid the
		// caller passed in.
		QInternalChartGrid temp = grid.clone();
		comp = new ChartGridComponent(false);
		comp.wire(temp);

		// Copies the clone's chart type into the preview context's definition, which
		// paintComponent uses to look up a renderer.
		comp.getChartContext().getChartDefinition().setChartType(temp.getChartDefinition().getChartType());

		setLayout(new MigLayout("insets dialog, gapy 6"));
		add(createSaveEditPanel(), "pushx, growx, wrap,  top, left");

		JScrollPane scroll = createTemplatesList();
		scroll.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// w 130! fixes the list column at 130 pixels; the preview grows into the remaining width.
		add(scroll, "pushy, growy, w 130!, split");
		add(createPreviewPanel(), "pushx, growx, wrap");
		add(createBtnPanel(), "pushx, growx");

		// Create mode selects the first stored template; edit mode instead prepends the
		// current-chart entry and selects it, so the preview starts from the unchanged chart.
		if (templateList.size() > 0 && create)
		{
			list.setSelectedIndex(0);
		}
		else if (!create)
		{
			currentChart = ChartTemplate.cFactory.create(Messages.getString("ChartTemplatesDialog_CurrentChart"), temp.getChartDefinition());
			if(currentChart != null && templateList.isEmpty())
			{
				templateList = new ArrayList<ChartTemplate>();
			}
			templateList.add(0, currentChart);
			// Resorting keeps the new entry at index 0 because the comparator ranks the
			// current-chart title first.
			Collections.sort(templateList, new TemplateComparator());
			list.setListData(templateList.toArray());
			list.setSelectedIndex(0);
			
		}
		preview.paintComponents(preview.getGraphics());
	}

	private WidgetPanel createSaveEditPanel()
	{
		WidgetPanel panel = new WidgetPanel(new MigLayout("insets 0, gapy 6"));	
		deleteButton = new JButton();

		AbstractSubxAction saveAction = new AbstractSubxAction()
		{
			@Override
			protected void performAction(ActionEvent e)
			{
				// A cancelled or empty name aborts; names match case-insensitively, so typing
				// Sales overwrites an existing sales after confirmation and the title takes the
				// new spelling.
				String name = JOptionPane.showInputDialog(ChartTemplatesDialog.this, "Please provide a name for the new chart template", "", JOptionPane.QUESTION_MESSAGE);
				if(name == null || name.isEmpty())
				{
					return;
				}

				ChartTemplate t = getChartTemplate(name);
				if(t != null)
				{			
					int overwrite = JOptionPane.showConfirmDialog(ChartTemplatesDialog.this,
							Messages.getString("ChartTemplatesDialog_OverwriteMessage"),
							Messages.getString("ChartTemplatesDialog_OverwriteTitle"),
							JOptionPane.YES_NO_OPTION);

					if (overwrite == JOptionPane.YES_OPTION)
					{
						t.setTitle(name);
						// Stores the preview component's current definition in the existing
						// template and resets its icon to null.
						t.setDefinition(comp.getChartContext().getChartDefinition());
						t.setIcon(null);
					}
				}
				else
				{
					t = ChartTemplate.cFactory.create(name, comp.getChartContext().getChartDefinition());
					templateList.add(t);

				}
			
				Collections.sort(templateList, new TemplateComparator());

				// In edit mode the current-chart entry is dropped before persisting so it is not
				// stored; it is also gone from the list shown after this save.
				if(!create)
				{
					int index = templateList.indexOf(currentChart);
					if(index >= 0)
					{
						templateList.remove(index);
					}
				}
				
				Collections.sort(templateList, new TemplateComparator());

				ChartTemplatesData.persistTemplates(templateList, null);
				list.setListData(templateList.toArray());
				// Shows the saved template as the selection and scrolls it into view.
				list.setSelectedValue(t, true);
			}

			// Only reachable in edit mode, since the save button is added only when create is
			// false.
			@Override
			public boolean isEnabled()
			{
				if (!create)
				{
					return true;
				}
				return false;
			}
		};
		

		JButton saveButton = new JButton(saveAction);
		saveButton.setText(Messages.getString("ChartTemplatesDialog_SaveButtonText"));


		AbstractSubxAction deleteAction = new AbstractSubxAction()
		{
			@Override
			protected void performAction(ActionEvent e)
			{
				// -1 means no row is selected, in which case nothing happens.
				int selectedIndex = list.getSelectedIndex();
				if (selectedIndex != -1)
				{
					int delete = JOptionPane.showConfirmDialog(ChartTemplatesDialog.this,
							Messages.getString("ChartTemplatesDialog_DeleteMessage"),
							Messages.getString("ChartTemplatesDialog_DeleteTitle"),
							JOptionPane.YES_NO_OPTION);
					if (delete == JOptionPane.YES_OPTION)
					{
						templateList.remove(selectedIndex);
					
						list.setListData(templateList.toArray());
						
						if(!create)
						{
							int index = templateList.indexOf(currentChart);
							if(index > 0)
							{
								templateList.remove(index);
							}
						}			
						// Persists a copy so the current-chart entry is left out of storage while
						// templateList keeps the remaining entries.
						List<ChartTemplate> temp = new ArrayList<ChartTemplate>(templateList);
						temp.remove(currentChart); //remove current chart from saving
						ChartTemplatesData.persistTemplates(temp, null);
						// Keeps a selection near the deleted row: deleting index 2 selects index
						// 1, while deleting index 0 selects the item that moved up into index 0.
						if (templateList.size() > 0)
						{
							if (selectedIndex - 1 >= 0)
							{
								list.setSelectedIndex(selectedIndex - 1);
							}
							else if (selectedIndex <= templateList.size())
							{
								list.setSelectedIndex(selectedIndex);
							}
						}
					}
				}		
			}

			@Override
			public boolean isEnabled()
			{
				// Disabled in create mode or with no templates; the cell renderer also turns the
				// button off while the current-chart entry is selected.
				if (create || templateList.isEmpty())
				{
					return false;
				}
				return true;
			}
		};
		deleteButton.setAction(deleteAction);
		deleteButton.setText(Messages.getString("ChartTemplatesDialog_DeleteButtonText"));

		AbstractSubxAction applyAction = new AbstractSubxAction()
		{
			@Override
			protected void performAction(ActionEvent e)
			{
				// applyTemplate only starts the operation; applied is set so OK does not apply the
				// same selection again.
				applyTemplate();	
				applied = true;
			}

			@Override
			public boolean isEnabled()
			{
				if (create || templateList.isEmpty())
				{
					return false;

				}
				return true;
			}
		};
		JButton applyButton = new JButton(applyAction);
		applyButton.setText(Messages.getString("ChartTemplatesDialog_ApplyButtonText"));

		panel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		// The three editing buttons are added only outside create mode.
		if (!create)
		{
			panel.add(saveButton);
			panel.add(deleteButton);
			panel.add(applyButton);
		}

		return panel;
	}

	/**
	 * Needs a selected row, since the selected index goes straight to templateList.get.
	 */
	private void applyTemplate()
	{
		final ChartTemplate t = templateList.get(list.getSelectedIndex());
		if(t != null)
		{
			// The change runs as an operation through AsyncUtilities, labelled with the
			// apply-template undo message.
			AsyncUtilities.runOperation(this, Messages.getString("ChartTemplatesDialog_ApplyChartTemplateUndoMessage"), context, new VoidOperation()				
			{
				@Override
				public void execute()
				{
					QInternalChartDefinition def = (QInternalChartDefinition) t.getDefinition();
					// Copies the definition's active series states in as its default series
					// states, changing the template's definition in place; SelectionListener does
					// the same for the preview.
					List<? extends QSeriesState> formats = def.getSeriesList().copyActiveSeriesStates();
					def.getSeriesList().setDefaultSeriesStates(formats, false);   
					// Passes the caller's grid, not the preview clone, plus the create flag, so
					// the applier chooses between making a new chart and updating one.
					applier.apply(grid, def, create);
				}
			});		
		}
	}

	/**
	 * Returns the first template whose non-null title equals name ignoring case, or null when none
	 * does.
	 */
	private ChartTemplate getChartTemplate(String name)
	{
		for (ChartTemplate t : templateList)
		{
			if(t.getTitle() != null && t.getTitle().equalsIgnoreCase(name))
			{
				return t;
			}
		}
		return null;
	}

	private MigButtonPanel.HorizontalButtonPanel createBtnPanel()
	{
		AbstractSubxAction oKAction = new AbstractSubxAction()
		{
			@Override
			protected void performAction(ActionEvent e)
			{
				// OK applies only when a row is selected and it was not applied after the last
				// selected-cell render.
				if (!applied && list.getSelectedIndex() > -1)
				{
					applyTemplate();
				}
				// Saves the current size to user preferences so the next dialog opens at that
				// size.
				Dimension d = dialog.getSize();
				SubxPreferences.instance().getUserPreferences().putInt(cDialogWidth, (int) d.getWidth());
				SubxPreferences.instance().getUserPreferences().putInt(cDialogHeight, (int) d.getHeight());
				dismiss();
			}
		};

		oKAction.setName("OK");

		AbstractSubxAction cancelAction = new AbstractSubxAction()
		{
			@Override
			protected void performAction(ActionEvent e)
			{
				dismiss();
			}			
		};
		cancelAction.setName(Messages.getString("ChartTemplatesDialog_CancelButtonText"));

		AbstractSubxAction[] actionArr = {oKAction, cancelAction};
		MigButtonPanel.HorizontalButtonPanel panel = new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel");

		return panel;
	}

	/**
	 * Copies the selected template's definition into the cloned grid and repaints; a null
	 * selection, as when the list is cleared, leaves the preview unchanged.
	 */
	private class SelectionListener implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			ChartTemplate t = (ChartTemplate) list.getSelectedValue();
			if (t != null)
			{
				QInternalChartDefinition chart = (QInternalChartDefinition)t.getDefinition();
				List<? extends QSeriesState> formats = chart.getSeriesList().copyActiveSeriesStates();
				chart.getSeriesList().setDefaultSeriesStates(formats, false); 
				comp.getChartGrid().setChartDefinition(chart);
				ChartTemplatesDialog.this.repaint();		
			}
		}
	}

	/**
	 * creates the jList and adds a scrollpane
	 * @return the scrollpane
	 */
	private JScrollPane createTemplatesList()
	{
		JScrollPane scroll = new JScrollPane();
		list = new JList<ChartTemplate>();
		
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						
		list.setListData(templateList.toArray());
				
		// Cells are drawn as chart thumbnails, and the selection listener moves the preview to the
		// selected row.
		list.setCellRenderer(new ChartThumbNailRenderer());
		list.addListSelectionListener(new SelectionListener());

		list.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		scroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);			
		// Vertical scrolling only, since the list column has a fixed width.
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.getViewport().setBackground(Color.white);
		scroll.setBackground(Color.white);
		scroll.getViewport().add(list);
		return scroll;
	}

	/**
	 * creates and returns a WidgetPanel with the overriden paintComponent() method
	 * @return the preview panel
	 */
	private WidgetPanel createPreviewPanel()
	{
		// Each paint looks up a renderer for the preview's chart type, fills the area inset by 2
		// pixels, then renders into it; a 300 by 200 panel gets the rectangle at (2,2) sized 296
		// by 196.
		preview = new WidgetPanel(new MigLayout("insets 0, gapy 6"))
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				g2.setBackground(comp.getBackground());
				IChartType type = comp.getChartContext().getChartDefinition().getChartType();
				IChartRendererFactory rendererFactory = ChartTypeUIRegistry.instance().find(type.getType());
				IChartRenderer renderer = rendererFactory.createChartRenderer(type, comp.getChartContext());
				Rectangle2D rect = new Rectangle();
				rect.setRect(2, 2, preview.getWidth()-4, preview.getHeight()-4);
				IHasBackground.SingleMutable bground = comp.getChartGrid().getChartDefinition().getInterface(IHasBackground.SingleMutable.class);
				// Fills with the definition's background colour when it has one; otherwise
				// fillRect paints the same rectangle.
				if(bground.getBackgroundColor() != null)
				{
					bground.getBackgroundColor().fill(g2, new Rectangle(2, 2, preview.getWidth()-4, preview.getHeight()-4));
				}
				else
				{
					g2.fillRect(2, 2, preview.getWidth()-4, preview.getHeight()-4);
				}
				// getDataSource builds a new wrapper on every paint.
				renderer.render(g2, rect.getBounds(), getDataSource(), null);				
			}
		};
		// 800 by 800 is only a preferred size; the grow constraints and the dialog size decide the
		// real area.
		preview.setPreferredSize(new Dimension(800,800));
		preview.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		preview.setToolTipText(Messages.getString("ChartTemplatesDialog_PreviewToolTipText"));
		return preview;
	}

	/**
	 * Wraps the preview's chart data with the context's chart type, series map and point map as
	 * the renderer's data source.
	 */
	private QChartDataSource getDataSource() 
	{
		QChartContext chartContext = comp.getChartContext();
		return new ChartDataWrapper(comp.getChartData(), chartContext.getChartType(), chartContext.getSeriesMap(), chartContext.getPointMap());
	}

	/**
	 * A single component serves every cell: each call loads the template, sets the 100 by 80 size,
	 * tooltip and border, and returns itself. Painting a selected cell also updates the delete
	 * button and clears applied.
	 */
	private class ChartThumbNailRenderer extends ChartTemplateComponent implements ListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value,	int index, boolean isSelected, boolean cellHasFocus )
		{
			ChartTemplate template = (ChartTemplate) value;
			setTemplate(template);	
			setPreferredSize(new Dimension(maxWidth, maxHeight));
			setToolTipText(template.getTitle());
	
			if (isSelected) 
			{
				// Selected gets 1 pixel of blue plus 1 of white and unselected gets 2 of white, so
				// both borders total 2 pixels and thumbnails do not shift.
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.blue.brighter(), 1), BorderFactory.createLineBorder(Color.white, 1)));
				// The current-chart entry cannot be deleted, so Delete is disabled while it is
				// selected.
				if(template.getTitle().equals(Messages.getString("ChartTemplatesDialog_CurrentChart")))
				{
					deleteButton.setEnabled(false);
				}
				else
				{
					deleteButton.setEnabled(true);
				}
				applied = false;
			} 
			else 
			{
				setBorder(BorderFactory.createLineBorder(Color.white, 2));
			}
			return this;
		}
	}

	/**
	 * Opens the dialog for the frame that owns context unless one is already open there, in which
	 * case the call does nothing. The open dialog is held as a root-pane client property keyed by
	 * this class.
	 */
	public static void showChartTemplatesDialog(IActionContext context, QInternalChartGrid grid, ITemplateApplier applier, boolean create) 
	{
		QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame) QActionUtils.cInstance.getModelFrame(context);

		JComponent rootPane = frame.getFrame().getRootPane();
		SubxDialog dialog = (SubxDialog) rootPane.getClientProperty(ChartTemplatesDialog.class);

		if (dialog == null)
		{
			dialog = SubxDialog.createDialog(rootPane, Messages.getString("ChartTemplatesDialog_DialogTitle"), false);
			ChartTemplatesDialog templatesDialog = new ChartTemplatesDialog(context, grid, applier, create);
			dialog.setDialogState(new DialogState(null));

			dialog.setContentPane(templatesDialog);
			dialog.setMinimumSize(new Dimension(650,500));

			// Restores the size saved by OK, falling back to 500 by 550.
			Dimension d = new Dimension(SubxPreferences.instance().getUserPreferences().getInt(cDialogWidth,500), SubxPreferences.instance().getUserPreferences().getInt(cDialogHeight, 550));					
			dialog.setPreferredSize(d);
			dialog.setMinimumSize(new Dimension(650,500));
			dialog.setResizable(true);
			// Disposing on close makes windowClosed fire, which clears the client property and the
			// frame's semi-modal flag so the dialog can open again.
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.centerToOwner();
			dialog.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosed(WindowEvent arg0)
				{
					rootPane.putClientProperty(ChartTemplatesDialog.class, null);
					super.windowClosed(arg0);
					frame.setShowingSemiModalDialog(false);
				}
			});
			rootPane.putClientProperty(ChartTemplatesDialog.class, dialog);
			frame.setShowingSemiModalDialog(true);
			dialog.pack();
			dialog.setVisible(true);
		}
	}
}
