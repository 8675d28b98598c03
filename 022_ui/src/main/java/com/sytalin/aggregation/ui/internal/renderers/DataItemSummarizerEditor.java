/*
 * Cell editor for the summarization cell. For a cell that maps to a data item, it binds the shared
 * summarizer label to the item and edit context and returns it as the editor; otherwise it
 * declines.
 */
package com.sytalin.aggregation.ui.internal.renderers;

import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.dornelix.general.ui.api.IEditor;

import java.awt.event.InputEvent;

/**
 * Edits the summarizer of a DataItem.
 * 
 */
public class DataItemSummarizerEditor extends DataItemSummarizerRenderer implements ICellEditor<QItemDescriptorContext> {
    /**
     * Three outcomes: an editable item returns the label; an item whose matrix quantizes a row
     * field consumes the triggering event and returns null; any other cell returns null without
     * consuming.
     */
    public IEditor getEditorComponent(InputEvent event, QItemDescriptorContext cellContext, QEditContext context) {
        QDataItem item = getDataItem(cellContext);

        if (item!=null) {
            if (canSummarize(cellContext)) {
                setCurrent(item);
                label.setup(context);
                return label;
            } else {
                // do nothing, consume the event
                event.consume();
                return null;
            }
        }

        return null;
    }

    public ICellPainter<QItemDescriptorContext> copy() {
        return new DataItemSummarizerEditor();
    }
}
