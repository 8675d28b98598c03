/*
 * Shared base for grid cell painters that show and edit how a data item is summarized. Subclasses
 * call getDataItem to find the item behind a cell and canSummarize to check the matrix. They call
 * setCurrent before measuring, painting or editing, because one SummarizerLabel per renderer is
 * reused for every cell and reads the shared current field. The label's dropdown lists the
 * summarizer factories the item's field offers. Choosing one may open a setup dialog, and the
 * resulting field is applied to the item asynchronously through the edit context. buildToolTip
 * appends an HTML block describing the field's source, table, label and summarizer.
 */
package com.sytalin.aggregation.ui.internal.renderers;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.aggregation.ui.internal.qualifier.DropdownLabel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

/**
 * Provides the base class for data item renderers.
 * 
 */
public abstract class AbstractDataItemRenderer<C extends QNodeContext> implements ICellPainter<C> {
    public static final int cDefaultHeight = 16;
    /**
     * Taken from a fresh JTextField once, when the class loads, so it reflects the look and feel
     * installed at that moment; the summarization renderer uses it for its no-summary text.
     */
    public static final Font cDefaultFont = new JTextField().getFont();
    public static final Color cDefaultColor = Color.gray;

    /**
     * Item the shared label is bound to. Every setCurrent call overwrites it, so it always holds
     * whichever cell was last measured, painted or edited, and the dropdown source reads it
     * lazily.
     */
    QDataItem current;
    /**
     * One label per renderer instance, reused both to paint every cell and as the editor component
     * returned to the grid.
     */
    SummarizerLabel label = new SummarizerLabel();

    public void paintBackground(Graphics graphics, Rectangle rect, C cellContext, QRenderContext<C> context) {
        context.paintBackground(graphics, rect, cellContext);
    }

    public void paintContents(Graphics graphics, Rectangle rect, C cellContext, QRenderContext<C> context) {
        // default rendering, title and no buttons
        context.paintContents(graphics, rect, cellContext);
    }

    /**
     * Returns an item only when the licensing check passes, the cell's descriptor is exactly
     * "Summarization Method" and the cell has a target node. Every other cell yields null, which
     * callers treat as a signal to fall back to default sizing and painting.
     */
    protected QDataItem getDataItem(QItemDescriptorContext cellContext) {
        // if licensed and the row, then set up the group
        if (AggregatorLicensee.isLicensed() && "Summarization Method".equals(cellContext.getDescriptor())
                && (cellContext.getTargetNode()!=null)) {
            return cellContext.getTargetNode().getInterface(QDataItem.class);
        }

        return null;
    }

    /**
     * Returns false as soon as any quantized category is built on a row field, and true otherwise,
     * including when there are no quantized categories at all. The cast requires the cell's matrix
     * to be a QInternalMatrix.
     */
    protected boolean canSummarize(QNodeContext cellContext) {
        QInternalMatrix matrix = (QInternalMatrix)cellContext.getMatrix();
        QAggregationMatrix aggMatrix = matrix.getInterface(QAggregationMatrix.class);

        for (QQuantizedCategory qc : aggMatrix.getQuantizedCategories()) {
            if (qc.getQuantizedField().getField() instanceof IAggregationRowField) {
                return false;
            }
        }

        return true;
    }

    /**
     * Appends nothing when unlicensed or when the summarized field has no underlying field.
     * Otherwise it appends one HTML DIV: the source label (or an unknown-source message), the
     * table only if present, then the field label and the summarizer's label for that field.
     * Labels go through Messages, so a missing key shows as !key!.
     */
    protected void buildToolTip(StringBuilder text, QDataItem item) {
        if (AggregatorLicensee.isLicensed()) {
            IAggregationField field = item.getField().getField();
            if (field!=null) {
                text.append("<DIV><font face=\"San Serif\" size=\"-1\"><b>");
                text.append(Messages.getString("DataItemRenderer_DataSourceLabel"));
                text.append("</b> ");
                if (field.getSource()!=null) {
                    text.append(field.getSource().getLabel());
                } else {
                    text.append(Messages.getString("DataItemRenderer_UnknownSource"));
                }
                if (field.getTable()!=null) {
                    text.append("<BR><b>");
                    text.append(Messages.getString("DataItemRenderer_TableLabel"));
                    text.append("</b>");
                    text.append(field.getTable().getLabel());
                }
                text.append("<BR><b>");
                text.append(Messages.getString("DataItemRenderer_FieldLabel"));
                text.append("</b>");
                text.append(field.getLabel());
                text.append("<BR><b>");
                text.append(Messages.getString("DataItemRenderer_SummarizationLabel"));
                text.append("</b>");
                text.append(item.getField().getSummarizer().getLabel(field));
                text.append("</DIV>");
            }
        }
    }

    /**
     * Must run before the label is measured, painted or handed out as an editor. It rebinds
     * current, refreshes the label text from the dropdown source, and disables the label when the
     * item cannot have its field set. item must not be null, because canSetField is called on it.
     */
    protected void setCurrent(QDataItem item) {
        current = item;
        label.updateValue();
        label.setEnabled(current.canSetField());
    }

    /**
     * Dropdown over summarizer factories that also acts as the cell editor; its source reads the
     * enclosing renderer's current item each time it is asked.
     */
    class SummarizerLabel extends DropdownLabel<ISummarizer.Factory<?>> implements IEditor {
        /**
         * Supplied by setup. It is null until the label is first used as an editor, and until then
         * stopEditing and cancelEditing do nothing.
         */
        QEditContext context;

        SummarizerLabel() {
            setForeground(Color.gray);

            setSource(new DropdownLabel.DropdownSource<ISummarizer.Factory<?>>() {
                // Finds the selected entry by asking each available factory whether it created the
                // item's present summarizer; the first match wins, and null means there is no
                // current item or no factory claims it.
                public ISummarizer.Factory<?> getValue() {
                    if (current!=null) {
                        ISummarizer summarizer = current.getField().getSummarizer();
                        for (ISummarizer.Factory<?> factory : getValues()) {
                            if (factory.created(summarizer)) {
                                return factory;
                            }
                        }
                    }

                    return null;
                }

                // Returns an empty list when there is no current item or the summarized field has
                // no underlying field, so the dropdown then offers no choices.
                public List<ISummarizer.Factory<?>> getValues() {
                    if ((current!=null) && (current.getField().getField()!=null)) {
                        return current.getField().getField().getAvailableSummarizers();
                    } else {
                        return Collections.<ISummarizer.Factory<?>>emptyList();
                    }
                }

                // Acts when a different factory is picked, or when the same one is picked but its
                // summarizer still needs setup; reselecting a configured summarizer only ends the
                // edit. Keeping the same factory reuses the existing summarizer so its settings
                // carry into the dialog, while a new factory creates a fresh one.
                public void setValue(ISummarizer.Factory<?> value) {
                    if (current!=null) {
                        if ((value!=getValue()) || IAggregatorSetupPanel.Utilities.needsSetup(current.getField().getSummarizer())) {
                            ISummarizer summarizer;
                            if (value==getValue()) {
                                summarizer = current.getField().getSummarizer();
                            } else {
                                summarizer = (ISummarizer)value.create();
                            }

                            // Read before the modal setup dialog, whose repaints move current to other cells.
                            final QDataItem item = current;
                            // A null result leaves the item unchanged and skips the async update.
                            final SummarizedField sf = IAggregatorSetupPanel.Utilities.setupSummarizer(context.getComponent(),
                                    current.getField().getField(), summarizer,
                                    false);

                            if (sf!=null) {
                                // run the op asynchronously
                                AsyncUtilities.run(context.getComponent(), Messages.getString("AbstractDataItemRenderer_OpName"), new AbstractVoidAsyncTask() {
                                    @Override
                                    protected void execute() throws Exception {
                                        // Runs inside the task started by AsyncUtilities.run. The
                                        // edit context performs the change as a named operation on
                                        // the captured item, not on current.
                                        context.performOperation(Messages.getString("AbstractDataItemRenderer_OpName"), new VoidOperation() {
                                            @Override
                                            public void execute() {
                                                item.setField(sf);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }

                    // Reached on every path through setValue, so choosing an entry ends the edit
                    // whether or not anything changed.
                    stopEditing();
                }
            });

            // Shows each factory's own label, and null text when there is no factory.
            setLabelConverter(new Converter<ISummarizer.Factory<?>, String>() {
                public String convert(ISummarizer.Factory<?> value) {
                    if (value!=null) {
                        return value.getLabel();
                    } else {
                        return null;
                    }
                }
            });
        }

        /**
         * Must be called before the label is returned as an editor, so that setValue and the
         * end-edit calls reach that cell's context.
         */
        public void setup(QEditContext context) {
            this.context = context;
        }

        /**
         * Reports the end of editing as cancelled (true), while stopEditing passes false.
         */
        public void cancelEditing() {
            if (context!=null) {
                context.didEndEdit(true);
            }
        }

        public void stopEditing() {
            if (context!=null) {
                context.didEndEdit(false);
            }
        }

        /**
         * Extends the base cancellation by also ending the edit as cancelled.
         */
        protected void cancelled() {
            super.cancelled();
            cancelEditing();
        }
    }
}
