/*
 * Adds alignment and a view-qualified name to a formattable selection over a projection that a
 * subclass supplies. Alignments go through the inherited property accessors: a string is matched
 * loosely to an enum constant on set, and the constant's name is returned on get. The view name is
 * the quoted name of the chart that uses the projection, if there is one, and otherwise a name
 * built from the projection and its matrix.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.scripting.core.sapi.ProjectedViewSelection;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.EnumUtilities;

public abstract class ProjectedViewSelectionImpl extends AbstractDelegatingFormattable implements ProjectedViewSelection {

    public String getVerticalAlignment() {
        return getProperty(IHasAlignment.verticalAlignment).getName();
    }

    public void setVerticalAlignment(String value) {
        // fuzzyFind maps the script's string onto a VerticalAlignment constant before it is
        // stored.
        setProperty(IHasAlignment.verticalAlignment, EnumUtilities.fuzzyFind(Alignment.VerticalAlignment.class, value));
    }

    public String getHorizontalAlignment() {
        return getProperty(IHasAlignment.horizontalAlignment).getName();
    }

    public void setHorizontalAlignment(String value) {
        setProperty(IHasAlignment.horizontalAlignment, EnumUtilities.fuzzyFind(Alignment.HorizontalAlignment.class, value));
    }

    public String getViewName() {
        QInternalProjection projection = getProjection();
        String name = "";
        boolean isChartGrid = false;
        boolean isChartData = false;
        // Every view of the owning model document is scanned, but only chart grid views can claim
        // the projection.
        for (QDocumentView v : projection.getOwner().getModelDocument().getViews()) {
            if (!(v instanceof QChartGridView)) {
                continue;
            }
            QChartGridView chart = (QChartGridView) v;
            // The chart-grid projection is tested before the data projection, so a chart that uses
            // the projection for both is treated as the grid, and the scan stops at the first
            // chart that matches.
            if (chart.getChartGrid().getProjection().equals(projection)) {
                isChartGrid = true;
            } else if (chart.getDataProjection().getProjection().equals(projection)) {
                isChartData = true;
            }
            if (isChartGrid || isChartData) {
                name = v.getName();
                break;
            }
        }

        if (!isChartGrid && !isChartData) {
            // A projection whose name differs from its matrix's is named as the matrix and
            // projection joined by a dash; for example, matrix Sales and projection Q1 give "Sales
            // - Q1".
            if (!projection.getName().equals(projection.getMatrix().getName())) {
                name = projection.getMatrix().getName() + " - " + projection.getName();
            } else {
                name = projection.getName();
            }
        }
        if (isChartData) {
            // A data projection gets a ::Data suffix after the quoted chart name.
            return NameQuoter.quotedName(name) + "::Data";
        }
        return NameQuoter.quotedName(name);
    }

    protected abstract QInternalProjection getProjection();

}
