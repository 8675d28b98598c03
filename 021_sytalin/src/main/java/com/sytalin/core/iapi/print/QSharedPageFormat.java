/*
 * Settings shared by every page format, including four page margins, header and footer margins and
 * contents, centering on each axis, paper, and whether the header and footer are shown. It can be
 * saved through IXMLable and copied through clone. cFactory is a GenericFactory built for
 * SytalinSharedPageFormat.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.awt.print.Paper;

/**
 * Holds flags that are shared by every page format, for example
 * margins, headers and footers.
 *
 */
public interface QSharedPageFormat extends IXMLable, SubxPublicCloneable {
	
	/**
	 * Factory built by GenericFactory for SytalinSharedPageFormat.
	 */
	static IFactory<QSharedPageFormat> cFactory = GenericFactory.create(SytalinSharedPageFormat.class);
	
	/**
	 * Narrows clone to QSharedPageFormat so the shared settings can be copied without a cast.
	 */
	@Override
	public QSharedPageFormat clone();
	
	boolean isShowFooter();
	
	boolean isShowHeader();
	
	double getBottomMargin();
	
	double getLeftMargin();
	
	double getRightMargin();
	
	double getTopMargin();
	
	void setBottomMargin(double margin);
	
	void setLeftMargin(double margin);
	
	void setRightMargin(double margin);
	
	void setTopMargin(double margin);
	
	/**
	 * The header and footer margins are set separately from the top and bottom page margins.
	 */
	double getHeaderMargin();
	
	void setHeaderMargin(double margin);
	
	double getFooterMargin();

	void setFooterMargin(double margin);
	
	boolean isCenterHorizontally();
	
	boolean isCenterVertically();
	
	public void setCenterHorizontally(boolean b);

	public void setCenterVertically(boolean b);
	
	public void setPaper(Paper paper);
	
	public Paper getPaper();
	
	/**
	 * The header content is an XPrintHeaderFooter, and isShowHeader controls whether it is shown.
	 */
	public XPrintHeaderFooter getHeader();
    
    public void setHeader(XPrintHeaderFooter header);
    
    public XPrintHeaderFooter getFooter();

    public void setFooter(XPrintHeaderFooter footer);
}
