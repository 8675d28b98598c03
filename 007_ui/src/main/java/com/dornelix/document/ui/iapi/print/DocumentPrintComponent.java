package com.dornelix.document.ui.iapi.print;

import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.iapi.print.SubxPrintComponent;

/**
 * This is convenient and explicit...
 */
public class DocumentPrintComponent extends SubxPrintComponent {
	
	/**
	 * @param documentFrame
	 * @param jobName
	 */
	public DocumentPrintComponent(DocumentFrame documentFrame, String jobName) {
		
		// Both constructors only forward to SubxPrintComponent, narrowing the frame argument to
		// DocumentFrame.
		super(documentFrame, jobName);
	}

    /**
     * @param pageFormat
     * @param pageable
     * @param documentFrame
     * @param jobName
     */
    public DocumentPrintComponent(XPageFormat pageFormat,
    		SubxPageable pageable, DocumentFrame documentFrame, String jobName) {
                                      
    	super(pageFormat, pageable, documentFrame, jobName);
    }
}
