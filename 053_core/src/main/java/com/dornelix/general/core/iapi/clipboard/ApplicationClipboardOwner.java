package com.dornelix.general.core.iapi.clipboard;

import java.awt.datatransfer.ClipboardOwner;

/**
 * What is copied: it writes itself to the application clipboard and to the system clipboard.
 */
public interface ApplicationClipboardOwner extends ClipboardOwner
{
	void writeToApplicationClipboard();

	void writeToSystemClipboard();
}
