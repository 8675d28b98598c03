/*
 * Supplies an image renderer for a given document view.
 */
package com.sytalin.core.iapi.general;

import com.sytalin.core.api.view.QDocumentView;

public interface ImageRendererSource
{
	public ImageRenderer getViewImageRenderer(QDocumentView view);
}
