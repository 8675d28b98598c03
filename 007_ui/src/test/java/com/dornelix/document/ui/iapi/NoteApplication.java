/*
 * Supplies a notes document application with fixed names, file extensions and file filters, and
 * creates NoteDocument models tagged with whether they are new.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.iapi.DocumentApplication;

import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The document application of the tests: notes saved as ".note" files.
 */
public class NoteApplication extends DocumentApplication<NoteDocument>
{
	public String getVersionString()
	{
		return "1.0";
	}

	public String getApplicationName()
	{
		return "Notes";
	}

	public String getApplicationShortName()
	{
		return "Notes";
	}

	public String getDocumentType()
	{
		return "Note";
	}

	public String getNativeFileExtension()
	{
		// These extensions carry the leading dot, unlike the ones given to the file filters.
		return ".note";
	}

	public String getXMLFileExtension()
	{
		return ".notexml";
	}

	public String getTemplateFileExtension()
	{
		return ".notetpl";
	}

	public String getAutoSaveFileExtension()
	{
		return ".auto";
	}

	public String getBackupFileExtension()
	{
		return ".notebak";
	}

	public NoteDocument createDocumentModel( final boolean isNew )
	{
		final NoteDocument doc = new NoteDocument( this );
		doc.setIsNew( isNew );
		return doc;
	}

	public List<FileFilter> createOpenableFileFilters()
	{
		// FileNameExtensionFilter takes extensions without the dot, so "note" matches the ".note"
		// files; the returned list is immutable.
		return Collections.singletonList( new FileNameExtensionFilter( "Notes", "note" ) );
	}

	/**
	 * Saving offers exactly the filters that opening does, as a fresh list on each call.
	 */
	public List<FileFilter> createSaveableFileFilters()
	{
		return createOpenableFileFilters();
	}
}
