/*
 * Handles drops straight onto a canvas component. Dropped text becomes a borderless, transparent
 * text box; otherwise a dropped image becomes a rectangle that shows the image as its background.
 * updateDrag accepts a drag while the canvas can lay out and the transferable offers plain Unicode
 * text or an image. acceptDrop tries the text path first through createDocument and reaches the
 * image path only when text is not offered, yields no document, or is blank. Each insertion runs
 * as an IOperation inside target.getCanvasUI().perform. setTarget must be called before
 * updateDrag, acceptDrop or an error dialog, since all of them dereference target.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.rtf.RTFEditorKit;

public class TextOrImageDropTarget implements IDropTargetHandler<XCanvasComponent> {

    private static final String RTF = "rtf";
    private static final String HTML = "html";
    private static final String PLAIN = "plain";

    /**
     * Holds the canvas component passed to setTarget; it stays null until then.
     */
    XCanvasComponent target;

    @Override
    public void setTarget(XCanvasComponent target) {
        this.target = target;
    }

    /**
     * Returns true whenever a path handled the drop, including when an error dialog was shown.
     * Returns false when neither path applies, for example when whitespace-only text arrives
     * without an image flavor.
     */
    public boolean acceptDrop(XDropContext dropContext) {
        Transferable transferable = dropContext.getTransferable();
        final Point location = dropContext.getLocation();

        if (transferable.isDataFlavorSupported(DataFlavor.getTextPlainUnicodeFlavor())) {
            try {
                SubxStyledDocument doc = createDocument(transferable);
                // A null or all-whitespace document does not end the method; control drops to the
                // image check below.
                if ( doc != null && doc.getText(0, doc.getLength()).trim().length() > 0 ) {
                    insertTextBox(location, doc);
                    return true;
                }
            } catch (Exception e) {
                // show the error and treat the drop as handled
                showErrorMessage(Messages.getString("TextOrImageDropTarget_ErrorMessageText") +
                        e.getMessage(), e);
                return true;
            }
        }

        // attempt the next possible dataflavor:
        if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            try {
                // For imageFlavor the transfer data is a java.awt.Image, which becomes the shape's
                // background.
                final Image awtImage = (Image) transferable.getTransferData(DataFlavor.imageFlavor);
                insertImageShape(awtImage, location);
            }
            catch (Exception e) {
                showErrorMessage(Messages.getString("TextOrImageDropTarget_ErrorMessageImage") +
                        e.getMessage(), e);
            }
            // Returned whether or not the image was inserted, because any failure has already been
            // reported to the user.
            return true;
        }

        // if we've fallen all the way down here, then we can't drop this thing so return false
        return false;
    }

    /**
     * Reports the problem in two ways: through SoftException.raise under the CanvasComponent
     * identifier, and then in a modal error dialog parented to the target's component.
     */
    private void showErrorMessage(String message, Exception e) {
        SoftException.raise("com.dornelix.canvas.ui.internal.CanvasComponent",
                message, e);
        JOptionPane.showMessageDialog(target.getComponent(),
                message,
                Messages.getString("TextOrImageDropTarget_ErrorMessageTitle"),
                JOptionPane.ERROR_MESSAGE);
    }

    private void insertImageShape(final Image awtImage, final Point location) {
        target.getCanvasUI().perform(Messages.getString("CanvasComponent_AddImageUndoName"),
                                                        new IOperation<Void>() {
            @Override
            public Void perform() {
                XShape shape = (XShape)XShape.cFactory.create();
                shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle")); //TODO: un-hardcode

                // set the background image
                SubxImage image = SubxImage.createImage(awtImage);
                // The image is set through the shape's IHasBackgroundImage interface.
                shape.getInterface(IHasBackgroundImage.class).setBackgroundImage(image);

                SubxPoint pt = SubxPoint.convert(location);
                ((XInternalCanvasObject) shape).setObjectBounds(SubxRectangle.convert(pt, image.getSize()));
                shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
                shape.setBackgroundColor(PaintUtilities.cTransparent);

                // The shape is added to the canvas inside the operation, so the addition is part
                // of the performed step.
                target.getCanvas().addCanvasObject(shape);
                return null;
            }
        });
    }

    /**
     * Builds the same borderless, transparent, vertically centred box as
     * TextDropTarget.createCanvasObject. Here the shape is added to the canvas first, and its text
     * document and alignment are set afterwards within the same perform call.
     */
    private void insertTextBox(final Point location, final SubxStyledDocument doc) {
        target.getCanvasUI().perform(Messages.getString("CanvasComponent_AddImageUndoName"),
                                                        new IOperation<Void>() {
            @Override
            public Void perform() {
                // do the actual work of dropping the text
                XShape shape = (XShape)XShape.cFactory.create();

                shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle")); //TODO: un-hardcode
                SubxPoint pt = SubxPoint.convert(location);
                // The size is computed from the document before the shape holds the text.
                Dimension d = getDefaultSize(doc);
                ((XInternalCanvasObject) shape).setObjectBounds(SubxRectangle.convert(pt, d));
                shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
                shape.setBackgroundColor(PaintUtilities.cTransparent);

                target.getCanvas().addCanvasObject(shape);

                shape.setTextDocument(doc);
                shape.setVerticalAlignment(Alignment.VerticalAlignment.Middle);
                return null;
            }
        });
    }

    public boolean updateDrag(XDropContext dropContext) {
        Transferable t = dropContext.getTransferable();

        // One of the two flavors is enough, but the canvas must also be able to lay out; otherwise
        // the drag is refused.
        if ( target.getCanvas().canLayout() &&
             (t.isDataFlavorSupported(DataFlavor.getTextPlainUnicodeFlavor()) ||
              dropContext.getTransferable().isDataFlavorSupported(DataFlavor.imageFlavor)) ) {
            dropContext.setDropAction(DropAction.Copy);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The handler keeps no per-drag state, so leaving the component needs no cleanup.
     */
    public void dragExit(XDropContext dropContext) {
    }

    /**
     * Accepts a flavor that DataFlavor.match finds equal to either the plain Unicode text flavor
     * or the image flavor.
     */
    public boolean supportsFlavor(DataFlavor flavor) {
        if (DataFlavor.getTextPlainUnicodeFlavor().match(flavor) ||
            DataFlavor.imageFlavor.match(flavor)) {
            return true;
        } else {
            return false;
        }
    }

    private SubxStyledDocument createDocument(Transferable transferable) {
        Reader reader = null;
        try {
            // Copied into an ArrayList because the list from Arrays.asList cannot remove entries
            // through its iterator.
            List<DataFlavor> flavors = new ArrayList<DataFlavor>(Arrays.asList(transferable.getTransferDataFlavors()));

            // Remove text/html from the list
            Iterator<DataFlavor> it = flavors.iterator();
            while (it.hasNext()) {
                DataFlavor flav = it.next();
                if (flav.getMimeType().contains("text/html")) {
                    it.remove();
                }
            }

            // Returns null when no remaining flavor is text, which leaves reader null for the
            // fallback below.
            DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(flavors.toArray(new DataFlavor[flavors.size()]));
            DataFlavor plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
            String type = PLAIN;
            if (bestTextFlavor != null) {
                // If getReaderForText throws, the type assignments after it never run. type stays
                // PLAIN and reader stays null, so the plain Unicode flavor below is read as plain
                // text.
                try {
                    reader = bestTextFlavor.getReaderForText(transferable);
                    if (bestTextFlavor.getMimeType().contains("text/html")) {
                        type = HTML;
                    } else if (bestTextFlavor.getMimeType().contains("text/rtf")) {
                        type = RTF;
                    }
                } catch (Exception e) {
                    // ignore any exception for these flavors, but fall back to default...
                }
            }
            // Covers both cases: no best flavor was found, or its reader could not be obtained.
            if (reader == null && plainTextFlavor != null) {
                reader = plainTextFlavor.getReaderForText(transferable);
            }

            if (reader != null) {
                if (type == HTML) {
                    // parse the HTML ourselves
                    HTMLEditorKit kit = new HTMLEditorKit();
                    HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
                    HTMLEditorKit.Parser parser = new ParserDelegator();
                    HTMLEditorKit.ParserCallback callback = doc.getReader(0);
                    // The true argument makes the parser ignore charset declarations in the
                    // markup; the callback from getReader(0) writes into the empty document from
                    // its start.
                    parser.parse(reader, callback, true);

                    // convert to SubxStyledDocument
                    SubxStyledDocument sdoc = new SubxStyledDocument();
                    sdoc.copyFrom(doc);
                    return sdoc;
                } else if (type == RTF) {
                    // parse the RTF ourselves
                    RTFEditorKit kit = new RTFEditorKit();
                    StyledDocument doc = (StyledDocument) kit.createDefaultDocument();
                    // Reads the RTF into the freshly created, empty document at offset 0.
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
                    // The separator starts empty and becomes a newline after the first line.
                    // Example: "x\ny\n" gives "x\ny", with no leading or trailing newline.
                    String sep = "";
                    // readLine strips line terminators, so the lines are joined with a newline
                    // between them.
                    while ((line = br.readLine()) != null) {
                        buf.append(sep).append(line);
                        sep = "\n";
                    }
                    br.close();
                    // process plain text
                    String text = buf.toString();
                    SubxStyledDocument document = new SubxStyledDocument();
                    // Inserted with an empty attribute set, so the document's default styling
                    // applies.
                    document.insertString(0, text, new SimpleAttributeSet());
                    return document;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // After this report the method returns null, and acceptDrop then falls back to the
            // image path.
            SoftException.raise("com.dornelix.canvas.ui.internal.TextOrImageDropTarget",
                                "While reading dropped text flavor:", e);
        } finally {
            // Runs on every path, including the early returns, so an opened reader is always
            // closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more to do with a reader that cannot be closed
                }
            }
        }
        return null;
    }

    /**
     * Width is half the font size per character, capped at 300; height is computed for that width;
     * both get 8 added. Example: 10 characters at size 14 give width 70, so the box is 78 wide.
     * 200 characters at size 10 give 1000, which is capped to 300, so the box is 308 wide.
     */
    public Dimension getDefaultSize(SubxStyledDocument doc) {
        try {
            String text = doc.getText(0, doc.getLength());
            // Only the first character's font drives the width estimate.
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
