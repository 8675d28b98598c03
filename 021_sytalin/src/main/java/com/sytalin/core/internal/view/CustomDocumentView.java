/*
 * Wraps a pluggable IView as a document view, forwarding setup, teardown, naming and interface
 * lookups to it. A nested page source holds that view's page format and shared page format. It is
 * only exposed as an adapter when the wrapped view is printable. The view and both formats are
 * saved as extra XML tags. Cloning copies the view and page source inside one clone context.
 */
package com.sytalin.core.internal.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.IView;
import com.sytalin.core.api.view.QCustomView;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.core.iapi.print.SytalinSharedPageFormat;
import com.sytalin.core.iapi.view.AbstractDocumentView;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SingleFlavorTransferable;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;
import java.util.Set;

public class CustomDocumentView
    extends AbstractDocumentView
    implements QCustomView, IView.QViewContext, IDataFlavorContributor
{

    /**
     * Print settings for a single custom view. Both format getters create their format on first
     * use, and the print component list holds one entry, labelled with the view's name prefix.
     */
    private static class PageSource
        implements IPageFormatSource, SubxPublicCloneable
    {

        protected QSharedPageFormat sharedPageFormat;
        protected QPageFormat pageFormat;
        private String name;

        void setName(String name)
        {
            this.name = name;
        }

        public QPageFormat getPageFormat()
        {
            if (pageFormat == null)
            {
                // The new format is created with this source, so it is bound to the object that
                // owns it.
                pageFormat = QPageFormat.cFactory.create(this);
            }
            return pageFormat;
        }

        public void setPageFormat(QPageFormat pageFormat)
        {
            // The assignment goes through a ValueChange whose set callback stores the format and
            // then binds it to this source with setup.
            new ValueChange<QPageFormat>(this.pageFormat, pageFormat)
            {

                @Override
                protected void set(QPageFormat value)
                {
                    PageSource.this.pageFormat = value;
                    PageSource.this.pageFormat.setup(PageSource.this);
                }
            }.post();
        }

        public PrintComponentChoice[] getPrintComponentChoices()
        {
            PrintComponentChoice choice = new PrintComponentChoice(name, getPageFormat().isPrintComponent());
            return new PrintComponentChoice[] { choice };
        }

        public void setPrintComponentChoices(PrintComponentChoice[] choices)
        {
            // Any array other than exactly one choice is ignored, matching the single entry that
            // getPrintComponentChoices returns.
            if (choices != null && choices.length == 1)
            {
                getPageFormat().setPrintComponent(choices[0].isSelected());
            }
        }

        public QSharedPageFormat getSharedPageFormat()
        {
            if (sharedPageFormat == null)
            {
                // Built from the user preferences the first time it is asked for, unless XML
                // loading or a setter supplied one before that.
                sharedPageFormat = new SytalinSharedPageFormat(SubxPreferences.instance().getUserPreferences());
            }
            return sharedPageFormat;
        }

        public void setSharedPageFormat(QSharedPageFormat sharedPageFormat)
        {
            new ValueChange<QSharedPageFormat>(this.sharedPageFormat, sharedPageFormat)
            {

                @Override
                public void set(QSharedPageFormat value)
                {
                    PageSource.this.sharedPageFormat = value;
                }
            }.post();
        }

        public QNotesPageFormat getNotesPageFormat()
        {
            // Custom views have no notes page format, and the matching setter ignores its
            // argument.
            return null;
        }

        public void setNotesPageFormat(QNotesPageFormat newFormat)
        {
        }

        @Override
        public PageSource clone()
        {
            try
            {
                PageSource result = (PageSource) super.clone();
                // Both formats are copied, so the clone never shares them with this source.
                result.sharedPageFormat = sharedPageFormat == null ? null : sharedPageFormat.clone();
                result.pageFormat = pageFormat == null ? null : pageFormat.clone();
                if (result.pageFormat != null)
                {
                    // Rebinds the copied format to the clone; otherwise it would still point back
                    // at the original source.
                    result.pageFormat.setup(result);
                }
                return result;
            }
            catch (CloneNotSupportedException e)
            {
                throw new RuntimeException(e);
            }
        }

    }

    private PageSource pageSource = new PageSource();

    /**
     * Stays null after the no-argument constructor until the view XML tag is read. Most methods
     * below dereference it without a check.
     */
    protected IView view;

    public CustomDocumentView()
    {
        this(null);
    }

    public CustomDocumentView(IView view)
    {
        this.view = view;
        if (view != null)
        {
            // Labels the single print component choice with the view's name.
            pageSource.setName(view.getNamePrefix());
        }
    }

    public IView getView()
    {
        return view;
    }

    public QCustomView getDocumentView()
    {
        return this;
    }

    @Override
    protected void _setModelDocument(QModelDocument newDocument)
    {
        super._setModelDocument(newDocument);
        // document is the inherited field, which super has just updated. Attaching calls
        // view.setup with this as the context, and detaching calls tearDown.
        if (document != null)
        {
            view.setup(this);
        }
        else
        {
            view.tearDown();
        }
    }

    public void contributeTransferables(SubxTransferableCollection transferableCollection)
    {
        transferableCollection.addDataFlavor(cCustomViewFlavor, new SingleFlavorTransferable(cCustomViewFlavor)
        {

            @Override
            protected Object getTransferData()
            {
                // Drag or copy hands over this live instance; prepareToPaste makes the copy when
                // it is pasted.
                return CustomDocumentView.this;
            }
        });
    }

    public String getDescription()
    {
        return Messages.getString("CustomDocumentView_CustomViewDescription"); //$NON-NLS-1$
    }

    protected final static XMLTag sViewTag = XMLObjectTag.createGlobalObjectTag("view", IView.cRegistry);

    private final static XMLTag sSharedPageFormatTag = XMLObjectTag.createObjectTag("shared-page-format",
            QSharedPageFormat.cFactory);

    private final static XMLTag sPageFormatTag = XMLObjectTag.createObjectTag("pageFormat",
            QPageFormat.cFactory);

    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> result = super.getXMLTags();
        // The view tag goes first in the list, ahead of the inherited tags. The two page format
        // tags go last.
        result.add(0, sViewTag);
        result.add(sSharedPageFormatTag);
        result.add(sPageFormatTag);
        return result;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == sViewTag)
        {
            return view;
        }
        if (tag == sSharedPageFormatTag)
        {
            // The raw fields are returned, not the lazy getters, so a format that was never
            // created is written as null.
            return pageSource.sharedPageFormat;
        }
        if (tag == sPageFormatTag)
        {
            return pageSource.pageFormat;
        }

        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == sViewTag)
        {
            view = (IView) value;
            // Reading the view tag also refreshes the print component label from the new view's
            // name prefix.
            pageSource.setName(view.getNamePrefix());
        }
        else if (tag == sSharedPageFormatTag)
        {
            // The shared format is stored directly, while the page format below goes through
            // setPageFormat so it is bound to the page source.
            pageSource.sharedPageFormat = (QSharedPageFormat) value;
        }
        else if (tag == sPageFormatTag)
        {
            pageSource.setPageFormat((QPageFormat) value);
        }
        else
        {
            super.setXMLTagValue(tag, value);
        }
    }

    @Override
    public CustomDocumentView clone()
    {
        // begin and end bracket a single clone context around the whole copy, and end runs even if
        // cloning throws.
        XCloneContext.cInstance.begin();
        try
        {
            CustomDocumentView clone = (CustomDocumentView) XCloneContext.cInstance.clone(this,
                    (CustomDocumentView) super.clone());
            // The page source is cloned through the context, not directly. Its own clone method
            // then copies the formats.
            clone.pageSource = (PageSource) XCloneContext.cInstance.clone(pageSource);

            clone.view = (IView) XCloneContext.cInstance.clone(view);
            return clone;
        }
        finally
        {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    public CustomDocumentView createCopy()
    {
        return (CustomDocumentView) super.createCopy();
    }

    public QDocumentView prepareToPaste(XMLContext xmlContext, boolean local)
    {
        // Both arguments are ignored, and each paste gets an independent clone.
        return clone();
    }
    
    @Override
    public Set<Class<?>> getAllInterfaces()
    {
        Set<Class<?>> result = super.getAllInterfaces();
        // Reports the view's interfaces. The page source's interfaces are added only when the view
        // is printable, mirroring getInterface.
        result.addAll(view.getAllInterfaces());
        if (view instanceof IView.IPrintable)
        {
            result.addAll(AdaptableUtilities.getAllInterfaces(pageSource));
        }
        return result;
    }
    
    @Override
    public <T> T getInterface(Class<T> aClass)
    {
        // Lookup order: the wrapped view, then the page source if the view is printable and the
        // source is of the requested type, then the inherited lookup.
        T result = view.getInterface(aClass);
        if (result == null && view instanceof IView.IPrintable)
        {
            if (aClass.isAssignableFrom(pageSource.getClass()))
            {
                result = aClass.cast(pageSource);
            }
        }
        if (result == null)
        {
            result = super.getInterface(aClass);
        }
        return result;
    }

    public String getNamePrefix()
    {
        return view.getNamePrefix();
    }

}
