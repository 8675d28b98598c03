/*
 * Exposes a model document to scripts: typed named lists of its views, selection strings that name
 * views or reach into one, saving, exporting, recalculation and data-link refresh. Every typed
 * list comes from convertViews, which converts the document's views with a per-type converter and
 * attaches an optional creator. The export methods return fluent builders that collect options,
 * turn view names into views with getViews(List), and write through exportToFile. That method
 * checks write permission for the caller and then writes inside doPrivileged.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.export.QDelimitedTextExporter;
import com.sytalin.core.api.export.QExcelExporter;
import com.sytalin.core.api.export.QFileExporter;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.datalink.core.iapi.DataLinkManager;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.Chart;
import com.sytalin.scripting.core.sapi.DelimitedTextExporter;
import com.sytalin.scripting.core.sapi.ExcelExporter;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.MatrixView;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.Named;
import com.sytalin.scripting.core.sapi.Presentation;
import com.sytalin.scripting.core.sapi.SNamedCreateList;
import com.sytalin.scripting.core.sapi.SNamedList;
import com.sytalin.scripting.core.sapi.View;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.context.XInternalThreadContext;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ModelImpl implements Model
{
    private final QInternalModelDocument doc;

    /**
     * Supplies a returned list's create behaviour; getCharts, getMatrixViews and getViews pass
     * null for it.
     */
    private interface Creator<T>
    {
        T create(Object content);
    }

    public ModelImpl(QModelDocument doc)
    {
        this.doc = (QInternalModelDocument)doc;
    }

    public QInternalModelDocument getDocument()
    {
        return doc;
    }

    private <V, V2 extends Named> SNamedCreateList<V2> convertViews(final Class<V> clazz,
                                                                    final Converter<V, V2> converter,
                                                                    final Creator<V2> creator)
    {
        // Views of the document converted with the given converter; views not of the
        // requested type become null entries.
        final List<V2> list =
            Collections.unmodifiableList(
                CollectionUtilities.convertToList(
                    doc.getViews(),
                    new Converter<QDocumentView, V2>()
                {
                    public V2 convert(QDocumentView value)
                    {
                        // The test uses the runtime class, so subtypes count: a
                        // QModelingMatrixView passes for QMatrixView, which is why getMatrixViews
                        // drops it itself.
                        if (clazz.isAssignableFrom(value.getClass()))
                            return converter.convert(clazz.cast(value));
                        else
                            return null;
                    }
                } ));

        return new AbstractSNamedCreateList<V2>()
        {
            @Override
            public V2 get(int index)
            {
                // Positions follow the document's view list, so get can return null where a view
                // of another type sits.
                return list.get(index);
            }

            @Override
            public int size()
            {
                return list.size();
            }

            @Override
            public V2 create(Object content)
            {
                // For lists built with a null creator, this throws NullPointerException.
                return creator.create(content);
            }
        };
    }

    public SNamedCreateList<Presentation> getPresentations()
    {
        return convertViews(QPresentationView.class, new Converter<QPresentationView, Presentation>()
            {
                public Presentation convert(QPresentationView value)
                {
                    return new PresentationImpl(value);
                }
            },
            new Creator<Presentation>()
            {
                public Presentation create(Object content)
                {
                    // A null content throws NullPointerException at setName, unlike matrix
                    // creation, which skips naming when content is null.
                    QPresentationView pv = (QPresentationView)QPresentationView.cFactory.create();
                    pv.setName(content.toString());
                    doc.addDocumentView(pv);
                    return new PresentationImpl(pv);
                }
            });
    }

    public SNamedCreateList<Matrix> getMatrices()
    {
        return convertViews(QModelingMatrixView.class, new Converter<QModelingMatrixView, Matrix>()
            {
                public Matrix convert(QModelingMatrixView value)
                {
                    return new MatrixImpl(value);
                }
            },
            new Creator<Matrix>()
            {
                public Matrix create(Object content)
                {
                    // The matrix is created in the model rather than as a view, and the document
                    // then supplies the modeling matrix view for it.
                    QMatrix matrix = doc.getModel().createMatrix();
                    if(content != null)
                        matrix.setName(content.toString());
                    QModelingMatrixView mmv = doc.getModelingMatrixViewFor(matrix);
                    return new MatrixImpl(mmv);
                }
            });
    }

    public SNamedList<Chart> getCharts()
    {
        return convertViews(QChartGridView.class, new Converter<QChartGridView, Chart>()
            {
                public Chart convert(QChartGridView value)
                {
                    return new ChartImpl(value);
                }
            }, null);
    }

    public SNamedList<MatrixView> getMatrixViews()
    {
        return convertViews(QMatrixView.class, new Converter<QMatrixView, MatrixView>()
        {
            public MatrixView convert(QMatrixView value)
            {
                // Modeling matrix views come back as null here because getMatrices exposes them;
                // only plain matrix views are wrapped.
                if (value instanceof QModelingMatrixView)
                    return null;
                else
                    return new MatrixViewImpl(value);
            }
        }, null);
    }

    public SNamedList<View> getViews()
    {
        return convertViews(QDocumentView.class, new Converter<QDocumentView, View>()
        {
            public View convert(QDocumentView value)
            {
                // ViewWrapperRegistry chooses the wrapper for each view, and the null creator
                // means this list cannot create views.
                return ViewWrapperRegistry.wrap(value);
            }
        }, null);
    }

    public boolean canUpdateAllDataLinks()
    {
        return DataLinkManager.instance().canUpdateAll(doc);
    }

    public void updateAllDataLinks()
    {
        // doPrivileged limits permission checks to this code rather than the script calling it;
        // the auth context comes from the current thread, and unlike MatrixImpl.updateDataLink
        // there is no check whether an update is possible.
        AccessController.doPrivileged(new PrivilegedAction<Void>()
        {
            public Void run()
            {
                DataLinkManager.instance().doUpdateAll(doc,
                    XInternalThreadContext.cInstance.getContextObject(IAuthInfoContext.class));
                return null;
            }
        });
    }

    @Override
    public void save()
    {
        doc.save();
    }

    @Override
    public void saveAs(String filename)
    {
        // A name ending in the native, XML or template extension is kept as is; any other name
        // gets the native extension appended.
        if (!filename.endsWith(QModelDocumentApplication.cFactory.getInstance().getNativeFileExtension()) &&
            !filename.endsWith(QModelDocumentApplication.cFactory.getInstance().getXMLFileExtension()) &&
            !filename.endsWith(QModelDocumentApplication.cFactory.getInstance().getTemplateFileExtension()))
            filename += QModelDocumentApplication.cFactory.getInstance().getNativeFileExtension();


        File file = new File(filename);
        // A relative name is placed beside the document's current file. An unsaved document uses a
        // Documents folder in the user's home directory instead, or the home directory itself when
        // that folder does not exist.
        if (!file.isAbsolute())
        {
            if (doc.getFile() != null)
                file = new File(doc.getFile().getParent(), filename);
            else
            {
                File dir = new File(AccessController.doPrivileged(Priv.getSystemProperty("user.home")), "Documents"); //$NON-NLS-1$ //$NON-NLS-2$
                if (!AccessController.doPrivileged(new FileExists(dir)))
                    dir = dir.getParentFile();
                file = new File(dir, filename);
            }
        }

        final File theFile = file;
        // doc.saveToFile runs outside any open transaction through TransactionManager.
        TransactionManager.instance().performOutsideTransaction(new VoidOperation() {
            public void execute()
            {
                doc.saveToFile(theFile);
            }});
    }

    @Override
    public void close()
    {
        doc.closeDocument();
    }

    public Object getSelection(String selectionString)
        throws InvalidSelectionException
    {
        // A null string goes straight to the final exception. Without an unquoted "::" the string
        // is a comma-separated list of view names. With one, the text before it names a single
        // view and the rest is that view's own selection: "Sales::formula::2" passes "formula::2"
        // to the Sales view's getSelection.
        if (selectionString != null)
        {
            int index = NameQuoter.unquotedIndexOf(selectionString, "::"); //$NON-NLS-1$
            if (index < 0)
            {
                List<View> viewList = CollectionUtilities.createArrayList();

                int commaIndex = 0;
                // Each pass takes the text up to the next unquoted comma, trims and dequotes it,
                // looks the view up, then drops that text and its comma. With no comma left,
                // commaIndex is -1, so the whole remainder is used and the loop ends after that
                // pass; "A, B" yields views A and B.
                while (commaIndex != -1)
                {
                    commaIndex = NameQuoter.unquotedIndexOf(selectionString, ","); //$NON-NLS-1$
                    String viewName;
                    if (commaIndex == -1) {
                        viewName = NameQuoter.dequote(selectionString.trim());
                    } else{
                        viewName = NameQuoter.dequote(selectionString.substring(0, commaIndex).trim());
                    }

                    QDocumentView qview = doc.getViewNamed(viewName);
                    if (qview == null)
                        throw new InvalidSelectionException(Printf.format(Messages.getString("ModelImpl_InvalidMultipleViewSelection"), viewName)); //$NON-NLS-1$
                            
                    viewList.add(ViewWrapperRegistry.wrap(qview));
                    selectionString = selectionString.substring(commaIndex + 1);
                }

                // One name returns that view itself; two or more return a ViewSelectionImpl.
                if(viewList.size()>1)
                    return new ViewSelectionImpl(viewList);
                else
                    return viewList.get(0);
                
            }

            String viewName = NameQuoter.dequote(selectionString.substring(0, index));
            String rest = selectionString.substring(index + 2);

            QDocumentView qview = doc.getViewNamed(viewName);
            // A view that is missing or has no wrapper falls through to the generic
            // invalid-selection error.
            if (qview != null)
            {
                View view = ViewWrapperRegistry.wrap(qview);
                if(view != null)
                {
                    return view.getSelection(rest);
                }
            }
        }
        throw new InvalidSelectionException(Printf.format(Messages.getString("ModelImpl_InvalidSelectionError"), selectionString)); //$NON-NLS-1$
    }

    public void ensureCalculated()
    {
        QInternalModel model = doc.getModel();
        // Works only while a calculation is running or pending. With auto-calculation on it waits
        // for that calculation to finish; otherwise it recalculates synchronously on this thread.
        if (model.isCalculating() || model.getNeedsCalculation())
        {
            ThreadProgressManager.getCurrent().update(Messages.getString("ModelImpl_Calculating")); //$NON-NLS-1$
            if (model.isAutoCalculationOn())
                model.waitForCalculationToComplete();
            else
                model.synchronousRecalcNow();
        }
    }

    public boolean isAutoCalculate()
    {
        return doc.getModel().isAutoCalculationOn();
    }

    public void setAutoCalculate(boolean value)
    {
        doc.getModel().setAutoCalculate(value);
    }

    private List<QDocumentView> getViews(List<String> viewNames)
    {
        // If no viewNames specified, return all views
        List<QDocumentView> views;
        // Null or empty names select every document view; unknown names are skipped silently, so a
        // list holding only unknown names gives an empty view list rather than an error.
        if (viewNames == null || viewNames.size() <= 0)
        {
            views = doc.getViews();
        }
        else
        {
            views = CollectionUtilities.createArrayList();
            for (String name : viewNames)
            {
                QDocumentView view = doc.getViewNamed(name);
                if (view != null)
                    views.add(view);
            }
        }
        return views;
    }


    public ExcelExporter exportExcel()
    {
        return new ExcelExporter()
        {
            List<String> viewNames;
            // Both options start off. mastersOnly also turns on calculations, so a later
            // withCalculations changes nothing, and neither option can be turned back off.
            boolean calculations = false;
            boolean mastersOnly = false;

            public ExcelExporter onlyViews(String... names)
            {
                // Replaces any earlier list; calling it with no names gives an empty list, which
                // getViews treats as all views.
                viewNames = Arrays.asList(names);
                return this;
            }

            public ExcelExporter withCalculations()
            {
                calculations = true;
                return this;
            }

            public ExcelExporter mastersOnly()
            {
                calculations = true;
                mastersOnly = true;
                return this;
            }

            public void export(String filename)
            {
                // Each export builds a new exporter from the current options, so one builder can
                // export again with the same settings; Excel is never opened afterwards and
                // conditional formatting is turned off.
                QExcelExporter exporter = QExcelExporter.cFactory.create();
                exporter.setExportMastersOnly(mastersOnly);
                exporter.setIncludeFormulas(calculations);
                exporter.setOpenExcelAfterExport(false);
                exporter.setCanUseConditionalFormat(false);
                List<QDocumentView> views = getViews(viewNames);
                exportToFile(exporter, views, filename);
            }
        };
    }

    public DelimitedTextExporter exportDelimitedText()
    {
        return new DelimitedTextExporter()
        {
            List<String> viewNames;
            // Defaults are the cASCII charset, a comma delimiter and no row or column headers.
            Charset encoding = ExportProperties.CSVExportProperties.cASCII;
            char delimiter = ',';
            boolean rowHeaders = false;
            boolean columnHeaders = false;

            public DelimitedTextExporter onlyViews(String... names)
            {
                viewNames = Arrays.asList(names);
                return this;
            }

            public DelimitedTextExporter useEncoding(Charset encoding)
            {
                this.encoding = encoding;
                return this;
            }

            public DelimitedTextExporter useDelimiter(String delimiterString)
            {
               // The string must be exactly one char: ";" passes, while ";;" or "" throw
               // IllegalArgumentException.
               if (delimiterString.length() != 1)
                   throw new IllegalArgumentException(Messages.getString("ModelImpl_DelimiterMustBeSingleCharacter")); //$NON-NLS-1$
                char delimiterChar = delimiterString.charAt(0);
                return useDelimiter(delimiterChar);
            }

            public DelimitedTextExporter useDelimiter(char delimiter)
            {
                this.delimiter = delimiter;
                return this;
            }

            public DelimitedTextExporter includeColumnHeaders()
            {
                columnHeaders = true;
                return this;
            }

            public DelimitedTextExporter includeRowHeaders()
            {
                rowHeaders = true;
                return this;
            }

            public void export(String fileName)
            {
                // The created exporter is cast to CSVExportProperties so these options can be set,
                // and every export is written at full precision.
                ExportProperties.CSVExportProperties exporter = (ExportProperties.CSVExportProperties)
                        QDelimitedTextExporter.cFactory.create();
                exporter.setCharset(encoding);
                exporter.setDelimiter(delimiter);
                exporter.setIncludeRowHeaders(rowHeaders);
                exporter.setIncludeColumnHeaders(columnHeaders);
                exporter.setFullPrecision(true);
                List<QDocumentView> views = getViews(viewNames);
                exportToFile(exporter, views, fileName);
            }
        };
    }

    private void exportToFile(final QFileExporter exporter, final List<QDocumentView> views, final String fileName)
    {
        // A path with a folder is written only where the calling code may write itself
        SecurityManager sm = System.getSecurityManager();
        File target = new File(fileName);
        File targetParent = target.getParentFile();
        // With no security manager nothing is checked, and a bare name has no parent, so it skips
        // the checks. Otherwise both the file and its folder are checked: "out/a.csv" checks
        // "out/a.csv" and "out".
        if (sm != null && targetParent != null)
        {
            sm.checkWrite(target.getPath());
            sm.checkWrite(targetParent.getPath());
        }

        AccessController.doPrivileged(new PrivilegedAction<Void>()
        {
            public Void run()
            {
                try
                {
                    // Make sure the parent directories exist
                    File file = new File(fileName);
                    File parent = file.getParentFile();
                    // A bare name such as "a.csv" has no parent and is written into
                    // FileUtils.getDocumentsFolder() rather than resolved against the working
                    // directory.
                    if (parent != null)
                        parent.mkdirs();
                    else
                        file = new File(FileUtils.getDocumentsFolder(), file.getName());
                    exporter.exportToFile(doc, views, file);
                    return null;
                }
                catch (IOException e)
                {
                    // PrivilegedAction.run cannot throw checked exceptions, so the exporter's
                    // IOException leaves wrapped in RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
