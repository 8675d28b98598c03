/*
 * Base for clipboard transferables that offer their content as plain Unicode text through a single
 * DataFlavor with a String representation class. The static flavor methods and the Transferable
 * overrides share that one array, and subclasses write the text itself in writeTo.
 */
package com.sytalin.core.iapi.clipboard;

import com.dornelix.general.core.iapi.clipboard.AbstractTransferable;

import java.awt.datatransfer.DataFlavor;
import java.io.Writer;

public abstract class AbstractTextWriter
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
        return "text/plain;charset=unicode;class=java.lang.String";
    }

    public static String getHumanReadableName()
    {
        return "text";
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

    /**
     * This class has no setter for it, unlike the HTML writer; it stays false unless a subclass
     * assigns it.
     */
    protected boolean nested = false;
}
