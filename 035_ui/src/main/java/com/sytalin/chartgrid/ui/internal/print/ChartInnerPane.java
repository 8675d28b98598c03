/*
 * Print-setup pane for a chart grid view that adds chart options (legend placement and whether to
 * repeat row and column headers) beneath the inherited "Filtering" section. Each control is bound
 * to an action that edits the working page format when the user changes it, and reads its value
 * back from that format when refreshed. The view's own format is replaced only when commit() runs.
 * Fit-to-pages and scaling are also refused while the chart has no row or column categories.
 */
package com.sytalin.chartgrid.ui.internal.print;

import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat;
import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat.LegendOption;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.ui.internal.Images;
import com.sytalin.ui.iapi.print.setup.FilterableInnerPane;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ComponentPanel;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.util.Arrays;

import javax.swing.Icon;

public class ChartInnerPane extends FilterableInnerPane {
    protected static final String cOptionsComponent = "Options";
    /**
     * Null until the constructor assigns it after super returns, so any override called during
     * superclass construction sees null here.
     */
    QInternalChartGridView chartView;

    public ChartInnerPane(QInternalChartGridView chartView) {
        super(chartView.getChartGridPageFormat());
        setName("ChartInnerPane");

        this.chartView = chartView;

        // build the pane
        SubxLayout layout = (SubxLayout) getLayout();

        add(createOptionsPane(), cOptionsComponent);
        // Places the options panel directly under the filtering section with a 5-pixel gap, and
        // ties both edges of the two sections together so they share one width.
        layout.addConstraint(cOptionsComponent, cTop, "Filtering", cBottom, 5);
        layout.addConstraint(cOptionsComponent, cLeft, "Filtering", cLeft);
        layout.addConstraint("Filtering", cRight, cOptionsComponent, cRight);

        // Runs last, after the options pane and its actions are registered, so each control starts
        // with the value and enabled state read from the working format.
        update();

    }

    /*
        Options label line, legend option combo box,
        then the repeat column / row header check boxes
    */
    private ComponentPanel createOptionsPane() {
        ComponentPanel p = new ComponentPanel();
        SubxLayout layout = (SubxLayout) p.getLayout();

        // The action fields are declared below, but Java runs instance initializers right after
        // super() and before this body, so they are non-null here.
        addAction(columnItemsAction);
        addAction(rowItemsAction);
        addAction(legendOptionAction);

        p.add(new LabelLine(Messages.getString("ChartInnerPane_OptionsLabel")),
                "options-line");
        layout.addConstraint("options-line", cTop, "_container", cTop);
        layout.addConstraint("options-line", cLeft, "_container", cLeft);
        layout.addConstraint("options-line", cRight, "_container", cRight);

        p.add(new ComboBox(legendOptionAction), "legend-options");
        // Indents the combo box 7 pixels under the label line's left edge; the check boxes below
        // are shifted back 2 pixels from the combo box.
        layout.addConstraint("legend-options", cLeft, "options-line", cLeft, 7);
        layout.addConstraint("legend-options", cTop, "options-line", cBottom, 5);

        p.add(new CheckBox(columnItemsAction), "column-radio");
        columnItemsAction.setName(Messages.getString("ChartInnerPane_ColumnCheckBoxLabel"));
        layout.addConstraint("column-radio", cTop, "legend-options", cBottom, 4);
        layout.addConstraint("column-radio", cLeft, "legend-options", cLeft, -2);

        p.add(new CheckBox(rowItemsAction), "row-radio");
        rowItemsAction.setName(Messages.getString("ChartInnerPane_RowCheckBoxLabel"));
        layout.addConstraint("row-radio", cTop, "column-radio", cBottom, 4);
        layout.addConstraint("row-radio", cLeft, "column-radio", cLeft);

        return p;
    }


    public Icon getIcon() {
        return Images.instance().getIcon("PageChart.png");
    }

    public String getPrintComponentName() {
        return Messages.getString("ChartInnerPane_ChartLabel");
    }

    public void commit() {
        // copy data out of UI back to the page format
        chartView.setChartGridPageFormat((QChartGridPageFormat) workingFormat);
    }

    public QChartGridPageFormat getChartPageFormat() {
        return (QChartGridPageFormat) workingFormat;
    }

    private final AbstractWidgetAction<Boolean> rowItemsAction = new AbstractWidgetAction<Boolean>(this) {
        @Override
	protected void performAction(IWidget<Boolean> widget) {
            getChartPageFormat().setRepeatRowHeaders(widget.getValue().booleanValue());
        }

        @Override
	protected void updateAction() {
            setCurrentValue(getChartPageFormat().isRepeatRowHeaders());
            // All three option controls follow the same rule and can be edited only while the
            // format marks this component for printing.
            setEnabled(getChartPageFormat().isPrintComponent());
        }
    };

    private final AbstractWidgetAction<Boolean> columnItemsAction = new AbstractWidgetAction<Boolean>(this) {
        @Override
	protected void performAction(IWidget<Boolean> widget) {
            getChartPageFormat().setRepeatColumnHeaders(widget.getValue().booleanValue());
        }

        @Override
	protected void updateAction() {
            setCurrentValue(getChartPageFormat().isRepeatColumnHeaders());
            setEnabled(getChartPageFormat().isPrintComponent());
        }
    };

    private final AbstractWidgetAction<LegendOption> legendOptionAction = new AbstractWidgetAction<LegendOption>(this) {
        @Override
	protected void init() {
            // The combo box offers every LegendOption constant, in declaration order.
            setCurrentOptions(Arrays.asList(LegendOption.values()));
        }

        @Override
	protected void performAction(IWidget<LegendOption> widget) {
            getChartPageFormat().setLegendOption(widget.getValue());
        }

        @Override
	protected void updateAction() {
            setCurrentValue(getChartPageFormat().getLegendOption());
            setEnabled(getChartPageFormat().isPrintComponent());
        }
    };


    @Override
    protected boolean canFitOnPages() {
        // Allowed only if the superclass allows it and both axes have at least one category; for
        // example, 3 row categories and 0 column categories gives false. A null view skips the
        // category check.
        if (super.canFitOnPages() && 
            (chartView ==  null || 
             (chartView.getChartGrid().getRowAxis().getCategories().size() > 0  &&
              chartView.getChartGrid().getColumnAxis().getCategories().size() > 0)))
            return true;       
        return false;
    }

    @Override
    protected boolean canScale() {
        // Uses the same axis test as canFitOnPages, so scaling is also refused while either axis
        // has no categories.
        if (super.canScale() && 
             (chartView ==  null || 
              (chartView.getChartGrid().getRowAxis().getCategories().size() > 0  &&
               chartView.getChartGrid().getColumnAxis().getCategories().size() > 0)))
                return true;
        return false;
    }
    
}
