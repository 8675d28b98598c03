package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.ui.api.XDocumentFrame;

import java.awt.Image;

import javax.swing.filechooser.FileFilter;

/**
 * The UI of the notes application, for the tests.
 */
public class NoteUIApplication extends DocumentUIApplication
{
	/**
	 * Its windows take the document menus that plugin.xml registers (the default context has none,
	 * so the recent files would find no File menu to go in).
	 */
	public NoteUIApplication()
	{
		setDocumentMenuBarContextName( "sytalin-window" );
	}

	protected XDocumentApplication<?> createDocumentApplication()
	{
		return new NoteApplication();
	}

	protected void restart( final String[] args )
	{
	}

	protected void installAppleApplicationHandler()
	{
	}

	public XDocumentFrame createDocumentFrame()
	{
		return new NoteFrame();
	}

	public Image applicationIconImage()
	{
		return null;
	}

	public FileFilter createTemplateFileFilter()
	{
		return null;
	}

	public void endCurrentEdit( final boolean update )
	{
	}

	public void runLicenseWizard()
	{
	}

	public void showAboutDialog()
	{
	}
}
