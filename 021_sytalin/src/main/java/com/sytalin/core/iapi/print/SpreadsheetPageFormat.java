/*
 * Spreadsheet variant of MatrixGridPageFormat that declares no state of its own; the nested
 * Factory and the shared cFactory build it either with fresh defaults or from a page-format
 * source.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.iapi.factory.GenericFactory;

public class SpreadsheetPageFormat extends MatrixGridPageFormat implements
        QSpreadsheetPageFormat {
    
    public static class Factory extends GenericFactory<QSpreadsheetPageFormat> implements QSpreadsheetPageFormat.Factory {
        public Factory() {
            super(SpreadsheetPageFormat.class);
        }
        public SpreadsheetPageFormat create() {
            return new SpreadsheetPageFormat();
        }
        public SpreadsheetPageFormat create(final IPageFormatSource pSource) {
            return new SpreadsheetPageFormat(pSource);
        }
    }
    public static final Factory cFactory = new Factory();    

    
    /**
     * Construct with brand new default values.
     */
    public SpreadsheetPageFormat() {
        this(null);
    }

    protected SpreadsheetPageFormat(final IPageFormatSource pSource) {
        super(pSource);
    }
    
    /**
     * Narrows the return type so callers need no cast; all copying is left to the superclass.
     */
    @Override
    public SpreadsheetPageFormat clone() {
        return (SpreadsheetPageFormat)super.clone();
    }
}
