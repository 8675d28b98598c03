/*
 * Print settings for one printable component: whether to print it and all its pages, paper,
 * orientation and imageable area, saved through IXMLable. The nested Factory builds instances, and
 * cFactory supplies the default one.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.xml.IXMLable;

import java.awt.print.Paper;

public interface QPageFormat extends XPageFormat, IXMLable {
	
	/**
	 * Default factory, taken from SytalinPageFormat.
	 */
	static Factory cFactory = new SytalinPageFormat.Factory();

	/**
	 * Narrows clone to QPageFormat so callers need no cast.
	 */
	@Override
	public QPageFormat clone();
	
	/**
	 * Configures this format from the flags of the given IPageFormatSource.
	 */
	void setup(IPageFormatSource flags);

	boolean isPrintAllPages();
	
	void setPrintAllPages(boolean b);
	
	boolean isPrintComponent();
	
	void setPrintComponent(boolean b);
	
	double getImageableHeight();
	
    double getImageableWidth();
    
    double getImageableX();
    
    double getImageableY();
    
    Paper getPaper();
    
	void setPaper(Paper paper);
	
    int getOrientation();
    
    void setOrientation(int orientation);

	/**The factory interface.
	 *
	 */
	public static interface Factory extends IFactory<QPageFormat> {
		
		public QPageFormat create();
		
		public QPageFormat create(IPageFormatSource source);
		
	}
	

}
