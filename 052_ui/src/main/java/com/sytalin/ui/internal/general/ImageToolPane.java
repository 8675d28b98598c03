/*
 * Tool pane that hosts a scrollable ImagePane for the frame's document and highlights the image
 * that matches the current selection. setup must run first: it stores the frame and document,
 * registers the selection listener and builds the pane in init. On each context change a cell
 * range takes precedence over an object with a background image. When the first cell's text is a
 * single image or anchor, the source of its image is passed to ImagePane.update; otherwise a null
 * source clears the source highlight.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.utilities.SytalinHtmlHandler;
import com.sytalin.engine.api.QCell;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class ImageToolPane extends AbstractToolPane implements IListener {
    QModelDocumentFrame modelFrame;
    QInternalModelDocument modelDoc;
    ImagePane imagePane;

    public ImageToolPane() {
        setName("image-toolpane"); //$NON-NLS-1$
    }

    @Override
    public void setup(QModelDocumentFrame modelFrame) {
        this.modelFrame = modelFrame;
        this.modelFrame.addListener(selectionListener);
        modelDoc = (QInternalModelDocument) modelFrame.getModelDocument();
        init();
    }

    public void init() {
        setLayout(new MigLayout("insets 0")); //$NON-NLS-1$

        imagePane = new ImagePane(modelFrame);
        JScrollPane scrollPane = new JScrollPane(imagePane);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is turned off because ImagePane tracks the viewport width and wraps
        // into rows.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, "grow,push"); //$NON-NLS-1$

    }

    /**
     * Registered in setup; a context offering neither interface leaves the highlight as it is.
     */
    private IListener selectionListener = new IActionContext.Listener() {
        public void contextChanged(IActionContext newContext) {
            QFullProjectionCellRange cellSelection = newContext.getInterface(QFullProjectionCellRange.class);
            IHasBackgroundImage imageSelection = newContext.getInterface(IHasBackgroundImage.class);
            if (cellSelection != null) {
                update(cellSelection);
            } else if (imageSelection != null) {
                update(imageSelection);
            }
        }
    };

    protected void update(QFullProjectionCellRange cellRange) {
        SubxIterator<? extends QCell> cellIter = cellRange.getCellIterator();
        // Only the first cell of the range counts; an empty range changes nothing.
        if (cellIter.hasNext()) {
            QCell cell = cellIter.next();
            String str = cell.getValue().getStringValue();
            if (str == null || !SytalinHtmlHandler.isSingleImageOrAnchor(str)) {
                updateSelection(null);
            } else {
                HtmlHandler htmlCont = new HtmlHandler(str);
                SubxImage image = htmlCont.getImage(modelDoc);
                updateSelection(image);
            }
        }
    }

    public void update(IHasBackgroundImage image) {
        // When getBackgroundImage throws MultipleValueException the exception is dropped and no
        // update happens.
        try {
            updateSelection(image.getBackgroundImage());
        } catch (MultipleValueException e) {
        }

    }
    
    private void updateSelection(SubxImage image) {
        // A null image becomes a null source, which matches no thumbnail by source.
        imagePane.update(image!=null?image.getSource():null);
    }
}
