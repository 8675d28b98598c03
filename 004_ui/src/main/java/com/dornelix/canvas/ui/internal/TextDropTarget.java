/*
 * Turns dropped text into a borderless, transparent rectangle shape on the canvas by filling in
 * the hooks of AbstractCanvasComponentDropTargetHandler. updateDrag and isDataFlavorSupported both
 * accept a drag only when the transferable offers the plain Unicode text flavor. getTransferData
 * reads the transferable into a SubxStyledDocument through createDocument, and createCanvasObject
 * casts its transferData argument back to that type. createCanvasObject then sizes the shape from
 * the document's text through getDefaultSize.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.rtf.RTFEditorKit;

public class TextDropTarget extends AbstractCanvasComponentDropTargetHandler {

    /**
     * Markers for the parser choice in createDocument; type only ever holds one of these three
     * constants, so comparing them with == there is reliable.
     */
    private static final String RTF = "rtf";
    private static final String HTML = "html";
    private static final String PLAIN = "plain";

    @Override
    public boolean updateDrag(XDropContext dropContext) {

        // Both conditions must hold: a canvas that cannot lay out rejects even valid text. A Copy
        // action leaves the data with the drag source.
        if ( target.getCanvas().canLayout()  && dropContext.getTransferable().isDataFlavorSupported(DataFlavor.getTextPlainUnicodeFlavor()) ) {
            dropContext.setDropAction(DropAction.Copy);
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected XCanvasObject createCanvasObject(Point dropLocation, Object transferData) {
        // A transferData that is not a SubxStyledDocument fails here with a ClassCastException.
        SubxStyledDocument doc = (SubxStyledDocument)transferData;

        // do the actual work of dropping the text
        XShape shape = (XShape)XShape.cFactory.create();

        shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle")); //TODO: un-hardcode
        SubxPoint pt = SubxPoint.convert(dropLocation);
        // The size is worked out from the document before the shape holds it, so it depends only
        // on the document's text and first character's font.
        Dimension d = getDefaultSize(doc);
        ((XInternalCanvasObject) shape).setObjectBounds(SubxRectangle.convert(pt, d));
        // With no outline and a transparent fill, only the dropped text shows on the canvas.
        shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
        shape.setBackgroundColor(PaintUtilities.cTransparent);

        shape.setTextDocument(doc);
        shape.setVerticalAlignment(Alignment.VerticalAlignment.Middle);
        return shape;
    }

    @Override
    protected String getDropMessage() {
        return Messages.getString("CanvasComponent_AddImageUndoName");
    }

    @Override
    protected Object getTransferData(Transferable transferable) throws UnsupportedFlavorException, IOException {
        return createDocument(transferable);
    }

    @Override
    protected boolean isDataFlavorSupported(Transferable transferable) {
        return transferable.isDataFlavorSupported(DataFlavor.getTextPlainUnicodeFlavor());
    }

    public boolean supportsFlavor(DataFlavor flavor) {
        // DataFlavor.match compares this flavor with the plain Unicode text flavor, so any other
        // text flavor, such as RTF, is reported as unsupported.
        return DataFlavor.getTextPlainUnicodeFlavor().match(flavor);
    }

    private SubxStyledDocument createDocument(Transferable transferable) {
        Reader reader = null;
        try {
            // Arrays.asList gives a fixed-size list whose iterator cannot remove, so the flavors
            // are copied into an ArrayList first.
            List<DataFlavor> flavors = new ArrayList<DataFlavor>(Arrays.asList(transferable.getTransferDataFlavors()));

            // Remove text/html from the list
            Iterator<DataFlavor> it = flavors.iterator();
            while (it.hasNext()) {
                DataFlavor flav = it.next();
                // A substring test also removes flavors whose MIME type carries parameters such as
                // a charset after "text/html".
                if (flav.getMimeType().contains("text/html")) {
                    it.remove();
                }
            }

            // selectBestTextFlavor ranks the remaining flavors and returns null when none of them
            // is a text flavor.
            DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(flavors.toArray(new DataFlavor[flavors.size()]));
            DataFlavor plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
            // Stays PLAIN unless the chosen flavor's MIME type names HTML or RTF.
            String type = PLAIN;
            if (bestTextFlavor != null) {
                reader = bestTextFlavor.getReaderForText(transferable);
                if (bestTextFlavor.getMimeType().contains("text/html")) {
                    type = HTML;
                } else if (bestTextFlavor.getMimeType().contains("text/rtf")) {
                    type = RTF;
                }
            } else if (plainTextFlavor != null) {
                // Used only when no best text flavor was found; updateDrag has already required
                // this flavor.
                reader = plainTextFlavor.getReaderForText(transferable);
            }

            if (reader != null) {
                if (type == HTML) {
                    // parse the HTML ourselves
                    HTMLEditorKit kit = new HTMLEditorKit();
                    HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
                    HTMLEditorKit.Parser parser = new ParserDelegator();
                    // The callback from getReader(0) inserts the parsed content at the start of
                    // the empty HTMLDocument; passing true to parse tells the parser to ignore
                    // charset declarations inside the markup.
                    HTMLEditorKit.ParserCallback callback = doc.getReader(0);
                    parser.parse(reader, callback, true);

                    // convert to SubxStyledDocument
                    SubxStyledDocument sdoc = new SubxStyledDocument();
                    sdoc.copyFrom(doc);
                    return sdoc;
                } else if (type == RTF) {
                    // parse the RTF ourselves
                    RTFEditorKit kit = new RTFEditorKit();
                    StyledDocument doc = (StyledDocument) kit.createDefaultDocument();
                    // Reading at offset 0 fills the freshly created, empty document.
                    kit.read(reader, doc, 0);
                    // now do the conversion
                    SubxStyledDocument sdoc = new SubxStyledDocument();
                    sdoc.copyFrom(doc);
                    return sdoc;
                } else {
                    // copy streams
                    StringBuffer buf = new StringBuffer();
                    BufferedReader br = new BufferedReader(reader);
                    String line;
                    boolean first = true;
                    // readLine strips line terminators, so the lines are joined with a newline
                    // between them.
                    while ((line = br.readLine()) != null) {
                        // Example: the input "a\r\nb\n" yields the lines "a" and "b", giving
                        // "a\nb"; the trailing terminator is not kept.
                        if (!first) {
                            buf.append('\n');
                        }
                        buf.append(line);
                        first = false;
                    }
                    br.close();
                    // process plain text
                    String text = buf.toString();
                    SubxStyledDocument document = new SubxStyledDocument();
                    // An empty SimpleAttributeSet leaves the inserted text with the document's
                    // default styling.
                    document.insertString(0, text, new SimpleAttributeSet());
                    return document;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure while reading or parsing is printed, and control falls through to the
            // final return null.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns inside the try block, so the reader
            // is always closed once obtained.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more can be done with the reader
                }
            }
        }
        return null;
    }

    /**
     * Width is half the font size per character, capped at 300; height comes from
     * DocumentHeightCalculator at that width; both get 8 added. Example: 20 characters at size 12
     * give width 120, so the box is 128 wide. 100 characters give 600, which is capped to 300, so
     * the box is 308 wide. An empty document gives width 0, so the box is 8 wide.
     */
    public Dimension getDefaultSize(SubxStyledDocument doc) {
        try {
            String text = doc.getText(0, doc.getLength());
            // The font is taken from the attributes of the first character only, so later style
            // changes do not affect the estimate.
            Font font = doc.getFont(doc.getCharacterElement(0).getAttributes());
            int width = Math.min(text.length() * font.getSize()/2, 300);
            int height = DocumentHeightCalculator.calculateHeight(doc, width);
            return new Dimension(width+8, height+8);
        } catch (BadLocationException ble) {
            // fall back to the default size
        }
        //TODO: un-hardcode
        return new Dimension(100,40);
    }

    @Override
    public DataFlavor getPreferredDataFlavor() {
        return null;
    }
}
