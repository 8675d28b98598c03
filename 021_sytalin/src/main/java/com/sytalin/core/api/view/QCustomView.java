package com.sytalin.core.api.view;

import com.sytalin.core.internal.view.CustomDocumentView;

import java.awt.datatransfer.DataFlavor;

/**
 * A QCustomView is a sheet capable of containing a single view.
 */

public interface QCustomView extends QDocumentView {
    /**
     * A special flavor of sheet, used for drag/drop
     */
    DataFlavor cCustomViewFlavor = new DataFlavor(QCustomView.class, "CustomView");
    /**
     * Shared factory; every create call builds a new CustomDocumentView around the given view.
     */
    Factory cFactory = new Factory();

    IView getView();

    static class Factory
    {
    	public QCustomView create(IView inView)
    	{
    		return new CustomDocumentView(inView);
    	}
    }
    
}
