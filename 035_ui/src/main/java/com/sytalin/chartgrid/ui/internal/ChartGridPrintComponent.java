package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.ui.iapi.QChartLegendComponent;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.iapi.print.QCategoryPageable;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.grid.QInternalMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridPrintComponent;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.print.SubxPageable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Handles printing chart grids by elaboration of a table-grid print component.
 */
public class ChartGridPrintComponent extends JComponent implements SubxPageable, QCategoryPageable {
    ChartGridComponent chartGridComponent;
    QInternalChartGrid chartGrid;
    QMatrixGridPrintComponent<QPartialProjection> printGrid;
    QChartLegendComponent legend;
    QChartGridPageFormat.LegendOption legendOption;
    boolean drawDefaultLines;

    /**
     * Constructs print grid component, given the (on screen) chart grid component.
     * @param grid The chart grid component
     */
    public ChartGridPrintComponent(ChartGridComponent grid) {
        // Centers the legend along its edge whenever the legend is one of the children.
        setLayout(new PrintBorderLayout());
        this.chartGridComponent = grid;
    }

    /**  Wires the print component to the given chart grid.
     * @param grid The chart grid
     */
    public void wire(QChartGrid grid) {
        this.chartGrid = (QInternalChartGrid) grid;
        this.printGrid = chartGridComponent.getMatrixGrid().createPrintEquivalent();
        printGrid.wire(chartGrid.getProjection());
        printGrid.getBody().setStretchModeOn(true);
        // Saves the projection's own setting so that unwire can restore it after the single-cell
        // override below.
        drawDefaultLines = chartGrid.getProjection().isDrawDefaultLines();
        if (chartGrid.isSingleCellChart()) {
            // For single cell charts, we need to turn off table grid lines so they are not on
            // the border of the chart.
            chartGrid.getProjection().setDrawDefaultLines(false);
        }
    }

    /** Resets the print component to not be wired to a chart grid.*/
    public void unwire() {
        // Requires an earlier wire call, because chartGrid is read unguarded here.
        chartGrid.getProjection().setDrawDefaultLines(drawDefaultLines);
        if (printGrid != null)
            printGrid.unwire();
    }

    public void beginPrintJob(XPageFormat pf) {
        QChartGridPageFormat format = (QChartGridPageFormat) pf;

        IHasLegendLayout.LegendLayout layout = chartGrid.getChartDefinition().getChartLegend().getLegendLayout();
        // Every layout other than horizontal is treated as vertical, with the legend to the east.
        final boolean vertical = layout != IHasLegendLayout.LegendLayout.cLegendHorizontalLayout;

        // need to reserve some space how ever much is needed by the legend.
        printGrid.setPrintInsetsProvider(new QInternalMatrixGridComponent.PrintInsetsProvider() {
            public Insets getPrintInsets(QMatrixGridPageFormat format) {
                QChartGridPageFormat fmt = (QChartGridPageFormat) format;
                // Keeps a 1-pixel margin on each side. A vertical legend with preferred width 80
                // gives a right inset of 81.
                Insets insets = new Insets(1,1,1,1);
                if (fmt.getLegendOption() == QChartGridPageFormat.LegendOption.OnEveryPage) {
                    Dimension size = legend.getComponent().getPreferredSize();
                    if (vertical) {
                        insets.right += size.width;
                    } else {
                        insets.bottom += size.height;
                    }
                }
                return insets;
            }
        });
        legendOption = format.getLegendOption();
        // A legend is built for both OnOnePage and OnEveryPage. Only OnEveryPage attaches it
        // beside the grid here.
        if (legendOption != QChartGridPageFormat.LegendOption.None) {
            QChartLegendComponent.LegendComponentLayout layoutType = vertical ?
                    QChartLegendComponent.LegendComponentLayout.Vertical :
                    QChartLegendComponent.LegendComponentLayout.Horizontal;
            legend = QChartLegendComponent.cFactory.createPrintComponent(layoutType);
            legend.setChartOwner(chartGridComponent);
            // Leaves a 5-pixel gap on the side facing the grid.
            legend.getComponent().setBorder(vertical ? new EmptyBorder(0,5,0,1) : new EmptyBorder(5,0,1,0));
        }

        add(printGrid.getComponent(), BorderLayout.CENTER);
        if (legendOption == QChartGridPageFormat.LegendOption.OnEveryPage) {
            add(legend.getComponent(), vertical ? BorderLayout.EAST : BorderLayout.SOUTH);
            legend.getComponent().validate();
        }

        // Runs last, so the insets provider and the children are in place before the grid
        // paginates.
        printGrid.beginPrintJob(pf);
    }

    public String canPrint(XPageFormat pf) {
        return printGrid.canPrint(pf);
    }

    public void endPrintJob(XPageFormat pf) {
        printGrid.endPrintJob(pf);
    }

    public int getNumberOfPages(XPageFormat pf) {
        int pages = 0;

        pages = printGrid.getNumberOfPages(pf);

        // Add a page for the legend
        if (pages > 0 && legendOption == QChartGridPageFormat.LegendOption.OnOnePage)
            pages++;

        return pages;
    }

    public Dimension prepareToPrintPage(int pageNum, XPageFormat pf) {

        int printGridPageCount;

        IHasLegendLayout.LegendLayout layout = chartGrid.getChartDefinition().getChartLegend().getLegendLayout();

        // If legendOption = OnOnePage, then the legend is printed
        // on the last page. We check here if on the last page, and if so add the
        // legend.
        if (legendOption == QChartGridPageFormat.LegendOption.OnOnePage) {
            printGridPageCount = printGrid.getNumberOfPages(pf);

            // The legend page comes right after the grid pages. With three grid pages, page number
            // 3 is the legend.
            if (pageNum == printGridPageCount) {
                removeAll();
                add(legend.getComponent(), BorderLayout.CENTER);
                validate();

                return legend.getComponent().getPreferredSize();

            } else if (getComponent(0) == legend.getComponent()) {
                // check if previous page printed was not a grid page but a legend.
                // if so change back to grid page.
                removeAll();
                add(printGrid.getComponent(), BorderLayout.CENTER);
                validate();
                return printGrid.prepareToPrintPage(pageNum, pf);
            }
        } else if (legendOption == QChartGridPageFormat.LegendOption.OnEveryPage) {
            // Grows the page by the legend's preferred size along its edge, matching the insets
            // reserved above.
            Dimension d = printGrid.prepareToPrintPage(pageNum, pf);

            if (layout == IHasLegendLayout.LegendLayout.cLegendHorizontalLayout) {
                d.height += legend.getComponent().getPreferredSize().height;
            } else {
                d.width += legend.getComponent().getPreferredSize().width;
            }

            return d;
        }
        // Reached for LegendOption.None, and for OnOnePage grid pages when the grid is already the
        // child.
        return printGrid.prepareToPrintPage(pageNum, pf);
    }

    public QInternalMatrix getMatrix() {
        return printGrid.getMatrix();
    }

    public List<QInternalItem> getSlice() {
        return printGrid.getSlice();
    }

    public QCategorySlicer getSlicer() {
        return printGrid.getSlicer();
    }

    public QEnvironment getEnvironment() {
        return printGrid.getEnvironment();
    }

    /**
     * Border layout that centers the legend along its edge when the legend is
     * part of the component.
     */
    private class PrintBorderLayout extends BorderLayout {
        @Override
        public void layoutContainer(Container target) {
            // BorderLayout places every child first; the legend is then shifted along its edge.
            super.layoutContainer(target);
            // if the legend is in the component, then determine if need to center it.
            for (int ct = 0; ct < target.getComponentCount(); ct++) {
                if (legend != null && target.getComponent(ct) == legend.getComponent()) {
                    IHasLegendLayout.LegendLayout layout = chartGrid.getChartDefinition().getChartLegend().getLegendLayout();
                    if (layout == IHasLegendLayout.LegendLayout.cLegendHorizontalLayout) {
                        int width = target.getSize().width;
                        int prefWidth = legend.getComponent().getPreferredSize().width;
                        if (width > prefWidth) {
                            Rectangle bounds = legend.getComponent().getBounds();
                            // Centers the legend horizontally. Width 500 with preferred width 300
                            // gives x = 100. No shift is made when the container is not wider.
                            bounds.x = (width - prefWidth) / 2;
                            legend.getComponent().setBounds(bounds);
                        }
                    } else {
                        int h = target.getSize().height;
                        int prefHeight = legend.getComponent().getPreferredSize().height;
                        if (h > prefHeight) {
                            Rectangle bounds = legend.getComponent().getBounds();
                            bounds.y = (h - prefHeight) / 2;
                            legend.getComponent().setBounds(bounds);
                        }
                    }
                }
            }
        }
    }
}
