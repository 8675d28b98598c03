package com.dornelix.document.ui.iapi.print;

import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.iapi.print.SubxHeaderFooterView;

/*
 * Text substitutions
 * 
 * {$Path}	 Current file path, for example, c:\myjava\example.java.
 * {$File}	 Current file name, for example, example.java.
 */
public class DocumentHeaderFooterView extends SubxHeaderFooterView {

	// sub marker definitions
	
	// file path
	public static final String sPathMarker = "{$Path}"; //$NON-NLS-1$
	// file name
	public static final String sFileMarker = "{$File}"; //$NON-NLS-1$
	
	// this is actually convenient and explicit to use
	protected DocumentFrame documentFrame;
	
	/**
	 * @param headerFooter
	 * @param pageable
	 * @param documentFrame
	 */
	public DocumentHeaderFooterView(XPrintHeaderFooter headerFooter,
			SubxPageable pageable, DocumentFrame documentFrame) {
		
		super(headerFooter, pageable);
		
		this.documentFrame = documentFrame;
	}

	/**
	 * {$Path} and {$File} come from the document frame, and any other marker goes to the base
	 * class. documentFrame must be non-null for these two markers. doPrintTimeTextSubstitution
	 * only requests them after checking that.
	 */
	@Override
	protected String valueOfTextMarker(String textMarker)
	{
		String valueOfMarker = null;
		
		if(textMarker.equals(sPathMarker))
		{
			valueOfMarker = documentFrame.getDocumentPath();
		}
		// else if document name
		else if (textMarker.equals(sFileMarker))
		{
			valueOfMarker = documentFrame.getDocumentName();
		}
		// else leave it to base class
		else
		{
			valueOfMarker = super.valueOfTextMarker(textMarker);
		}
		
		return valueOfMarker;
	}
	
	// override this in a derived class to add your own substitutions
	// derived classes are expected to call the base implementation
	@Override
	public void doPrintTimeTextSubstitution()
	{
		// give the base class access to this method
		super.doPrintTimeTextSubstitution();
		
		// With no document frame, only the base-class substitutions run, and {$Path} and {$File}
		// are not substituted here.
		if (documentFrame != null)
		{
		    // {$Path}
		    substituteAutoText(sPathMarker);
		    // {$File}
		    substituteAutoText(sFileMarker);
		}
	}
}
