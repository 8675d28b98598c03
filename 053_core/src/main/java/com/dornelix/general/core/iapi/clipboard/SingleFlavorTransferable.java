/*
 * Serves exactly one flavor: it lists and accepts only the flavor given at construction, and asks
 * the subclass's getTransferData for the data once the flavor check passes.
 */
package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A transferable of one flavor whose data {@link #getTransferData()} makes.
 */
public abstract class SingleFlavorTransferable implements Transferable
{
	private final DataFlavor flavor;

	public SingleFlavorTransferable( final DataFlavor flavor )
	{
		this.flavor = flavor;
	}

	protected abstract Object getTransferData();

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { flavor };
	}

	public boolean isDataFlavorSupported( final DataFlavor other )
	{
		// Matching uses DataFlavor.equals, not identity, so an equal flavor built elsewhere is
		// accepted too.
		return flavor.equals( other );
	}

	public Object getTransferData( final DataFlavor other ) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported( other ))
			throw new UnsupportedFlavorException( other );
		return getTransferData();
	}
}
