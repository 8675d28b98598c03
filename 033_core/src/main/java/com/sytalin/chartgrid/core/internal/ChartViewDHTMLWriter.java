/*
 * Writes chart grid views for a DHTML export: a script call that describes each view, and one PNG
 * image per page-axis slice. Each document view is cloned once and cached, with its row and column
 * categories moved to the filter axis and all nodes expanded, so export never changes the user's
 * view. writeView and writeImages share that cached clone, and writeImages drops it when done, so
 * a later call builds a fresh clone. Images are rendered on the Swing event thread and streamed
 * through the context under the charts directory.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.dhtml.AbstractViewDHTMLWriter;
import com.sytalin.core.iapi.dhtml.DHTMLContext;
import com.sytalin.core.iapi.dhtml.DHTMLWriterRegistry;
import com.sytalin.core.iapi.general.ImageRenderer;
import com.sytalin.core.iapi.general.ImageRendererSource;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class ChartViewDHTMLWriter extends AbstractViewDHTMLWriter
{
    private static final String sChartDirectoryName = "charts";
    /**
     * Pixel size of every exported chart image.
     */
    private static final Dimension sDefaultSize = new Dimension(600, 400);
    /**
     * Export clones keyed by the original document view, kept until writeImages finishes for that
     * view.
     */
    private Map<QDocumentView, QInternalChartGridView> clonedViews = CollectionUtilities.createHashMap();

    @Override
    public void writeImages(DHTMLContext context, QDocumentView documentView, int viewIndex) throws IOException
    {
        final QChartGridView view = getView(documentView);
        super.writeImages(context, view, viewIndex);

        // Without a renderer no images are written and the cached clone is dropped.
        ImageRendererSource source = DHTMLWriterRegistry.instance().getImageRenderererSource("chart");
        ImageRenderer renderer = source != null ? source.getViewImageRenderer(view) : null;
        if (renderer != null)
        {
            try
            {
                // For example, view index 3 gives the directory "charts/3/".
                final String imageDirectory = (sChartDirectoryName + "/" + String.valueOf(viewIndex) + "/");
                // One image buffer is reused for every slice; each render overwrites it before it
                // is written out.
                final BufferedImage image = new BufferedImage(sDefaultSize.width, sDefaultSize.height, BufferedImage.TYPE_INT_RGB);
                final StringBuffer buffer = new StringBuffer();
                final QProjectionPageAxis axis = view.getChartGrid().getProjection().getPageAxis();
                for (int ct = 0, end = axis.getCategorySlicer().getSliceCount(); ct < end; ct++)
                {
                    final int index = ct;

                    // Selects the slice's items on the page axis, builds the file name and
                    // renders; for example items with indices 2 and 5 give "charts/3/2__5.png".
                    Runnable runner = new Runnable()
                    {
                        public void run()
                        {
                            List<? extends QItem> pageItems = axis.getCategorySlicer().getSlice(index);
                            axis.getCategorySlicer().setSelectedItems(pageItems);

                            buffer.setLength(0);
                            buffer.append(imageDirectory);
                            boolean first = true;
                            for (QItem item : pageItems)
                            {
                                if (first)
                                    first = false;
                                else
                                    buffer.append("__");
                                buffer.append(item.getItemIndex());
                            }
                            buffer.append(".png");

                            renderer.render(image, new Rectangle(0, 0, sDefaultSize.width, sDefaultSize.height));
                        }
                    };

                    buffer.setLength(0);
                    buffer.append(imageDirectory);
                    // Rendering must run on the event thread; invokeAndWait cannot be called from
                    // that thread, so there the runner is called directly.
                    if (SwingUtilities.isEventDispatchThread())
                    {
                        runner.run();
                    }
                    else
                    {
                        try
                        {
                            SwingUtilities.invokeAndWait(runner);
                        }
                        catch (Exception e)
                        {
                            // Checked exceptions from invokeAndWait are wrapped so they escape as
                            // unchecked.
                            throw new RuntimeException(e);
                        }
                    }

                    OutputStream stream = context.getOutputStream(buffer.toString(), "image/png");
                    try
                    {
                        ImageIO.write(image, "png", stream);
                    }
                    finally
                    {
                        // The stream is closed even when encoding fails.
                        stream.close();
                    }
                }
            }
            finally
            {
                // Disposes the renderer and drops the clone even when a slice fails.
                renderer.dispose();
                clonedViews.remove(documentView);
            }
        }
        else
        {
            clonedViews.remove(documentView);
        }
    }

    private QInternalChartGridView getView(QDocumentView documentView)
    {
        QInternalChartGridView view = clonedViews.get(documentView);
        if (view == null)
        {
            // Works on a clone so moving categories leaves the user's view untouched.
            view = (QInternalChartGridView) ((QInternalDocumentView) documentView).clone();
            QChartGrid grid = view.getChartGrid();
            // Iterates over a copy because moveCategory changes the axis's category list.
            for (QCategory category : new ArrayList<QCategory>(grid.getRowAxis().getCategories()))
            {
                grid.getProjection().moveCategory(category, grid.getFilterAxis());
            }
            for (QCategory category : new ArrayList<QCategory>(grid.getColumnAxis().getCategories()))
            {
                grid.getProjection().moveCategory(category, grid.getFilterAxis());
            }
            grid.getProjection().expandAllNodes();
            clonedViews.put(documentView, view);

            return view;
        }
        else
        {
            return view;
        }
    }

    @Override
    public void writeView(DHTMLContext context, PrintWriter writer, QDocumentView documentView) throws IOException
    {
        QInternalChartGridView view = getView(documentView);
        super.writeView(context, writer, view);
        // Data is written before the view call that refers to it.
        ensureData(writer, view, view.getChartGrid().getMatrix());

        // Emits a call of the form cv("name",categories,pageDefaults); with the name
        // quote-escaped.
        writer.write("cv(\"");
        writeQuoteEscapedString(writer, view.getFullName());
        writer.write("\",");
        writeCategories(writer, view.getChartGrid().getFilterAxis().getCategories(), context.getCategoryNames());
        writer.write(",");
        writePageAxisDefaults(writer, view.getChartGrid().getProjection());

        writer.write(");");
    }
}
