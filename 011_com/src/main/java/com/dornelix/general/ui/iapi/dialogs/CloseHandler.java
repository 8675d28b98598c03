package com.dornelix.general.ui.iapi.dialogs;

import java.awt.Window;

/**
 * Decides what closing an undecorated dialog through its close button does, in place of the
 * window's default close operation.
 */
@FunctionalInterface
public interface CloseHandler
{
	void close( Window window );
}
