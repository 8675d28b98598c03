package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A transferable made of others, one for each flavor, in the order they were added; a flavor added
 * again keeps its first transferable.
 */
public class SubxTransferableCollection implements Transferable
{
	private final Map<DataFlavor,Transferable> transferables = new LinkedHashMap<DataFlavor,Transferable>();

	public void addDataFlavor( final DataFlavor flavor, final Transferable transferable )
	{
		transferables.putIfAbsent( flavor, transferable );
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return transferables.keySet().toArray( new DataFlavor[transferables.size()] );
	}

	public boolean isDataFlavorSupported( final DataFlavor flavor )
	{
		return transferables.containsKey( flavor );
	}

	public Object getTransferData( final DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		final Transferable transferable = transferables.get( flavor );
		if (transferable == null)
			throw new UnsupportedFlavorException( flavor );
		return transferable.getTransferData( flavor );
	}
}
