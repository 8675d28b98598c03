package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.iapi.clipboard.IPasteFilter;

/**
 * An (internal) interface used to gain access to certain pieces of canvas infrastructure.
 *
 */
public interface XCanvasEnvironment {

	/**
	 * Create a document manager appropriate for this canvas.
	 */
	public XDocumentManager createDocumentManager();

	/**
	 * Paste filter for canvas objects in this environment.
	 */
	public IPasteFilter<XCanvasObject> getPasteFilter();

	/**
	 * Is the given canvas environment a foreign environment, e.g. in the clipboard
	 */
	public boolean isForeignEnvironment(XCanvasEnvironment env);

	/**
	 * Can the user interact with the given canvas object, e.g. as control handle.
	 */
	public boolean canInteract(IInteractionCanvasObject object);

	/**
	 * Checks whether it is permitted to perform layout operations in this environment. If
	 * not true, throws an exception.
	 */
	public void assertCanLayout();

	/**
	 * Non-throwing counterpart of assertCanLayout. Check it first when the exception is not
	 * wanted.
	 */
	public boolean canLayout();

	/**
	 * Retrieve environment-specific background properties
	 */
	public IDefaultCanvasBackgroundManager getDefaultCanvasBackgroundManager();

}
