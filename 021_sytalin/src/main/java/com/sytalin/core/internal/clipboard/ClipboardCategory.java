package com.sytalin.core.internal.clipboard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores clipboard information about a category
 */
public class ClipboardCategory
{
    /**
     * Tag used when the category data is written to the clipboard
     */
    private static final XMLTag sClipboardCategoryTag = XMLObjectTag.createObjectTag("clipboardCategory", (IFactory) QInternalCategory.cFactory);

    /**
     * String containing the XML save of the copied information
     */
    protected String categoryXML;

    /**
     * Store a reference to allow us to copy again on demand if needed
     */
    protected QInternalCategory category;


    /**
     * Construct a ClipboardCategory from a projection category. The category
     * will be XML saved.
     *
     * @param selection The projection category to be saved to clipboard
     */
    public ClipboardCategory(QInternalProjectionCategory selection)
    {
        // The live category is kept so that a link paste into its own model can return it as is.
        category = selection.getCategory();
        writeData();
    }

    /**
     * This does the work of actually doing the XML save.
     */
    private void writeData()
    {
        QInternalCategory toCopy = this.category;

        // Copy mode is opened for the XML save and always closed in the finally block, even if the
        // write throws.
        CopyContext.beginCopy();
        try
        {
            StringWriter sw = new StringWriter();
            XMLFileWriter.writeFile(toCopy, sw, sClipboardCategoryTag);
            // The XML is captured once here, and every non-link paste is read back from this
            // string.
            categoryXML = sw.toString();
        }
        finally
        {
            CopyContext.endCopy();
        }

    }

    /**
     * The invoking Paste action needs to be able to turn the clip category into a
     * live category on the destination model.  When linking within the category's
     * own model the original category is returned; otherwise a copy with a new
     * uuid is created.
     * @param diskWriteTarget The model that is being pasted to
     * @param nativeModelPaste Whether the category is requested for linking
     * @return The clipboard category object
     */
    public QInternalCategory getCategory(QModelDocument diskWriteTarget,
                                         boolean nativeModelPaste)
    {
        // Link path: the live category is returned with no XML read and no new UUID.
        if(nativeModelPaste && diskWriteTarget != null && diskWriteTarget.getModel() == category.getModel())
        {
            return category;
        }
        Map<String, Object> properties = new HashMap<String, Object>();
        if (diskWriteTarget != null)
        {
            // The destination goes to the reader under this key and is omitted when there is no
            // target.
            properties.put(
                "com.sytalin.core.internal.clipboard.PasteDestination",  diskWriteTarget);
        }

        Reader reader = new StringReader(categoryXML);
        // Each call parses a new object, so repeated pastes give distinct categories.
        QInternalCategory cat = (QInternalCategory)XMLFileReader.readFile(sClipboardCategoryTag.getDataReader(), reader, properties);
        //  Set a new UUID unless you are requesting a native paste.  In this latter case,
        //  the category object is used 'as is'
        cat.resetUUID();
        return cat;
    }
}
