/*
 * Builds a modal drill-down dialog where the user picks aggregation fields, previews the
 * aggregated rows for the chosen slice, and then turns that slice into a new matrix or a named
 * data source. The pane swaps a FieldSelectorPanel and a PreviewPanel in the same slot above a
 * fixed row of buttons, and each button's enablement depends on which panel is current and how
 * many fields are selected. Every path filters with createQualifier, which ANDs the
 * DrilldownState's own qualifier with equality or is-null terms for its chosen quantized items.
 * runQuery writes the data fields into the shared DrilldownState, and the preview table reads its
 * columns back from there. Query results held by the preview are disposed when they are replaced
 * or when the pane leaves the component hierarchy.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.qualifier.Comparator;
import com.sytalin.aggregation.core.api.qualifier.XComparatorQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XExpression;
import com.sytalin.aggregation.core.api.qualifier.XLogicalQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.iapi.drilldown.XDrillDownTwoDimensionalDataSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.widgets.Label;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class DrillDownPane extends UpdatablePanel {
	
	/**
	 * Display a drilldown pane in a modal dialog.
	 */
	public static void showDrillDownPane(QModelDocumentFrame modelFrame, DrilldownState queryState, List<IAggregationField> selectedFields) {
		// The Javadoc calls this dialog modal, so setVisible below returns only once the dialog is
		// hidden, and the dispose after it then runs.
		SubxDialog dialog = SubxDialog.createDialog(modelFrame.getFrame(), Messages.getString("DrillDownPane_DialogTitle"), true); //$NON-NLS-1$
		dialog.setDialogState(new DialogState(null));
		final DrillDownPane pane = new DrillDownPane(modelFrame, selectedFields, queryState);
		// The dialog is assigned after construction rather than passed in; the Next action packs
		// it after switching to the preview.
		pane.dialog = dialog;
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.centerToOwner();
		// Keeps the packed width as the minimum width and lets the height shrink to 200 pixels.
		dialog.setMinimumSize(new Dimension(dialog.getWidth(), 200));
		dialog.setVisible(true);
		// Escape and the title bar only hide the dialog; disposing it releases the preview results.
		dialog.dispose();
	}
	
	public DrillDownPane(QModelDocumentFrame modelFrame, List<IAggregationField> selectedFields, DrilldownState queryState) {
		
		// One-column layout: the current content panel sits at index 0 and the button row follows
		// it.
		super(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 1"))); //$NON-NLS-1$
		this.modelFrame = modelFrame;
		this.queryState = queryState;
		this.table = queryState.getTable();
		
		selectorPanel = new FieldSelectorPanel(this.table, selectedFields);
		// Registering this pane as an updatable of the selector lets selection changes refresh the
		// pane, which re-evaluates each button's getIsEnabled.
		selectorPanel.addUpdatable(this);
		add(selectorPanel, "push, grow"); //$NON-NLS-1$
		// currentPanel records which of the two panels occupies index 0; the Back and Next actions
		// compare against it by identity.
		currentPanel = selectorPanel;
		
		JPanel buttonPanel = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
		
		JButton	button = new JButton((Action)wire(new AbstractSimpleAction(Messages.getString("DrillDownPane_BackButtonLabel")) { //$NON-NLS-1$
			@Override
			protected boolean getIsEnabled() {
				// previewPanel is null before the first successful Next, and the selector is never
				// that object, so Back stays disabled until a preview exists and is showing.
				if (getCurrentPanel() == previewPanel) {
					return true;
				}
				return false;
			}

			@Override
			protected void perform() {
				if (getCurrentPanel() == previewPanel) {
					// Puts the selector back at index 0 so the button row stays last; the preview
					// panel and its results are kept for reuse by the next Next.
					DrillDownPane.this.remove(previewPanel);
					DrillDownPane.this.add(selectorPanel, "push, grow", 0); //$NON-NLS-1$
					currentPanel = selectorPanel;
					revalidate();
					repaint();
				}
			}
		}));
		buttonPanel.add(button, "tag back"); //$NON-NLS-1$
		
		button = new JButton((Action)wire(new AbstractSimpleAction(Messages.getString("DrillDownPane_NextButtonLabel")) { //$NON-NLS-1$
			@Override
			protected boolean getIsEnabled() {
				// Next needs at least one selected field, because runQuery builds its summarized
				// columns from the selection.
				if (getCurrentPanel() == selectorPanel && selectorPanel.getSelectedFields().size() > 0) {
					return true;
				}
				return false;
			}

			@Override
			protected void perform() {
				AsyncUtilities.run(DrillDownPane.this, Messages.getString("DrillDownPane_ProgressTitle"), new AbstractAsyncTask<IQueryResults<ResultField>>() { //$NON-NLS-1$

					@Override
					public IQueryResults<ResultField> run() throws Exception {
						return runQuery();
					}

					@Override
					public void exception(Exception t) throws Exception {
						// The dialog shows the root cause's message, while the full exception goes
						// to SoftException.raise; update() then refreshes the buttons, since the
						// selector is still showing.
						Throwable cause = ExceptionUtilities.getRootCause(t);
						SoftException.raise("com.sytalin.aggregation.ui.internal.DrillDownPane", t); //$NON-NLS-1$
						SubxOptionPane.showWrappedMessageDialog(DrillDownPane.this, Printf.format(Messages.getString("DrillDownPane_ErrorMsg"), cause.getMessage()), Messages.getString("DrillDownPane_ErrorTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						update();
					}

					@Override
					public void success(IQueryResults<ResultField> value) {
						// The preview panel is created once and refilled afterwards;
						// setPreviewData disposes the results it held before.
						if (previewPanel == null) {
							previewPanel = new PreviewPanel(value);
							previewPanel.addUpdatable(DrillDownPane.this);
						} else {
							previewPanel.setPreviewData(value);
						}
						
						DrillDownPane.this.remove(selectorPanel);
						// Index 0 places the preview above the button row, in the slot the
						// selector occupied.
						DrillDownPane.this.add(previewPanel, "push, grow", 0); //$NON-NLS-1$
						currentPanel = previewPanel;
						revalidate();
						repaint();
						// Repacks the dialog so it fits the preview table.
						dialog.pack();
						dialog.pack();
						update();
					}
				});
			}
		}));
		buttonPanel.add(button, "tag next"); //$NON-NLS-1$
		
		button = new JButton((Action)wire(new AbstractSimpleAction(Messages.getString("DrillDownPane_CreateButtonLabel")) { //$NON-NLS-1$
			@Override
			protected boolean getIsEnabled() {
				// Create is available from either panel whenever fields are selected; it does not
				// need a preview first.
				if (selectorPanel.getSelectedFields().size() > 0) {
					return true;
				}
				return false;
			}

			@Override
			protected void perform() {
				AsyncUtilities.run(DrillDownPane.this, Messages.getString("DrillDownPane_CreateProgressTitle"), new AbstractVoidAsyncTask() { //$NON-NLS-1$

					@Override
					protected void execute() throws Exception {
						// createMatrix works from the current selection and DrilldownState,
						// independent of any preview results.
						createMatrix();
					}

					@Override
					public void exception(Exception t) throws Exception {
						SubxOptionPane.showWrappedMessageDialog(DrillDownPane.this, Printf.format(Messages.getString("DrillDownPane_QueryFailedMsg"), t.getMessage()), Messages.getString("DrillDownPane_QueryFailedTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}

					@Override
					public void success() {
						// Hiding and disposing the hosting window lets showDrillDownPane return.
						Window window = SwingUtilities.getWindowAncestor(DrillDownPane.this);
						window.setVisible(false);
						window.dispose();
					}
				});
			}
		}));
		button.setToolTipText(Messages.getString("DrillDownPane_CreateButtonTooltip")); //$NON-NLS-1$
		buttonPanel.add(button, "tag finished"); //$NON-NLS-1$

		button = new JButton((Action)wire(new AbstractSimpleAction(Messages.getString("DrillDownPane_CreateDataSourceButtonLabel")) { //$NON-NLS-1$
			@Override
			protected boolean getIsEnabled() {
				if (selectorPanel.getSelectedFields().size() > 0) {
					return true;
				}
				return false;
			}

			@Override
			protected void perform() {
				// showInputDialog returns null on cancel; a null or all-blank name stops here
				// before any task is queued, and a non-blank name is passed on untrimmed.
				String name = JOptionPane.showInputDialog(DrillDownPane.this, Messages.getString("DrillDownPane_InputDialogMsg"), Messages.getString("DrillDownPane_InputDialogTitle"), JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				if (name == null || name.trim().length() <= 0) {
					return;
				}
				AsyncUtilities.run(DrillDownPane.this, Messages.getString("DrillDownPane_CreateDataSourceProgressMsg"), new AbstractVoidAsyncTask() { //$NON-NLS-1$

					@Override
					protected void execute() throws Exception {
						createDataSource(name);
					}

					@Override
					public void exception(Exception t) throws Exception {
						SubxOptionPane.showWrappedMessageDialog(DrillDownPane.this, Printf.format(Messages.getString("DrillDownPane_QueryFailedMsg"), t.getMessage()), Messages.getString("DrillDownPane_QueryFailedTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}

					@Override
					public void success() {
						Window window = SwingUtilities.getWindowAncestor(DrillDownPane.this);
						window.setVisible(false);
						window.dispose();
					}
				});
			}
		}));
		button.setToolTipText(Messages.getString("DrillDownPane_CreateDataSourceButtonTooltip")); //$NON-NLS-1$
		buttonPanel.add(button, "tag finished"); //$NON-NLS-1$
		
		button = new JButton((Action)wire(new AbstractSimpleAction(Messages.getString("DrillDownPane_CloseButtonLabel")) { //$NON-NLS-1$
			@Override
			protected void perform() {
				// Close leaves the model untouched; disposing the window triggers removeNotify,
				// which releases the preview results.
				Window window = SwingUtilities.getWindowAncestor(DrillDownPane.this);
				window.setVisible(false);
				window.dispose();
			}
		}));
		button.setToolTipText(Messages.getString("DrillDownPane_CloseButtonTooltip")); //$NON-NLS-1$
		buttonPanel.add(button, "tag cancel"); //$NON-NLS-1$
		
		add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
		
		// Sets each action's initial enabled state from the initial selection.
		update();
	}
	
	/**
	 * Builds a single quantized field from the table's row field and a fresh default quantizer,
	 * plus one summarized field for each selected field that has a default summarizer; fields
	 * without one are dropped silently. The fields and the qualifier are stored in queryState
	 * before the query runs, because the preview TableModel takes its columns from
	 * queryState.getDataFields(). Column i is therefore summarizedFields entry i. Example:
	 * selecting Sales, Name and Cost, where only Name lacks a summarizer, gives two columns, Sales
	 * then Cost.
	 */
	protected IQueryResults<ResultField> runQuery() {
		IProgressManager consumer = ThreadProgressManager.getCurrent();
		consumer.update(Messages.getString("DrillDownPane_FetchMsg")); //$NON-NLS-1$
		consumer.update(-1.0);
		List<QuantizedField> quantizedFields = CollectionUtilities.singletonList(new QuantizedField(this.table.getRowField(), (IQuantizer)this.table.getRowField().getDefaultQuantizer().create()));
		List<IAggregationField> fields = selectorPanel.getSelectedFields();
		List<SummarizedField> summarizedFields = CollectionUtilities.createArrayList();
		for (IAggregationField field : fields) {
			if (field.getDefaultSummarizer() != null)
				summarizedFields.add(new SummarizedField(field, (ISummarizer)field.getDefaultSummarizer().create()));
		}
		queryState.setQuantizedFields(quantizedFields);
		queryState.setDataFields(summarizedFields);
		queryState.setCalculatedQualifier(createQualifier());
		return this.table.getSource().query(quantizedFields, summarizedFields, queryState.getCalculatedQualifier());
	}
	
	protected void createMatrix() {
		// Does nothing if there is no frame, table or row field, or if the selection is empty.
		if (this.modelFrame != null && this.table != null && this.table.getRowField() != null) {
			List<IAggregationField> fields = selectorPanel.getSelectedFields();
			if (fields.size() > 0) {
				
				this.modelFrame.perform(Messages.getString("DrillDownPane_UndoLabel"), new VoidOperation() { //$NON-NLS-1$

					@Override
					public void execute() {
						// Calculation is paused while the matrix is assembled and restarted in the
						// finally block, so the model resumes calculating even if building throws.
						DrillDownPane.this.modelFrame.getModel().stopCalculation();
						try {
											
							QMatrix matrix	= DrillDownPane.this.modelFrame.getModel().createMatrix();
							// Removing the category at index 0 twice clears the first two
							// categories the new matrix holds before the row and column categories
							// are added.
							matrix.removeCategory(matrix.getCategoryAt(0));
							matrix.removeCategory(matrix.getCategoryAt(0));
		
							QAggregationMatrix aggMatrix = matrix.getInterface(QAggregationMatrix.class);
							
							// Auto-update stays off until all categories and the qualifier are in
							// place, then it is switched back on.
							aggMatrix.setAutoUpdate(false);
		
							IAggregationField rowField = DrillDownPane.this.table.getRowField();
							
							// The row category quantizes the row field with a fresh default
							// quantizer and is tagged as the row axis; the item category below is
							// tagged as the column axis.
							QQuantizedCategory rowCategory = QQuantizedCategory.cFactory.create(new QuantizedField(rowField, (IQuantizer)rowField.getDefaultQuantizer().create()));
							rowCategory.getCategory().set(QInternalFullProjection.categoryAxisHint, "row"); //$NON-NLS-1$
							matrix.addCategory(rowCategory.getCategory());
							
							QInternalCategory category = QInternalCategory.cFactory.create();
							category.set(QInternalFullProjection.categoryAxisHint, "column"); //$NON-NLS-1$
							category.setName(Messages.getString("DrillDownPane_ItemCategoryName")); //$NON-NLS-1$
							QDataItemCategory dataItemCategory = null;
							// The row field is skipped by identity, as is any field without a
							// default summarizer. The first remaining field creates the data item
							// category bound to category, and each later one is appended at
							// getItemCount(), after the existing items. Example: selecting Region
							// (the row field), Sales and Cost gives the items Sales and Cost.
							for (IAggregationField field : fields) {	
								if (field != rowField && field.getDefaultSummarizer() != null) {
									SummarizedField sumField = new SummarizedField(field, (ISummarizer)field.getDefaultSummarizer().create());
									if (dataItemCategory == null) {
										dataItemCategory = QDataItemCategory.cFactory.create(category, matrix, sumField);
									} else {
										dataItemCategory.addItem(category.getItemCount(), sumField);
									}
								}
							}
							// The column category is added only if it received at least one data
							// item; otherwise the matrix keeps just the row category.
							if (dataItemCategory != null) {
								matrix.addCategory(category);
							}
							
							// createQualifier is called again here, so the filter reflects the
							// DrilldownState as it is now, not the qualifier stored by runQuery.
							aggMatrix.setQualifier(createQualifier());
							aggMatrix.setAutoUpdate(true);

						} finally {
							DrillDownPane.this.modelFrame.getModel().startCalculation();
						}
					}
					
				});
			}
		}
	}
	
	/**
	 * Builds the same row quantization and summarized fields as runQuery without writing them into
	 * queryState. It wraps them in a drill-down source filtered by createQualifier and labels that
	 * source with the user's name. Only the registration with the model's data-source manager runs
	 * inside perform.
	 */
	protected void createDataSource(final String name) {
		List<QuantizedField> quantizedFields = CollectionUtilities.singletonList(new QuantizedField(this.table.getRowField(), (IQuantizer)this.table.getRowField().getDefaultQuantizer().create()));
		List<IAggregationField> fields = selectorPanel.getSelectedFields();
		List<SummarizedField> summarizedFields = CollectionUtilities.createArrayList();
		for (IAggregationField field : fields) {
			if (field.getDefaultSummarizer() != null)
				summarizedFields.add(new SummarizedField(field, (ISummarizer)field.getDefaultSummarizer().create()));
		}
		final XDrillDownTwoDimensionalDataSource ds = XDrillDownTwoDimensionalDataSource.cFactory.create(table, createQualifier(), quantizedFields, summarizedFields);
		final XTwoDimensionalDataAggregatedDataSource ads = XTwoDimensionalDataAggregatedDataSource.cFactory.create(ds);
		ads.setLabel(name);

		this.modelFrame.perform(Messages.getString("DrillDownPane_CreateDataSourceUndoName"), new VoidOperation() { //$NON-NLS-1$
			@Override
			public void execute() {
				@SuppressWarnings("unused")
				IAggregationTable table = ads.getAvailableTables().get(0);
				@SuppressWarnings("unused")
				List<IAggregationField> availableFields = table.getAvailableFields();
				// Registers the labelled aggregated source with the data-source manager for this
				// frame's model.
				XAggregatedDataSourceManager.cFactory.getManager(DrillDownPane.this.modelFrame.getModel()).addDataSource(ads);
			}
			
		});
	}
		
	/**
	 * Returns null when there is nothing to filter by, the single term when only one exists, and
	 * otherwise an And of the DrilldownState qualifier with one term for each quantized category
	 * whose chosen item has a non-null value. Example: with no base qualifier, Size on Large and
	 * Region on the null-item marker, the result is And(Size EqualTo Large, Region IsNull).
	 */
	protected XQualifierTerm createQualifier() {
		XQualifierTerm originalTerm = queryState.getQualifier();
		
		XLogicalQualifierTerm and = XLogicalQualifierTerm.cFactory.create();
		and.setType(XLogicalQualifierTerm.Type.And);
		if (originalTerm != null)
			and.addTerm(originalTerm);
		
		for (QQuantizedCategory qc: queryState.getQuantizedCategories()) {
			QInternalItem item = queryState.getQuantizedItems().get(qc);
			Object value = qc.getQuantizedItemValue(item);
			if (value != null) {
				// The null-item marker becomes an IsNull test on the field. Any other value
				// becomes an EqualTo term that carries the category's quantizer, with the value as
				// argument 1.
				if (value.equals(QQuantizedCategory.cNullItemMarkerValue)) {
					XComparatorQualifierTerm term = XComparatorQualifierTerm.cFactory.create(qc.getQuantizedField().getField());
					term.setComparator(Comparator.IsNull);
					and.addTerm(term);
				} else {
					XComparatorQualifierTerm term = XComparatorQualifierTerm.cFactory.create(qc.getQuantizedField().getField(), qc.getQuantizedField().getQuantizer());
					term.setComparator(Comparator.EqualTo);
					term.setArgument(1, XExpression.Value.cFactory.create(value));
					and.addTerm(term);
				}
			}
		}

		if (and.getTerms().size() == 0)
			return null;
		if (and.getTerms().size() == 1)
			return and.getTerms().get(0);
		return and;
		
	}
	
	private Component getCurrentPanel() {
		return currentPanel;
	}
	
	@Override
	public void removeNotify() {
		// Disposes the preview results when the pane leaves the hierarchy, as happens on dialog
		// dispose; nulling the field prevents a later call from disposing them again.
		if (previewPanel != null && previewPanel.results != null) {
			previewPanel.results.dispose();
			previewPanel.results = null;
		}
		super.removeNotify();
	}
	
	FieldSelectorPanel selectorPanel;
	/**
	 * Null until the first successful Next; reused after that.
	 */
	PreviewPanel previewPanel;
	/**
	 * The content panel currently at index 0, either selectorPanel or previewPanel.
	 */
	Component currentPanel;
	DrilldownState queryState;
	IAggregationTable table;
	QModelDocumentFrame modelFrame;
	/**
	 * Set by showDrillDownPane after construction.
	 */
	SubxDialog dialog;
	
	private class PreviewPanel extends UpdatablePanel {
		
		public PreviewPanel(IQueryResults<ResultField> data) {
			// The row constraints keep the explanatory text from shrinking, while the scroll pane
			// takes the extra space.
			super(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 1"), "", "[shrink 0][][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			JTextArea area = UIUtilities.createNonInteractiveTextArea(this, Messages.getString("DrillDownPane_PreviewMsg")); //$NON-NLS-1$
			add(area, "growx"); //$NON-NLS-1$
			this.previewTable = new JTable();
			// Disabling the table makes the preview read-only; turning auto-resize off lets wide
			// results scroll horizontally.
			this.previewTable.setEnabled(false);
			this.previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			JScrollPane scrollPane = new JScrollPane(this.previewTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			add(scrollPane, "push, grow"); //$NON-NLS-1$
			// Reports the rows shown against the full count, for example 50 of 1200 when the
			// result has more than 50 rows.
			Label label = new Label("", (AbstractInspectorAction)wire(new AbstractSimpleUpdater<String>() { //$NON-NLS-1$
				@Override
				public String getValue() {
					int rowCount = previewTable.getRowCount();
					return Printf.format(Messages.getString("DrillDownPane_DisplayMsgPattern"), rowCount, actualCount); //$NON-NLS-1$
				}				
			}));
			add(label);
			setPreviewData(data);
		}
		
		/**
		 * Counts every row by walking the cursor once, then rewinds so the new TableModel reads
		 * from the first row. A fresh model also discards any rows cached from earlier data, and
		 * update() refreshes the count label.
		 */
		public void setPreviewData(IQueryResults<ResultField> data) {
			if (this.results != null)
				this.results.dispose();
			this.results = data;
			this.results.rewind();
			int row = 0;
			while (this.results.nextRow()) {
				row++;
			}
			this.results.rewind();
			this.actualCount = row;
			this.previewTable.setModel(new TableModel());
			update();
		}
		
		IQueryResults<ResultField> results;
		JTable previewTable;
		/**
		 * While true, the model shows at most the first 50 rows; actualCount still holds the full
		 * count.
		 */
		private boolean onlyFirst50 = true;
		private int actualCount;
		
		/**
		 * Columns come from queryState.getDataFields(), the list runQuery stored, in the same
		 * order as the query's summarized fields; rows are read from results lazily.
		 */
		private class TableModel extends AbstractTableModel {

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				SummarizedField field = queryState.getDataFields().get(columnIndex);
				// Number lets JTable's default renderer format and right-align numeric values;
				// dates use Object, which renders through toString.
				if (field.getField().getType().isNumeric()) {
					return Number.class;
				}
				if (field.getField().getType().isDate()) 
					return Object.class;
				return String.class;
			}

			@Override
			public String getColumnName(int column) {
				SummarizedField field = queryState.getDataFields().get(column);
				return field.getField().getLabel();
			}

			@Override
			public int getColumnCount() {
				return queryState.getDataFields().size();
			}

			@Override
			public int getRowCount() {
				// Example: 1200 result rows show 50, and 12 result rows show 12.
				return onlyFirst50 ? Math.min(50, actualCount) : actualCount;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Rows are fetched forward on demand. Asking for row 10 with 3 rows cached reads
				// rows 3 to 10 in order and caches them.
				if (rowIndex >= values.size()) {
					populate(rowIndex);
				}
				return values.get(rowIndex)[columnIndex];
			}
			
			List<Object[]> values = new ArrayList<Object[]>();
			
			private void populate(int row) {
				// Stops once the requested index is cached or the cursor is exhausted; each cell
				// is looked up by its SummarizedField.
				while (values.size() <= row && results.nextRow()) {
					Object[] rowValues = new Object[getColumnCount()];
					for (int ct = 0; ct < getColumnCount(); ct++) {
						SummarizedField field = queryState.getDataFields().get(ct);
						rowValues[ct] = results.getValue(field);
					}
					values.add(rowValues);
				}
			}
			
		}
		
	}

}
