package com.sytalin.core.api.grid;

import com.sytalin.core.iapi.view.filter.FilterFactoryRegistry;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * A filter returns the subset of cells specified by its implementation class.
 */
public interface ISpreadsheetFilter extends IXMLable
{

    /**
     * Short text describing the filter for display.
     */
    String getTooltipText();

    /**
     * Create a duplicate of this filter.
     */
    ISpreadsheetFilter duplicate();

    /**
     * Activate this filter within the given context.
     */
    void activate(Context cntx);

    /**
     * Deactivate this filter within the given context.
     */
    void deactivate(Context cntx);

    /**
     * Whether the given coordinate is collapsed by this filter.
     */
    boolean isCollapsed(XCoordinate coordinate, QMatrix context);

    /**
     * False for a filter the program sets itself (e.g. a chart's data selection), which the user
     * neither sees in the filter lists nor can ignore.
     */
    default boolean isUserFilter()
    {
        return true;
    }

    /**
     * Context in which a filter is active; receives notifications from the filter.
     */
    interface Context
    {
        /**
         * Lets a filter check whether a range touches the slice its context currently shows.
         */
        boolean overlapsCurrentSlice(XRange range);

        /**
         * Reports a change in what the filter collapses; filterInvalidated is for a filter that is
         * no longer valid at all.
         */
        void filterResultsChanged(ISpreadsheetFilter filter);

        /**
         * Called when the given filter has become invalid.
         */
        void filterInvalidated(ISpreadsheetFilter filter);

        /**
         * Return my projection.
         */
        QProjection getProjection();
    }
    /**
     * Registry for filter factories to serialize.
     */
    IFactoryRegistry<ISpreadsheetFilter> cRegistry = FilterFactoryRegistry.instance();
}
