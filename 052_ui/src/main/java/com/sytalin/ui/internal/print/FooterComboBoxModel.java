/*
 * Exposes the footers known to the header/footer manager as combo box items, with a localized
 * "none" item at index 0 ahead of them. The model stores no selection itself: choosing an item
 * writes it to the shared page format, and reading the selection asks the page format whether a
 * footer is shown.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.iapi.QHeaderFooterManager;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;

import java.util.Iterator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class FooterComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	protected QSharedPageFormat pageFormat;
    protected QHeaderFooterManager headerFooterManager;
    protected SubxHeaderFooter none;

	public FooterComboBoxModel(QHeaderFooterManager headerFooterManager, QSharedPageFormat pageFormat)
	{
		this.pageFormat = pageFormat;
        this.headerFooterManager = headerFooterManager;
        this.none = new SubxHeaderFooter(Messages.getString("FooterComboBoxModel0"));
	}
	
	public void setSelectedItem(Object anItem)
	{
        // Identity comparison with this model's own none item, so another header/footer with the
        // same label is set as a footer.
        if (anItem == none)
        {
            pageFormat.setFooter(null);
        }
        else
            pageFormat.setFooter((SubxHeaderFooter) anItem);
	}
	public Object getSelectedItem()
	{
        if (pageFormat.isShowFooter())
        {
            return pageFormat.getFooter();
        }
        else
            return none;
	}
	public int getSize()
    {
        Iterator<SubxHeaderFooter> enumeration = headerFooterManager.getFooters();
        int i = 0;
        while (enumeration.hasNext())
            {
            enumeration.next();
            i++;
            }
        // One extra slot for the none item: two footers give a size of 3. Each call walks the
        // whole iterator.
        return i+1;
    }
	public Object getElementAt(int index)
	{
		if (index == 0) return none;
		--index;
        Iterator<SubxHeaderFooter> enumeration = headerFooterManager.getFooters();
        int i = 0;
        while (enumeration.hasNext() && i < index)
            {
            enumeration.next();
            i++;
            }
        // With footers A and B, index 2 becomes 1, A is skipped and B is returned; index 3 becomes
        // 2, both are skipped and nothing is left, so null is returned, as for negative indexes.
        if (i == index && enumeration.hasNext())
            {
            return enumeration.next();
            }
        else
            return null;
	}
}
