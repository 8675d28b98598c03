/*
 * Builds protocol-prefixed hyperlink strings for a document view or for a node range inside a
 * projection. Both methods look up the registered protocol and prefix an address.
 */
package com.sytalin.core.api.utilities;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.iapi.html.HtmlHandler;

public class SytalinHTMLUtilities
{
	
	public static IProtocol getSytalinProtocol()
	{
		// Looked up on every call rather than cached.
		return ProtocolRegistry.instance().find("qtx");
	}
	
	public static String createHyperlink(QDocumentView sheet)
	{
		return HtmlHandler.addProtocolPrefix(getSytalinProtocol(), sheet.getUUID());
	}
	
	public static String createHyperlink(QProjectionNodeRange range)
	{
		// Walks from projection to matrix, then model, then owning document, to find the view
		// showing this projection.
		QProjection proj = range.getProjection();
		QMatrix matrix = proj.getMatrix();
		QModel model = matrix.getModel();
		QModelDocument modDoc = ModelDocument.getModelDocument(model);
		QDocumentView view = modDoc.getViewForProjection(proj);
		String address = null;
		if (view != null)
		{
			// Example: view UUID U and range text R give the address U::R.
			address = view.getUUID() + "::" + range.getStringRepresentation();
		}
		else
		{
			// With no view there is no UUID to name, so the address is the range's scripting text
			// alone.
			address = range.getStringRepresentation(true);
		}
		
		return HtmlHandler.addProtocolPrefix(getSytalinProtocol(), address);
	}
}
