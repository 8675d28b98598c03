/*
 * Base for clipboard transferables that offer their content as HTML text. It exposes exactly one
 * DataFlavor, built from the HTML MIME string with a String representation class, and both the
 * static and the instance flavor queries go through that single array. Subclasses produce the HTML
 * in writeTo and can use the escaping helpers.
 */
package com.sytalin.core.iapi.clipboard;

import com.dornelix.general.core.iapi.clipboard.AbstractTransferable;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.awt.datatransfer.DataFlavor;
import java.io.Writer;

public abstract class AbstractHTMLWriter
    extends AbstractTransferable
{

	/**
	 * Implemented by subclasses to write data in the format their clipboard
	 * DataFlavor supports.
	 * 
	 * @param writer
	 *            The writer to which the data should be written.
	 */
    public abstract void writeTo(Writer writer);

    public static String getFlavor()
    {
        return "text/html;charset=unicode;class=java.lang.String";
    }

    public static String getHumanReadableName()
    {
        return "HTML";
    }

    public static boolean supportsFlavor(DataFlavor iFlavor)
    {
        for (int lcv = 0; lcv < sDataFlavors.length; lcv++)
        {
            if (sDataFlavors[lcv].match(iFlavor))
                return true;
        }
        return false;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the flavors
     * every instance reports.
     */
    public static DataFlavor[] getSupportedFlavors()
    {
        return sDataFlavors;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return getSupportedFlavors();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor iFlavor)
    {
        return supportsFlavor(iFlavor);
    }

    private static final DataFlavor[] sDataFlavors = { new DataFlavor(getFlavor(), getHumanReadableName()) };

    protected boolean nested = false;
    
    public void setNested (boolean iNested)
    {
    	nested = iNested;
    }
    
    protected void writeEscapedString(XMLWriter xmlWriter, String iString)
    {
    	writeEscapedString(xmlWriter, iString, false);
    }

    protected void writeEscapedString(XMLWriter xmlWriter, String iString, boolean blankSpace)
    {
    	// With blankSpace set, a null or empty string is written as a non-breaking space instead
    	// of nothing; any other string, and every string when blankSpace is false, goes through
    	// the writer's escaping.
    	if ((blankSpace) && ((iString == null) || (iString.length() == 0)))
    	{
    		xmlWriter.writeNonBreakingSpace();
    	}
    	else
    		xmlWriter.writeEscapedString(iString); 
    }
    
}
