/*
 * Checks the flavor, then makes the data through getTransferData0 inside
 * CurrentSession.performInsecurely, and afterwards rethrows any checked failure from it.
 * Subclasses supply the flavors and getTransferData0.
 */
package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;

/**
 * A transferable whose data is made by {@link #getTransferData0}, for a supported flavor only and
 * without permission checks, as copying reads what may be shown.
 */
public abstract class AbstractTransferable implements Transferable
{
	public Object getTransferData( final DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		if (!isDataFlavorSupported( flavor ))
			throw new UnsupportedFlavorException( flavor );
		// The operation cannot throw checked exceptions, so its result and any failure are carried
		// out through one-element arrays that are read after it returns.
		final Object[] result = new Object[1];
		final Exception[] failure = new Exception[1];
		CurrentSession.performInsecurely( (IOperation<Void>) () -> {
			try
			{
				result[0] = getTransferData0( flavor );
			}
			catch (UnsupportedFlavorException | IOException e)
			{
				failure[0] = e;
			}
			return null;
		} );
		// The unsupported-flavor case is tested first; given the catch above, any other captured
		// failure can only be an IOException.
		if (failure[0] instanceof UnsupportedFlavorException)
			throw (UnsupportedFlavorException) failure[0];
		if (failure[0] != null)
			throw (IOException) failure[0];
		return result[0];
	}

	protected abstract Object getTransferData0( DataFlavor flavor ) throws UnsupportedFlavorException, IOException;
}
