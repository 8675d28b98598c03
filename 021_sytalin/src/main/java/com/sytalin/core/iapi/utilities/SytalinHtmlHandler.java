/*
 * Builds HTML anchor handlers whose URL points at a document view and an optional range, and
 * parses such URLs back. The first constructor prefixes the protocol from SytalinHTMLUtilities to
 * DocLocation.toString(), which has the form "<view uuid>::<range>". DocLocation(String) splits
 * that form back, and getView resolves the ID through the model document.
 */
package com.sytalin.core.iapi.utilities;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.utilities.SytalinHTMLUtilities;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.dornelix.general.core.iapi.html.HtmlHandler;

public class SytalinHtmlHandler extends HtmlHandler {

    public SytalinHtmlHandler(DocLocation location, String text) {
        super(addProtocolPrefix(SytalinHTMLUtilities.getSytalinProtocol(), location.toString()), text, null, HtmlHandler.Type.ANCHOR);
    }

    /* you can create custom urls instead of using view's unique ID and cell range */
    public SytalinHtmlHandler(String url, String text) {
        super(url, text, null, HtmlHandler.Type.ANCHOR);
    }

    public static class DocLocation {

        private static final String cRangeSeparator = "::";
        private QDocumentView view;
        private String viewID;
        private String range;

        public DocLocation(QDocumentView view, String range) {
            this.view = view;
            this.range = range;
        }

        /**
         * Splits at the first "::" only when it is past index 0. For example, "v1::A1" gives
         * viewID "v1" and range "A1", while "::A1" or "v1" keep the whole string as viewID. A null
         * url leaves every field null.
         */
        public DocLocation(String url) {
            if (url == null) return;

            int sepIndex = url.indexOf(cRangeSeparator);
            if (sepIndex > 0) {
                viewID = url.substring(0, sepIndex);
                range = url.substring(sepIndex + cRangeSeparator.length());
            } else {
                viewID = url;
            }
        }

        public QDocumentView getView(QModelDocument modelDoc) {
            if (view != null)
                return view;
            // Without a live view the ID is looked up as a UUID, so modelDoc must be a
            // QInternalModelDocument.
            return ((QInternalModelDocument)modelDoc).getViewWithUUID(viewID);
        }

        public String getRange() {
            return range;
        }

        /**
         * Uses the view's full name rather than its UUID, so its output is meant for display.
         * Unlike toString, it drops the viewID when there is no view.
         */
        public String stringRepresentation() {
            StringBuilder sb = new StringBuilder();
            if (view != null)
                sb.append(view.getFullName());
            if (range != null && !range.isEmpty())
                sb.append(cRangeSeparator + range);
            return sb.toString();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (view != null)
                sb.append(view.getUUID());
            else
                sb.append(viewID);
            if (range != null && !range.isEmpty())
                sb.append(cRangeSeparator + range);
            return sb.toString();
        }
    }
}
