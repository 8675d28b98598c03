/*
 * Builds the first page of a chart wizard for a chart grid view: a scrolling list of chart-type
 * icons beside a stack of chart, axis and label settings panels. Nothing is built until
 * setWizardContext receives a state. It then casts the state to the grid view, takes that view's
 * chart definition, creates the containers and fills the panels in order. Each widget is bound to
 * an inspector action whose getValue and setValue read and write the definition or grid directly,
 * so edits reach the model as they are made. Picking an icon replaces the definition's chart type,
 * and enableOptions then switches the 2D-only widgets on or off.
 */
package com.sytalin.chartgrid.ui.internal.wizard;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.internal.ChartTypeUIRegistry;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.engine.api.QCategory;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.Spinner;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Every field below is set by setWizardContext or the builder methods it calls, so all stay null
 * until a state is present.
 */
public class InitialChartWizardPane extends WizardPane {
	
	/**
	 * gridLinesBox is made in getAxisSettings and the other three in getLabelSettings;
	 * enableOptions disables all four when the chart type is not 2D.
	 */
	protected CheckBox gridLinesBox;
	protected CheckBox valueBox;
	protected CheckBox nameBox;
	protected CheckBox percentBox;
	
	/**
	 * Each picks the category that is moved to index 0 of the grid's point or series axis; the
	 * options come from the view's matrix.
	 */
	protected ComboBox<QCategory> xAxisCategory;
	protected ComboBox<QCategory> seriesCategory;
	
	/**
	 * Offers Vertical then Horizontal and is cleared to no selection when the chart type is not
	 * 2D.
	 */
	protected ComboBox<I2dChartType.Orientation> orientation;
	
	protected int choicesWidth;
	protected int settingsWdith;
	
	/**
	 * Its items are JLabels holding each renderer factory's icon, with the chart type name as
	 * tooltip; that tooltip text is what a selection uses to look up the type.
	 */
	protected JList chartTypeList;
	
	/**
	 * Shows the prompt text or the selected type's name; ChartTypeCellRenderer compares against it
	 * to tell a new selection from a repeated render.
	 */
	protected Label type;
	
	/**
	 * The chart type inside the definition changes when a new icon is picked, so the actions fetch
	 * the chart type on each call rather than keeping it.
	 */
	protected QInternalChartGridView chartView;
	protected QChartDefinition definition;
	
	/**
	 * Bound to the x axis only, through currentAxisFormat.
	 */
	protected Spinner xAxisLabelRotation;
	
	protected TextField<String> xAxisTitleText;
	protected TextField<String> yAxisTitleText;
	
	/**
	 * panel holds two columns: chartChoiceSettings is the icon column inside a scroll pane, and
	 * chartSettings is the vertical stack that takes the three settings panels and the closing
	 * label in rows 0 to 3.
	 */
	protected WidgetPanel panel;
	protected WidgetPanel chartChoiceSettings;
	protected WidgetPanel chartSettings;
	
	/**
	 * canAdvance reports true whenever this is non-null.
	 */
	protected WizardPane nextPane;

	/**
	 * The context argument is not used here; building waits for setWizardContext, which supplies
	 * the state.
	 */
	public InitialChartWizardPane(IWizardContext pContext) {
		super();
		nextPane = new ChartSeriesSettingsPane();
	}

	@Override
	public void setWizardContext(IWizardContext pContext) {
		super.setWizardContext(pContext);
		// Without a state nothing is built and the widget fields stay null.
		if (getState() != null) {
			chartView = (QInternalChartGridView) getState();
			definition = chartView.getChartGrid().getChartDefinition();

			// Must run first, because the builders below add into chartChoiceSettings and
			// chartSettings, which it creates.
			layoutPanel();
			
			getChartSelections();
			getChartSettings();
			getAxisSettings();
			getLabelSettings();
			
			Label nextLabel = new Label(Messages.getString("InitialChartWizardPane_CompleteLabel")); //$NON-NLS-1$
			// Row 3 sits below the chart (0), axis (1) and label (2) panels.
			chartSettings.add(nextLabel, "cell 0 3");
			
			// Runs last because it touches widgets from every builder above; it matches their
			// enabled state to the initial chart type.
			enableOptions();
		}
	}
	/**
	 * Enables the widgets only when the chart type is an I2dChartType. For other types it also
	 * clears the orientation selection to index -1 and unchecks grid lines.
	 */
	private void enableOptions() {
		boolean enable = definition.getChartType() instanceof I2dChartType;
		
		xAxisTitleText.setEnabled(enable);
		yAxisTitleText.setEnabled(enable);
		xAxisLabelRotation.setEnabled(enable);
		orientation.setEnabled(enable);
		if (!enable) {
			orientation.setSelectedIndex(-1);
		}
		gridLinesBox.setEnabled(enable);
		if (!enable) {
			gridLinesBox.setSelected(false);
		}
		valueBox.setEnabled(enable);
		nameBox.setEnabled(enable);
		percentBox.setEnabled(enable);
	}

	/**
	 * Each check box's action looks up its label interface on the current chart type. A type
	 * without that interface reads as null, and writes to it are dropped.
	 */
	private void getLabelSettings() {
		final WidgetPanel labeltSettingsPane = new WidgetPanel(new MigLayout("gap 10"));
		labeltSettingsPane.setBorder(BorderFactory.createTitledBorder(Messages.getString("InitialChartWizardPane_LabelSettings"))); //$NON-NLS-1$
		
		nameBox = new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			@Override
			public Boolean getValue() {
				IHasNameLabels hasName = definition.getChartType().getInterface(IHasNameLabels.class);
				if (hasName != null) {
					return hasName.isNameLabel();
				}
				return null;
			}

			@Override
			public void setValue(Boolean value) {
				IHasNameLabels hasName = definition.getChartType().getInterface(IHasNameLabels.class);
				if (hasName != null) {
					hasName.setNameLabel(value);
				}
			}
		});

		valueBox = new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			@Override
			public Boolean getValue() {
				IHasSingleValueLabels hasValue = definition.getChartType().getInterface(IHasSingleValueLabels.class);
				if (hasValue != null) {
					return hasValue.isValueLabel();
				}
				return null;
			}

			@Override
			public void setValue(Boolean value) {
				IHasSingleValueLabels hasValue = definition.getChartType().getInterface(IHasSingleValueLabels.class);
				if (hasValue != null) {
					hasValue.setValueLabel(value);
				}
			}
		});

		percentBox = new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			@Override
			public Boolean getValue() {
				IHasPercentLabels hasPercent = definition.getChartType().getInterface(IHasPercentLabels.class);
				if (hasPercent != null) {
					return hasPercent.isPercentLabel();
				}
				return null;
			}

			@Override
			public void setValue(Boolean value) {
				IHasPercentLabels hasPercent = definition.getChartType().getInterface(IHasPercentLabels.class);
				if (hasPercent != null) {
					hasPercent.setPercentLabel(value);
				}
			}
		});
		
		labeltSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_Labels")), "cell 0 0, w 80!"); //$NON-NLS-1$ //$NON-NLS-2$
		// Each row pairs a caption with its check box; cells 0 1 to 0 3 place them under the
		// heading in cell 0 0.
		labeltSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_Name")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		labeltSettingsPane.add(nameBox, "cell 0 1, w 50!");//$NON-NLS-1$
		labeltSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_Value")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		labeltSettingsPane.add(valueBox, "cell 0 2, w 50!");//$NON-NLS-1$
		labeltSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_Percent")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		labeltSettingsPane.add(percentBox, "cell 0 3, w 50!");//$NON-NLS-1$
		
		// Third block in the settings stack, below the axis panel.
		chartSettings.add(labeltSettingsPane, "cell 0 2, w 390!, h 100!");
	}

	/**
	 * The title fields, rotation spinner and grid check box all go through currentAxisFormat, so
	 * they follow whichever chart type is current.
	 */
	private void getAxisSettings() {
		final WidgetPanel axisSettingsPane = new WidgetPanel(new MigLayout("gap 20"));
		axisSettingsPane.setBorder(BorderFactory.createTitledBorder(Messages.getString("InitialChartWizardPane_AxisSettings"))); //$NON-NLS-1$
		
		// The actions below read both axis formats from the current chart type on each call.
		
		xAxisTitleText = new TextField<String>();
		xAxisTitleText.setAction(new AbstractSimpleInspectorAction<String>() {

			@Override
			public String getValue() {
				// A missing title reads as null; otherwise the text is the title's toString.
				if (currentAxisFormat(AxisIdentifier.cXAxis).getAxisTitle() != null) {
					return currentAxisFormat(AxisIdentifier.cXAxis).getAxisTitle().toString();
				}
				return null;
			}

			@Override
			public void setValue(String value) {
				currentAxisFormat(AxisIdentifier.cXAxis).getAxisTitle().setTitleExpression(QExpressionString.cFactory.create(value));
			}
		});
		xAxisTitleText.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		
		yAxisTitleText = new TextField<String>();
		yAxisTitleText.setAction(new AbstractSimpleInspectorAction<String>() {

			@Override
			public String getValue() {
				if (currentAxisFormat(AxisIdentifier.cYAxis).getAxisTitle() != null) {
					return currentAxisFormat(AxisIdentifier.cYAxis).getAxisTitle().toString();
				}
				return null;
			}

			@Override
			public void setValue(String value) {
				currentAxisFormat(AxisIdentifier.cYAxis).getAxisTitle().setTitleExpression(QExpressionString.cFactory.create(value));
			}
		});
		yAxisTitleText.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		
		// Range -90 to 90 in steps of 1, starting at 0.
		xAxisLabelRotation = new Spinner(0, -90, 90, 1);
		xAxisLabelRotation.setAction(new AbstractSimpleInspectorAction<Integer>() {

			@Override
			public Integer getValue() {
				return Integer.valueOf(currentAxisFormat(AxisIdentifier.cXAxis).getLabelRotation());
			}

			@Override
			public void setValue(Integer value) {
				currentAxisFormat(AxisIdentifier.cXAxis).setLabelRotation(value.intValue());
			}
		});
		// Set to 0 once the action is attached.
		xAxisLabelRotation.setValue(new Integer(0));
		
		gridLinesBox = new CheckBox(new AbstractSimpleInspectorAction<Boolean>() {

			@Override
			public Boolean getValue() {
				// Checked only when both axes show the primary grid; for example, x on and y off
				// reads as false.
				if (currentAxisFormat(AxisIdentifier.cXAxis).isShowPrimaryGrid() && currentAxisFormat(AxisIdentifier.cYAxis).isShowPrimaryGrid()) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}

			@Override
			public void setValue(Boolean value) {
				// Writes the same flag to both axes, so the value read back matches the box.
				currentAxisFormat(AxisIdentifier.cYAxis).setShowPrimaryGrid(value.booleanValue());
				currentAxisFormat(AxisIdentifier.cXAxis).setShowPrimaryGrid(value.booleanValue());
			}
		});

		// Initial enabled state; enableOptions sets it again once all panels exist.
		gridLinesBox.setEnabled(definition.getChartType() instanceof I2dChartType);
		
		axisSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_XAxisTitle")), "split 2, span");
		axisSettingsPane.add(xAxisTitleText, "cell 1 0,  w 256!, growx, wrap");
		axisSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_YAxisTitle")), "split 2, span");
		axisSettingsPane.add(yAxisTitleText, "cell 1 1,  w 256!, growx, wrap");
		axisSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_XAxisLabelRotation")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		axisSettingsPane.add(xAxisLabelRotation, "cell 2 0, w 80!");//$NON-NLS-1$
		axisSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_ShowGridLines")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		axisSettingsPane.add(gridLinesBox, "cell 2 1, w 80!");//$NON-NLS-1$
		
		// Second block in the settings stack.
		chartSettings.add(axisSettingsPane, "cell 0 1, w 390!, h 150!");
	}

	/**
	 * Fetches the format from the definition's chart type at call time, so after a type switch in
	 * the list the next read or write goes to the new type.
	 */
	private IAxisFormat currentAxisFormat(AxisIdentifier pAxis) {
		return definition.getChartType().getAxisFormat(pAxis);
	}

	/**
	 * Builds the chart panel: type label, point and series category pickers, title, orientation
	 * and legend layout.
	 */
	private void getChartSettings() {
		final WidgetPanel chartSettingsPane = new WidgetPanel(new MigLayout("gap 20"));
		chartSettingsPane.setBorder(BorderFactory.createTitledBorder(Messages.getString("InitialChartWizardPane_ChartSettings"))); //$NON-NLS-1$
		
		type = new Label(Messages.getString("InitialChartWizardPane_SelectChartType")); //$NON-NLS-1$
		
		// Reads the category at index 0 of the point axis, or null when that axis is empty. A
		// chosen category is moved to index 0 of that axis through the grid's projection; null is
		// ignored.
		xAxisCategory = new ComboBox<QCategory>((AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<QCategory>() {

			@Override
			public QCategory getValue() {
				QInternalChartGrid chartGrid = chartView.getChartGrid();
				QChartGridAxis pointAxis = chartGrid.getPointAxis();
				if (pointAxis.getCategories().size() > 0) {
					return pointAxis.getCategory(0);
				}
				return null;
			}

			@Override
			public void setValue(QCategory value) {
				QInternalChartGrid chartGrid = chartView.getChartGrid();
				QChartGridAxis pointAxis = chartGrid.getPointAxis();
				if (value != null) {
					chartGrid.getProjection().moveCategory(value, pointAxis, 0);
				}
			}

			// A fresh copy of the matrix categories on each call.
			public Collection<? extends QCategory> getOptions() {
				return getCategories();
			}
		}));
		
		// Same scheme as xAxisCategory, but against the series axis.
		seriesCategory = new ComboBox<QCategory>((AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<QCategory>() {

			@Override
			public QCategory getValue() {
				QChartGridAxis seriesAxis = chartView.getChartGrid().getSeriesAxis();
				if (seriesAxis.getCategories().size() > 0) {
					return seriesAxis.getCategory(0);
				}
				return null;
			}

			@Override
			public void setValue(QCategory value) {
				QInternalChartGrid chartGrid = chartView.getChartGrid();
				QChartGridAxis seriesAxis = chartView.getChartGrid().getSeriesAxis();
				if (value != null) {
					chartGrid.getProjection().moveCategory(value, seriesAxis, 0);
				}
			}

			public Collection<? extends QCategory> getOptions() {
				return getCategories();
			}
		}));
		
		// Bound straight to the definition's title; written text becomes a title expression
		// through QExpressionString.cFactory.
		TextField<String> chartTitleText = new TextField<String>(new AbstractSimpleInspectorAction<String>() {

			@Override
			public String getValue() {
				return definition.getTitle().toString();
			}

			@Override
			public void setValue(String value) {
				definition.getTitle().setTitleExpression(QExpressionString.cFactory.create(value));
			}
		});
		chartTitleText.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		orientation = new ComboBox<I2dChartType.Orientation>(new AbstractSimpleInspectorAction<I2dChartType.Orientation>() {

			@Override
			public I2dChartType.Orientation getValue() {
				// getInterface decides whether the type is 2D; when it returns null the value
				// reads as null and writes are dropped.
				I2dChartType type = definition.getChartType().getInterface(I2dChartType.class);
				if (type != null) {
					return ((I2dChartType) definition.getChartType()).getOrientation();
				}
				return null;
			}

			@Override
			public void setValue(I2dChartType.Orientation value) {
				I2dChartType type = definition.getChartType().getInterface(I2dChartType.class);
				if (type != null) {
					((I2dChartType) definition.getChartType()).setOrientation(value);
				}
			}

			public Collection<? extends I2dChartType.Orientation> getOptions() {
				ArrayList<I2dChartType.Orientation> orientations = new ArrayList<I2dChartType.Orientation>();
				orientations.add(I2dChartType.Orientation.Vertical);
				orientations.add(I2dChartType.Orientation.Horizontal);
				return orientations;
			}
		});

		// Bound to the definition's legend, offering horizontal then vertical layout.
		ComboBox<IHasLegendLayout.LegendLayout> legend = new ComboBox<IHasLegendLayout.LegendLayout>(new AbstractSimpleInspectorAction<IHasLegendLayout.LegendLayout>() {

			@Override
			public IHasLegendLayout.LegendLayout getValue() {
				return definition.getChartLegend().getLegendLayout();
			}

			@Override
			public void setValue(IHasLegendLayout.LegendLayout value) {
				definition.getChartLegend().setLegendLayout(value);
			}

			public Collection<? extends IHasLegendLayout.LegendLayout> getOptions() {
				ArrayList<IHasLegendLayout.LegendLayout> legends = new ArrayList<IHasLegendLayout.LegendLayout>();
				legends.add(IHasLegendLayout.LegendLayout.cLegendHorizontalLayout);
				legends.add(IHasLegendLayout.LegendLayout.cLegendVerticalLayout);
				return legends;
			}
		});
		
		chartSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_ChartType")), "split 2, span");
		chartSettingsPane.add(type, "cell 1 0, wrap");
		chartSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_XAxisCategory")), "split 2, span");
		chartSettingsPane.add(xAxisCategory, "cell 1 1");
		chartSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_SeriesCategory")), "split 2, span");
		chartSettingsPane.add(seriesCategory, "cell 2 1, wrap");
		chartSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_ChartTitle")), "split 2, span");
		chartSettingsPane.add(chartTitleText, "cell 1 3,  w 256!, growx, wrap");
		chartSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_Orientation")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		chartSettingsPane.add(orientation, "cell 1 4, w 80!");//$NON-NLS-1$
		chartSettingsPane.add(new Label(Messages.getString("InitialChartWizardPane_ShowLegend")), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
		chartSettingsPane.add(legend, "cell 2 4, w 80!");//$NON-NLS-1$
		// First block in the settings stack.
		chartSettings.add(chartSettingsPane, "cell 0 0, w 390!, h 220!");
		update();
	}

	/**
	 * Copies into a new list, so an empty matrix gives an empty option list.
	 */
	private List<QCategory> getCategories() {
		List<QCategory> categories = new ArrayList<QCategory>();
		categories.addAll(chartView.getMatrix().getCategories());
		
		return categories;
	}

	/**
	 * Fills the type list from every renderer factory in ChartTypeUIRegistry, in registry order,
	 * then sizes the cells from the icon column's width.
	 */
	private void getChartSelections() {
		Vector<JLabel> listData = new Vector<JLabel>();
		chartTypeList = new JList();
		chartTypeList.setSize(135, 520);
		chartTypeList.setCellRenderer(new ChartTypeCellRenderer());
		chartTypeList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With HORIZONTAL_WRAP, a row count of -1 lets each row hold as many cells as the width
		// allows.
		chartTypeList.setVisibleRowCount(-1);
		chartTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		ChartTypeUIRegistry registry = ChartTypeUIRegistry.instance();
		for (IChartRendererFactory renderer : registry.getAllEntries()) {
			JLabel l = new JLabel(renderer.getIcon());
			// The tooltip carries the type name, which the renderer later uses as the registry
			// key.
			l.setToolTipText(renderer.getType().getType());
			listData.add(l);
		}
		
		chartTypeList.setListData(listData);
		
		chartChoiceSettings.add(chartTypeList);
		// Cells take a third of the column's preferred width, giving three per row. If that width
		// were 135, cells would be 45 wide, and with a bottom inset of 2 they would be 45 - 4 = 41
		// high.
		int size = (int) chartChoiceSettings.getPreferredSize().getWidth();
		size /= 3;

		chartTypeList.setFixedCellWidth(size);
		chartTypeList.setFixedCellHeight(size - (chartChoiceSettings.getInsets().bottom*2));
	}
	
	/**
	 * Creates the containers the builders fill: a 135-by-520 scrolling icon column on the left and
	 * a 395-by-520 settings stack on the right.
	 */
	public void layoutPanel() {
		setLayout(new MigLayout("flowy, alignx"));
		setFont(FontPreferences.getDefaultFont());
		
		panel = new WidgetPanel(new MigLayout());
		
		chartChoiceSettings = new WidgetPanel(new MigLayout());
		chartSettings = new WidgetPanel(new MigLayout("flowy"));
		
		chartChoiceSettings.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		chartChoiceSettings.setBackground(Color.white);
		
		JScrollPane scroll = new JScrollPane(chartChoiceSettings);
		panel.add(scroll, "cell 0 0, w 135!, h 520!");
		panel.add(chartSettings, "cell 1 0, w 395!, h 520!");
		add(panel);
		
		addUpdatable(panel);
	}
	
	public WizardPane getNextPane() {
		return nextPane;
	}

	/**
	 * True whenever a next pane exists; no setting on this page is checked.
	 */
	public boolean canAdvance() {
		if (nextPane != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws each item as the JLabel stored in the list, adding a blue and green double border to
	 * the selected one.
	 */
	private class ChartTypeCellRenderer extends JLabel implements ListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			
			// Items are the JLabels built in getChartSelections, so the value itself is returned
			// as the cell.
			JLabel l = (JLabel) value;
			
			// Rendering a newly selected cell is what switches the chart type. It copies the tooltip
			// into the type label, looks up the chart type by that name, sets it on the definition
			// and re-applies enableOptions.
			if (isSelected) {
				// The type label already holding this name means this is a repeated render of the
				// same selection, so the type change is skipped.
				if (!l.getToolTipText().equals(type.getText())) {
					type.setText(l.getToolTipText());
					
					// The tooltip text is the registry key; the looked-up type is set on the
					// definition directly.
					IChartType chartType = IChartType.cRegistry.getChartType(type.getText());
					definition.setChartType(chartType);
					
					enableOptions();
				}
				l.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
                        createLineBorder(Color.blue),
                        BorderFactory.createLineBorder(Color.green)));
			} else {
				// The same label object is reused across renders, so a border left from an earlier
				// selection must be cleared.
				l.setBorder(null);
			}
			
			return l;
		}
		
		
	}
	

}
