package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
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

	/**
	 * Reads the data of every flavor now and keeps them, as a system clipboard that takes every
	 * flavor when it is set does; one that asks only when pasting would read them after the copied
	 * cells were cut or the copy's picture was let go. A flavor whose data cannot be read is dropped.
	 */
	public void readAll()
	{
		for (final Iterator<Map.Entry<DataFlavor,Transferable>> it = transferables.entrySet().iterator(); it.hasNext();)
		{
			final Map.Entry<DataFlavor,Transferable> entry = it.next();
			try
			{
				final Object data = entry.getValue().getTransferData( entry.getKey() );
				final byte[] bytes = data instanceof InputStream ? ( (InputStream) data ).readAllBytes() : null;
				entry.setValue( new SingleFlavorTransferable( entry.getKey() )
				{
					@Override
					protected Object getTransferData()
					{
						return bytes != null ? new ByteArrayInputStream( bytes ) : data;
					}
				} );
			}
			catch (final UnsupportedFlavorException | IOException e)
			{
				it.remove();
			}
		}
	}
}
