/*
 * XML object reader that treats a child tag named "document" as a pass-through wrapper. On that
 * tag it returns itself and sets isReadingDocumentChild. While the flag is set, begin and end are
 * not forwarded to the superclass, and endChildTag ignores "document". The next reset clears the
 * flag instead of resetting the superclass.
 */
package com.sytalin.core.internal;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.iapi.xml.XMLObjectReader;

import java.util.Hashtable;

public class ModelDocumentReader extends XMLObjectReader
{
    boolean isReadingDocumentChild = false;

    public ModelDocumentReader(IXMLable owner)
    {
        super(owner);
    }

    public void begin(Hashtable<String, Object> attribs)
    {
        if (!isReadingDocumentChild)
        {
            super.begin(attribs);
        }
    }

    public void end()
    {
        if (!isReadingDocumentChild)
        {
            super.end();
        }
    }

    public void reset()
    {
        if (isReadingDocumentChild)
        {
            // The reset that ends a "document" child only clears the flag, so the outer object's
            // state survives for its remaining tags.
            isReadingDocumentChild = false;
        }
        else
        {
            super.reset();
        }
    }

    public XMLDataReader beginChildTag(String name, Hashtable<String, Object> attribs)
    {
        if (name.equals("document"))
        {
            // Value ignored
            isReadingDocumentChild = true;
            // Returning this makes the wrapper's begin, end and reset calls land here, where the
            // flag suppresses them.
            return this;
        }

        return super.beginChildTag(name, attribs);
    }

    public void endChildTag(String name, XMLDataReader reader)
    {
        if (!name.equals("document"))
        {
            super.endChildTag(name, reader);
        }
    }
}
