package com.dornelix.general.core.iapi.clipboard;

/**
 * A transferable that also gives its content as an object for use inside the application.
 */
public interface ApplicationTransferable
{
	Object getApplicationTransferable();
}
