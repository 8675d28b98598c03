/*
 * The contract for per-view-type writers: `writeView` writes a view's page content to `out`, and
 * `writeImages` handles that view's images, given its index.
 */
package com.sytalin.core.iapi.dhtml;

import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.io.IOException;
import java.io.PrintWriter;

public interface IViewDHTMLWriter extends IPluginReferencable
{
	public void writeView(DHTMLContext ctx, PrintWriter out, QDocumentView view) throws IOException;
	public void writeImages(DHTMLContext ctx, QDocumentView view, int tabIndex) throws IOException;
}
