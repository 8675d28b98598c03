package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.internal.view.filter.ContainsFilter;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * Filter used for simple text filtering, where values are matched by whether they
 * contain a portion of the search string.
 */

public interface QContainsFilter extends ISpreadsheetFilter {
    // Static Factory
    Factory cFactory = new Factory();

    /** The text string of the search **/
    String getSearchString();

    /** True if text search is case sensitive **/
    boolean isCaseSensitive();

    /** whether string must be surrounded by spaces or nothing, not alphanumeric characters */
    boolean isWholeWord();


    /** Factory for returning instances of QContainsFilter **/

    class Factory extends GenericFactory<QContainsFilter> {

        public Factory() {
            // ContainsFilter is the concrete class this factory produces.
            super(ContainsFilter.class);
        }

        /**
         * Each call returns a new filter. The coordinate is passed through as the filter's
         * constraint.
         */
        public QContainsFilter create(XCoordinate constraint, String searchString, boolean caseSensitive, boolean wholeWord) {
            return new ContainsFilter(constraint, searchString, caseSensitive, wholeWord);
        }

    }

}
