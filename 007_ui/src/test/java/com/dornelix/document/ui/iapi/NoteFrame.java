/*
 * A document frame with a fixed 300 by 200 content size that offers neither printing nor preview,
 * and whose page setup turns its own PageFormat to landscape.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.iapi.actions.Printable;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;

import java.awt.Dimension;
import java.awt.print.PageFormat;

/**
 * A document frame whose page setup turns the page to landscape.
 */
public class NoteFrame extends DocumentFrame implements Printable
{
	/**
	 * Package-private so tests in this package can read the orientation; a new PageFormat starts
	 * in portrait.
	 */
	final PageFormat pageFormat = new PageFormat();

	public Dimension defaultContentSize()
	{
		return new Dimension( 300, 200 );
	}

	public void activate()
	{
	}

	public void childContextChanged( final IActionContextChild child )
	{
		// Any change in a child context is passed on as a change of the frame's own context.
		actionContextChanged();
	}

	public boolean isCurrentContext( final IActionContextChild child )
	{
		return false;
	}

	public boolean canPrint()
	{
		return false;
	}

	public void doPrint()
	{
	}

	public boolean canPrintPreview()
	{
		return false;
	}

	public void doPrintPreview()
	{
	}

	public boolean canPageSetup()
	{
		return true;
	}

	public void doPageSetup()
	{
		pageFormat.setOrientation( PageFormat.LANDSCAPE );
	}
}
