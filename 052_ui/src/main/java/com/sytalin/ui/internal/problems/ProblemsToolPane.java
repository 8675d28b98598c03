/*
 * Builds a dockable pane that lists a model's problems in a sortable, filterable table and keeps
 * it in step with the frame's problem manager. setup must run first: it takes the manager from the
 * frame, listens for problem changes to restyle the refresh button, hides the manager's banner the
 * first time the pane's view gains focus, and then builds the header, table and listeners. A
 * refresh runs as a background task in a fixed order: the manager recomputes its problems, the
 * table model refresh is posted to run after pending changes, and the filter is reapplied with the
 * current text and row limit. The table reads rows live from the manager through
 * ProblemTableModel, wrapped by ProblemTableFilter, and one shared renderer draws every cell.
 */
package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.problems.IProblemLocation;
import com.sytalin.core.api.problems.IQuickFix;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.core.api.problems.QProblemManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.ToolView;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxWrappingLabel;
import com.dornelix.general.ui.iapi.swing.ToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;
import net.miginfocom.swing.MigLayout;

/**
 * Model problem display.
 *
 */
public class ProblemsToolPane extends AbstractToolPane
{
	protected QModelDocumentFrame modelFrame;
	protected ProblemManager problemManager;
	/**
	 * Table subclass that sizes each row to its wrapped description text; the wrapping label's
	 * height depends on the column width, so rows are resized both on model changes and on resize.
	 */
	protected JTable problemsTable = new JTable() {

		/* begin JTable overrides */

		@Override
		public void tableChanged(TableModelEvent e) {
			super.tableChanged(e);

			// New or filtered rows need fresh heights, so they are recomputed after the superclass
			// has processed the event.
			updateRowHeights();
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);

			// A width change rewraps the description text, which changes how tall each row must
			// be.
			updateRowHeights();
		}

		/* end JTable overrides */


		private void updateRowHeights() {
			final int iconHeight = errorIcon.getIconHeight() + 2;
			final int rowCount = getModel().getRowCount();
			for (int ct = 0; ct < rowCount; ct++) {
				// Height is measured on column 1, the description, because its wrapping label is
				// the cell that grows; with a 16-pixel icon, a cell preferring 40 pixels gets
				// max(40, 18) = 40, while a 12-pixel one-line cell still gets 18.
				final TableCellRenderer renderer = getCellRenderer(ct, 1);
				final int height;
				if (ct == getEditingRow()) {
					height = getEditorComponent().getPreferredSize().height;
				} else {
					Component cell = prepareRenderer(renderer, ct, 1);
					height = cell.getPreferredSize().height;
				}
				// A zero height is skipped, since JTable.setRowHeight rejects heights below 1.
				if (height != 0) {
					setRowHeight(ct, Math.max(height, iconHeight));
				}
			}
		}
	};
	protected ProblemTableModel tableModel;
	protected ProblemTableFilter filterModel;
	protected TableColumn fixColumn;
	protected JButton refreshButton;
	/**
	 * The refresh button's original font, kept so the bold needs-refresh style can be undone.
	 */
	protected Font defaultButtonFont;
	/**
	 * Dark red foreground used on the refresh button while the problem manager reports that a
	 * refresh is needed.
	 */
	protected Color needsRefreshColor = new Color(155, 35, 35);
	protected JSpinner maxRowsField;
	protected JTextField filterField;

	/**
	 * Singular and plural label pairs; updateItemCount picks one of each pair by count.
	 */
	private static final String itemsStr = Messages.getString("ProblemsToolPane_ItemsLabel"); //$NON-NLS-1$
	private static final String errorStr = Messages.getString("ProblemsToolPane_ErrorLabel"); //$NON-NLS-1$
	private static final String errorsStr = Messages.getString("ProblemsToolPane_ErrorsLabel"); //$NON-NLS-1$
	private static final String warningStr = Messages.getString("ProblemsToolPane_WarningLabel"); //$NON-NLS-1$
	private static final String warningsStr = Messages.getString("ProblemsToolPane_WarningsLabel"); //$NON-NLS-1$
	private static final String otherStr = Messages.getString("ProblemsToolPane_OtherLabel"); //$NON-NLS-1$
	private static final String othersStr = Messages.getString("ProblemsToolPane_OthersLabel"); //$NON-NLS-1$

	/**
	 * Shows per-level counts; starts at zero items until the first refresh updates it.
	 */
	private JLabel itemCountLabel = new JLabel("0 " + itemsStr); //$NON-NLS-1$

	public ProblemsToolPane() {
		setName("problems-toolpane");
	}

	/**
	 * Must run once before the pane is used: it stores the frame and manager that every other
	 * method reads, and init builds the button and font that updateNeedsRefresh touches.
	 */
	public void setup(final QModelDocumentFrame frame) {
		this.modelFrame = frame;
		this.problemManager = ((ModelFrame)modelFrame).getProblemManager();
		problemManager.addListener(new QProblemManager.Listener() {
			public void problemsChanged(QProblemManager sender) {
				// A manager change only restyles the refresh button here; no table event is fired,
				// so the table is reloaded by refresh.
				updateNeedsRefresh();
			}
		});

		// Defer adding the listener until later.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final ToolView view = (((ModelFrame)frame).getToolPaneView(getName(), true));

				view.addListener(new DockingWindowAdapter() {
					public void viewFocusChanged(View previouslyFocusedView, View focusedView) {
						// First time the panel gains focus. Dispose the associated banner.
						if (focusedView instanceof ToolView && (((ToolView)focusedView).getToolPane() == ProblemsToolPane.this)) {
							// This runs once: the listener removes itself, so later focus changes
							// leave the banner alone.
							problemManager.hideBanner();
							// Don't listen anymore.
							view.removeListener(this);
						}
					}  
				});
			}
		});
		init();
	}

	private void init() {
		setLayout(new BorderLayout());

		JPanel header = new JPanel(new BorderLayout());
		header.add(itemCountLabel, BorderLayout.WEST);

		ToolBar finder = new ToolBar("problems-finder"); //$NON-NLS-1$
		finder.setLayout(new MigLayout("insets 0, gapy 6"));

		JLabel label = new JLabel(Images.instance().getIcon("filter.png"));
		finder.add(label, "aligny 50%");

		filterField = new JTextField();
		filterField.setFont(UIDefaults.cEditorFont);
		finder.add(filterField, "width 200");

		final JButton x = new JButton(Images.instance().getIcon("x.png"));
		// The clear button is made square, as wide as the text field is tall; a 24-pixel field
		// gives e.g. "width 24!", the bang fixing that width in MigLayout.
		final int btnSize = filterField.getPreferredSize().height;
		finder.add(x, Printf.format("width {0}!", btnSize));
		// Disabled until the field has text, and not focusable so keyboard focus skips it.
		x.setEnabled(false);
		x.setFocusable(false);

		JPanel pagination = new JPanel();
			pagination.setLayout(new MigLayout("insets 0, gapy 6"));
			label = new JLabel(Messages.getString("ProblemsToolPane_MaxRowsLabel") + ':'); //$NON-NLS-1$
			pagination.add(label);
			// Row limit: starts at 50 and ranges from 0 to 10000 in steps of 1; every filter
			// update reads it back by parsing its toString.
			maxRowsField = new JSpinner(new SpinnerNumberModel(50, 0, 10000, 1));
			pagination.add(maxRowsField);

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("alignx right")));
		 panel.add(finder, "gapright 15");
	 	 panel.add(pagination, "gapright 25");
		header.add(panel, BorderLayout.CENTER);
		
		x.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the text fires removeUpdate below, which disables this button and
				// applies the empty filter at once.
				filterField.setText("");
			}
		});
		
		maxRowsField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Changing the limit reapplies the filter immediately with the current text,
				// without the typing delay.
				filterModel.update(filterField.getText(), Integer.parseInt(maxRowsField.getModel().getValue().toString()));
			}
		});
		
		filterField.getDocument().addDocumentListener(new DocumentListener() {
			// One-shot 500 ms timer that debounces typing: each edit restarts it, so the filter
			// runs once, 500 ms after the last keystroke.
			javax.swing.Timer timer = new javax.swing.Timer(500, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					filterModel.update(filterField.getText(), Integer.parseInt(maxRowsField.getModel().getValue().toString()));
				}
			});
			{
				timer.setRepeats(false);
			}
			
			private void update() {
				// Empty text cancels any pending timer and applies the empty filter at once, so
				// clearing needs no wait.
				if (filterField.getText().length() == 0) {
					timer.stop();
					x.setEnabled(false);
					filterModel.update(filterField.getText(), Integer.parseInt(maxRowsField.getModel().getValue().toString()));
				} else {
					x.setEnabled(true);
					timer.restart();
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				update();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update();
			}
		});
		
		refreshButton = new JButton(Messages.getString("ProblemsToolPane_RefreshButtonText")); //$NON-NLS-1$
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button passes true so the refresh goes through the frame's perform; the
				// initial load below passes false.
				refresh(true);
			}
		});
		refreshButton.setName("refresh-button"); //$NON-NLS-1$
		refreshButton.setToolTipText(Messages.getString("ProblemsToolPane_RefreshButtonTooltip")); //$NON-NLS-1$
		// Captured before any restyling, so it is the unbolded font that the normal state
		// restores.
		defaultButtonFont = refreshButton.getFont();
		header.add(refreshButton, BorderLayout.EAST);
		header.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		add(header, BorderLayout.NORTH);

		// Load and initialize the table-model.
		tableModel = new ProblemTableModel();
		// The table's model is the filter wrapping tableModel, not tableModel itself.
		filterModel = new ProblemTableFilter(tableModel);
		problemsTable.setModel(filterModel);
		problemsTable.setName("problems-table");
		configureTable();

		// All done, add the scroll-pane containing the table.
		add(new JScrollPane(problemsTable), BorderLayout.CENTER);

		//  Trigger a refresh so we populate the table.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Queued on the event thread so the first load starts after setup returns; false
				// runs the operation directly rather than through the frame.
				refresh(false);
			}
		});
	}

	/**
	 * Restyles the refresh button from the manager's needsRefresh flag; the work is posted through
	 * a SingletonAfterChange constructed with this pane.
	 */
	protected void updateNeedsRefresh() {
		// Only mark the button after pending changes have been applied.
		new SingletonAfterChange(this) {
			@Override
			protected void singleAfter() {
				// While stale: needs-refresh tooltip, bold font and dark red text; otherwise the
				// saved font, black text and the normal tooltip.
				if (problemManager.needsRefresh()) {
					refreshButton.setToolTipText(Messages.getString("ProblemsToolPane_NeedsRefresh")); //$NON-NLS-1$
					refreshButton.setFont(defaultButtonFont.deriveFont(Font.BOLD));
					refreshButton.setForeground(needsRefreshColor);
				} else {
					refreshButton.setToolTipText(Messages.getString("ProblemsToolPane_RefreshButtonTooltip")); //$NON-NLS-1$
					refreshButton.setFont(defaultButtonFont);
					refreshButton.setForeground(Color.black);
				}   
			}
		}.post();
	}

	private void configureTable() {
		// Enable sorting, with custom comparators for the level and location columns.
		problemsTable.setAutoCreateRowSorter(true);
		// Replaces the sorter made by setAutoCreateRowSorter with one whose comparators can be
		// set; its indices are model columns, so they still hold after the fixes column leaves the
		// view.
		final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(problemsTable.getModel());
		problemsTable.setRowSorter(sorter);
		sorter.setComparator(0, levelComparator);
		sorter.setComparator(2, locationComparator);

		// Sort by level by default, then by location.
		sorter.toggleSortOrder(2);
		// Each toggle makes its column the primary ascending key, so toggling location and then
		// level gives level first and location second; with levelComparator, errors come before
		// warnings before others.
		sorter.toggleSortOrder(0);         

		problemsTable.setSelectionBackground(new Color(215, 224, 237));

		// Set the cell renderer for all columns.
		final ProblemsTableCellRenderer cellRenderer = new ProblemsTableCellRenderer();
		// One renderer instance serves every column, the fixes column included since it is still
		// present here, which is why the mouse listeners can cast whatever getCellRenderer
		// returns.
		for (int i = 0; i < problemsTable.getColumnCount(); i++)
			problemsTable.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);

		problemsTable.addMouseListener(mouseListener);
		problemsTable.addMouseMotionListener(mouseMotionListener);
		problemsTable.setToolTipText(Messages.getString("ProblemsToolPane_ProblemsTableTooltip")); //$NON-NLS-1$

		// Remove the fixes column from the table, but keep a reference to it so we can add it back when showing a popup.
		fixColumn = problemsTable.getColumnModel().getColumn(3);
		// removeColumn only hides it from the view; the model's column 3 still returns each
		// problem's fix list.
		problemsTable.removeColumn(fixColumn);

		// Size the first column to its header text, and make the rows tall enough
		// for the level icons or the header text, whichever is bigger.
		final Dimension preferredSize = getHeaderSize(0);
		// With a 16-pixel icon and a 20-pixel header, rows start at max(18, 22) = 22 pixels until
		// updateRowHeights adjusts them.
		final int rowHeight = Math.max(errorIcon.getIconHeight() + 2, preferredSize.height + 2);
		problemsTable.setRowHeight(rowHeight);
		final int columnWidth = preferredSize.width;
		// Minimum, maximum and preferred widths are all set, so the level column stays exactly as
		// wide as its header text.
		problemsTable.getColumnModel().getColumn(0).setMinWidth(columnWidth);
		problemsTable.getColumnModel().getColumn(0).setMaxWidth(columnWidth);
		problemsTable.getColumnModel().getColumn(0).setPreferredWidth(columnWidth);

		// The header keeps its width but takes the measured header height plus 2.
		problemsTable.getTableHeader().setPreferredSize(new Dimension((int)problemsTable.getTableHeader().getPreferredSize().getWidth(), preferredSize.height + 2));
	}

	/**
	 * Measures a header cell by asking the column's header renderer, or the header's default
	 * renderer when the column has none, for a component; row -1 marks it as a header cell.
	 */
	private Dimension getHeaderSize(int column) {
		final TableColumn tableColumn = problemsTable.getColumnModel().getColumn(column);
		final Object value = tableColumn.getHeaderValue();
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		if (renderer == null)
			renderer = problemsTable.getTableHeader().getDefaultRenderer();
		final Component comp = renderer.getTableCellRendererComponent(problemsTable, value, false, false, -1, column);
		return comp.getPreferredSize();
	}

	/**
	 * Runs a refresh as a background task with a progress title on the frame; inUndo chooses
	 * between handing the operation to modelFrame.perform under the refresh action's name and
	 * calling perform directly.
	 */
	private void refresh(final boolean inUndo) {
		AsyncUtilities.run(modelFrame.getFrame(), Messages.getString("ErrorWarning_ProgressTitle"), //$NON-NLS-1$
			new AbstractAsyncTask<Void>(true) {
				@Override
				public Void run() throws Exception {
					VoidOperation operation = new VoidOperation() {
						public void execute() {
							// The manager recomputes first; the table model refresh is posted as
							// an AfterChange, then the button is restyled and the filter reapplied
							// with the current text and limit.
							problemManager.refreshProblems();
							new AfterChange() {
								public void after() {
									tableModel.refresh();
								}
							}.post();
							updateNeedsRefresh();
							filterModel.update(filterField.getText(), Integer.parseInt(maxRowsField.getModel().getValue().toString()));
						}
					};
					if (inUndo) {
						modelFrame.perform(Messages.getString("ProblemsToolPane_RefreshAction"), (IOperation)operation); //$NON-NLS-1$
					} else {
						operation.perform();
					}
					return null;
				}
			}
		);
	}

	/**
	 * Counts problems by level over the manager's whole list, not only the filtered rows; any
	 * level other than ERROR or WARNING counts as other. 2 errors, 1 warning and 0 others give "2
	 * errors, 1 warning, 0 others" in the localized words; an empty list gives "0 items".
	 */
	protected void updateItemCount() {
		StringBuffer sb = new StringBuffer();
		List<Problem> problems = problemManager.getProblems();
		final int rows = problems.size();
		if (rows != 0) {
			int oc = 0, wc = 0, ec = 0;
			for (int i = 0; i < rows; i++) {
				Problem.Level level = problems.get(i).getLevel();
				if (Problem.Level.ERROR.equals(level))
					ec++;
				else if (Problem.Level.WARNING.equals(level))
					wc++;
				else
					oc++;
			}
			sb.append(Printf.format("{0} {1}, ", ec, (ec == 1 ? errorStr : errorsStr))); //$NON-NLS-1$
			sb.append(Printf.format("{0} {1}, ", wc, (wc == 1 ? warningStr : warningsStr))); //$NON-NLS-1$
			sb.append(Printf.format("{0} {1}", oc, (oc == 1 ? otherStr : othersStr))); //$NON-NLS-1$
		} else {
			sb.append(Printf.format("{0} {1}", rows, itemsStr)); //$NON-NLS-1$
		}
		itemCountLabel.setText(sb.toString());
	}

	// Handles the double-click when moving to a location error and popup menu over table
	private MouseListener mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (e.getClickCount() > 1) {
					// Column 2 is the location; rowAtPoint gives a view row, and JTable.getValueAt
					// converts view indices to model ones through the sorter.
					final IProblemLocation location = (IProblemLocation)problemsTable.getValueAt(
					problemsTable.rowAtPoint(e.getPoint()), 2);
					if (location != null) {
						location.gotoProblem();
					}
				}
			} else if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
				final int clickedRow = problemsTable.rowAtPoint(e.getPoint());

				int[] selectedRows = problemsTable.getSelectedRows();
				boolean selectedContainsClicked = false;
				for (int i = 0; i < selectedRows.length; i++) {
					if (selectedRows[i] == clickedRow) {
						selectedContainsClicked = true;
						break;
					}
				}
				// A right click outside the current selection first selects only that row, so the
				// copy command acts on the clicked row.
				if (!selectedContainsClicked)
					problemsTable.getSelectionModel().setSelectionInterval(clickedRow, clickedRow);
				selectedRows = new int[] {clickedRow};

				final JPopupMenu contextMenu = new JPopupMenu();

				// Temporarily re-add the fixes column.
				problemsTable.addColumn(fixColumn);
				for (int row = 0; row < selectedRows.length; row++) {
					// addColumn appended the fixes column at view index 3; the fixes are read back
					// from the renderer, which builds a JComboBox for a list value, so its items
					// are copied out, while a null value gives a label and so no fixes.
					final Component comp = problemsTable.getCellRenderer(selectedRows[row], 3).getTableCellRendererComponent(problemsTable,
					problemsTable.getValueAt(selectedRows[row], 3), false, false, selectedRows[row], 3);

					final List<IQuickFix> fixes = new ArrayList<IQuickFix>();
					if (comp instanceof JComboBox) {
						final int count = ((JComboBox)comp).getItemCount();
						for (int i = 0; i < count; i++)
							fixes.add((IQuickFix)((JComboBox)comp).getItemAt(i));
					}
					// Rows with fixes get a disabled heading naming the location, then one
					// indented entry per fix; other rows get a single disabled no-fixes entry.
					if (fixes.size() != 0) {
						final int currentRow = selectedRows[row];
						contextMenu.add(
								new AbstractAction() {
								{
									putValue("Name", Printf.format(Messages.getString("ProblemsToolPane_FixesLabel"), //$NON-NLS-1$
									((IProblemLocation)problemsTable.getValueAt(currentRow, 2)).displayString())); 
								}

								public void actionPerformed(ActionEvent ae) {
									/* Ignore clicking on the header. */
								}

								public boolean isEnabled() {
									return false;
								}
							}
						);
						for (int i = 0; i < fixes.size(); i++) {
							final IQuickFix fix = fixes.get(i);
							contextMenu.add(
								new AbstractAction() {
								{
									putValue("Name", "  " + fix.displayString()); //$NON-NLS-1$
									// While the frame is in formula edit, fix entries carry a
									// tooltip saying why they are disabled.
									if (((ModelFrame)modelFrame).isInFormulaEdit())
										putValue("ShortDescription", Messages.getString("ProblemsToolPane_FixesDisabledTooltip")); //$NON-NLS-1$
								}

								public void actionPerformed(ActionEvent ae) {
									fix.performQuickFix();            
								}

								public boolean isEnabled() {
									// Checked whenever the menu asks, not only when the entry is
									// built, so formula edit disables the fixes.
									if (((ModelFrame)modelFrame).isInFormulaEdit())
										return false;
									return true;
								}
							}
						);
					}
					} else {
						contextMenu.add(
							new AbstractAction() {
							{
								putValue("Name", Messages.getString("ProblemsToolPane_NoFixesText")); //$NON-NLS-1$
							}

							public void actionPerformed(ActionEvent ae) {
								/* Ignore clicking on 'No fixes available'. */
							}

							public boolean isEnabled() {
								return false;
							}
						}
						);
					}
				}
				// Hidden again before the menu appears, so the table's visible columns end up as
				// before.
				problemsTable.removeColumn(fixColumn);
				contextMenu.addSeparator();
				contextMenu.add(
						new AbstractAction() {
						{
							putValue("Name", Messages.getString("ProblemsToolPane_CopyTextString")); //$NON-NLS-1$
						}
						public void actionPerformed(ActionEvent ae) {
							// Copies each selected row as its description, a tab and the
							// location's display string, one line per row, to the system
							// clipboard.
							StringBuffer sb = new StringBuffer();
							final int[] rows = problemsTable.getSelectedRows();
							for (int i = 0; i < rows.length; i++) {
								sb.append(problemsTable.getValueAt(rows[i], 1));
								sb.append("\t"); //$NON-NLS-1$
								sb.append(((IProblemLocation)problemsTable.getValueAt(rows[i], 2)).displayString());
								sb.append("\n"); //$NON-NLS-1$
							}
							StringSelection sel = new StringSelection(sb.toString());
							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
						}
					}
				);
				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		// -1 matches no row, so leaving the table clears the hover highlight.
		public void mouseExited(MouseEvent e) {
			((ProblemsTableCellRenderer)problemsTable.getCellRenderer(0,0)).setHighlightedRow(-1);
		}
	};

	// Handles row highlighting when moving over table
	private MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			// Off the rows rowAtPoint returns -1, which likewise clears the highlight.
			final int row = problemsTable.rowAtPoint(e.getPoint());
			((ProblemsTableCellRenderer)problemsTable.getCellRenderer(row,0)).setHighlightedRow(row);
		}
	};

	/**
	 * Ranks level icons error 1, warning 2, anything else 3 and returns the difference:
	 * compare(errorIcon, informationIcon) = 1 - 3 = -2, so errors sort first. It relies on the
	 * model returning the static icon instances.
	 */
	private Comparator<Icon> levelComparator = new Comparator<Icon> () {
		@Override
		public int compare (Icon o1, Icon o2) {
			int first, second;
			if (o1.equals(errorIcon))
				first = 1;
			else if (o1.equals(warningIcon))
				first = 2;
			else
				first = 3;
			if (o2.equals(errorIcon))
				second = 1;
			else if (o2.equals(warningIcon))
				second = 2;
			else
				second = 3;
			return first - second;
		}
	};

	private Comparator<IProblemLocation> locationComparator = new Comparator<IProblemLocation> () {
		@Override
		public int compare (IProblemLocation o1, IProblemLocation o2) {
			// Orders locations by display string with String.compareTo, which is case-sensitive.
			return o1.displayString().compareTo(o2.displayString());
		}
	};

	/**
	 * Renders table cells based on their subtype: Icons and JComboBox
	 */
	class ProblemsTableCellRenderer implements TableCellRenderer
	{
		/**
		 * View row under the mouse, or -1 for none.
		 */
		int highlightedRow = -1;

		/**
		 * Creates a new component on every call, chosen by value type: null gives an empty label,
		 * a List a combo box of its fixes, an Icon an icon label, and anything else text, with
		 * locations shown by display string.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JComponent comp;
			if (value == null)
				comp = (JComponent)(new JLabel());
			else if (value instanceof List)
				comp = (JComponent)(new JComboBox(((List<IQuickFix>)value).toArray()));
			else if (value instanceof Icon)
				comp = (JComponent)(new JLabel((Icon)value));
			else {
				final String text;
				if (value instanceof IProblemLocation) {
					text = ((IProblemLocation)value).displayString();
				} else {
					text = value.toString();
				}
				// On OS X a single-line label carries the full text as its tooltip; elsewhere a
				// wrapping label sized to the column's current width, whose height
				// updateRowHeights then uses.
				if (Platform.isOSX()) {
					// Use a plain label with the full text as tooltip.
					comp = new JLabel(text);
					comp.setToolTipText(text);
				} else {
					comp = new SubxWrappingLabel(text, table.getColumnModel().getColumn(column).getWidth());
				}
				// Adds four pixels of padding left and right and one above and below, around
				// whatever border the label already has.
				comp.setBorder(new CompoundBorder(new EmptyBorder(new Insets(1, 4, 1, 4)), comp.getBorder()));
			}
			comp.setOpaque(true);
			// Selection takes precedence over the hover highlight, which takes precedence over the
			// plain table background.
			if (isSelected)
				comp.setBackground(table.getSelectionBackground());
			else if (row == highlightedRow)
				comp.setBackground(new Color(240, 245, 250));
			else
				comp.setBackground(table.getBackground());
			return comp;
		}

		public void setHighlightedRow(int row) {
			highlightedRow = row;
			// This renderer is not itself a component, so repaint is the enclosing pane's,
			// redrawing the table with the new highlight.
			repaint();
		}
	}

	/**
	 * A table model that manages the automatically generated table for the ProblemManager.
	 */
	class ProblemTableModel extends AbstractTableModel
	{
		/**
		 * Four model columns in fixed order, level, description, location and fixes; the sorter
		 * comparators, the renderer and the popup address them by these indices.
		 */
		private String [] columnNames = {
			Messages.getString("ProblemsToolPane_LevelColumnHeader"), //$NON-NLS-1$
			Messages.getString("ProblemsToolPane_DescriptionColumnHeader"), //$NON-NLS-1$
			Messages.getString("ProblemsToolPane_LocationColumnHeader"), //$NON-NLS-1$
			Messages.getString("ProblemsToolPane_FixesColumnHeader") //$NON-NLS-1$
		};

		protected transient boolean suppress = false;

		/**
		 * Construct a new TableModel for problems. 
		 */
		public ProblemTableModel()
		{
		}

		/**
		 * Reads the manager's list on every call instead of keeping a copy, so counts and values
		 * reflect the list at the time of the call.
		 */
		private List<Problem> getProblems() {
			return problemManager.getProblems();
		}

		public int getRowCount() {
			return getProblems().size();
		}
		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Levels map to the static icons, any level other than warning or error getting the
		 * information icon; column 3 returns the fix list that the renderer turns into a combo
		 * box.
		 */
		public Object getValueAt(int row, int col) {
			Problem problem = getProblems().get(row); 
			switch (col) {
				case 0: 
					switch (problem.getLevel()) {
						case WARNING:
							return warningIcon;
						case ERROR:
							return errorIcon;
						default:
							return informationIcon;
					}
				case 1: return problem.getDescription();
				case 2: return problem.getLocation();
				case 3: return problem.getFixes();
				default: return null;
			}
		}

		/** Refresh the entire table. */
		public void refresh() {
			// Reapplies the filter first, then tells listeners all data changed, then updates the
			// count label.
			filterModel.update(filterField.getText(), Integer.parseInt(maxRowsField.getModel().getValue().toString()));
			fireTableDataChanged();
			updateItemCount();
		}
	}

	/**
	 * Loaded once when the class initializes; the icons below wrap these images and every pane
	 * shares them.
	 */
	private static Image infoIcon = Images.instance().getImage("ProblemInfo.png"); //$NON-NLS-1$
	private static Image warnIcon = Images.instance().getImage("ProblemWarning.png"); //$NON-NLS-1$
	private static Image errIcon = Images.instance().getImage("ProblemError.png"); //$NON-NLS-1$

	/** The icons used for various level problems. */
	public static final Icon informationIcon = new ImageIcon(infoIcon);
	/**
	 * The model returns these exact instances, which lets levelComparator tell levels apart with
	 * equals and lets updateRowHeights size rows from errorIcon.
	 */
	public static final Icon warningIcon = new ImageIcon(warnIcon);
	public static final Icon errorIcon = new ImageIcon(errIcon);
}
