/*
 * Offers a SubxImage in one flavor only, a JVM-local object flavor, so the image object itself is
 * handed over and nothing is converted.
 */
package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import com.dornelix.general.core.api.value.SubxImage;

/**
 * An image of the application, passed as the object itself within this program.
 */
public class SubxImageTransferable implements Transferable
{
	/**
	 * The javaJVMLocalObjectMimeType flavor passes the reference only within one Java virtual
	 * machine, so other programs cannot read this flavor from the system clipboard.
	 */
	public static final DataFlavor subxImageFlavor = new DataFlavor( DataFlavor.javaJVMLocalObjectMimeType + ";class=" + SubxImage.class.getName(), "Image" );

	private final SubxImage image;

	public SubxImageTransferable( final SubxImage image )
	{
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { subxImageFlavor };
	}

	public boolean isDataFlavorSupported( final DataFlavor flavor )
	{
		return subxImageFlavor.equals( flavor );
	}

	public Object getTransferData( final DataFlavor flavor ) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported( flavor ))
			throw new UnsupportedFlavorException( flavor );
		return image;
	}
}
