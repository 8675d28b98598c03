/*
 * Prints a canvas once for each category slice by wrapping a print copy of the canvas component
 * and a CategoryPager over the canvas's slicer. In print-all mode the page count is the canvas's
 * pages per slice times the number of slices, and each page number is mapped onto a slice and a
 * page within it. Otherwise only the current slice is printed.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.ui.iapi.QInternalCanvasComponent;
import com.sytalin.core.iapi.print.CategoryPager;
import com.sytalin.core.iapi.print.QCategoryPageable;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.print.SubxPageable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;

public class SytalinCanvasCategoryPageable extends JComponent implements QCategoryPageable {
    private SubxPageable pageable;
    private CategoryPager pager;
    private QCanvas canvas;
    
    protected XInternalCanvasComponent canvasComponent = XInternalCanvasComponent.cFactory.create();
    
    /**
     * Pages for one slice, set by getNumberOfPages. prepareToPrintPage divides by it in print-all
     * mode, so the count must be requested first.
     */
    private int pagesPerSlice;
            
    public SytalinCanvasCategoryPageable(QInternalCanvasComponent newCanvasComponent) {
        setLayout(new BorderLayout());
        canvasComponent.wireToView(newCanvasComponent.getCanvasUI().getCanvas());
        pageable = canvasComponent.getPrintEquivalent();
        canvas = newCanvasComponent.getCanvas();
        pager = new CategoryPager(newCanvasComponent.getCanvas().getSlicer());
        add((JComponent) pageable, BorderLayout.CENTER);
    }
    
    public QInternalCategorySlicer getSlicer() {
        return pager.getSlicer();
    }
    
    public QEnvironment getEnvironment() {
        return canvas.getEnvironment();
    }
    
    public QInternalMatrix getMatrix() { 
        return getSlicer().getAssociatedMatrix();
    }
    
    /**
     * Tells the pager how many pages one category page spans; outside print-all mode the pager is
     * also reset.
     */
    public void beginPrintJob(XPageFormat pf) {
        pageable.beginPrintJob(pf);

        pager.setPrintPagesPerCategoryPage(pageable.getNumberOfPages(pf));
        
        if(!((QPageFormat) pf).isPrintAllPages()) {
            pager.reset();
        }
    }
    
    public String canPrint(XPageFormat pf) {
        return pageable.canPrint(pf);
    }
    
    public void endPrintJob(XPageFormat pf) {
        pager.reset();
        pageable.endPrintJob(pf);
    }
    
    public int getNumberOfPages(XPageFormat pf) {
        pagesPerSlice = pageable.getNumberOfPages(pf);
        if(((QPageFormat) pf).isPrintAllPages()) {
            return pagesPerSlice * pager.getSize();
        } else {
            return pagesPerSlice;
        }
    }
    
    public Dimension prepareToPrintPage(int pageNum, XPageFormat pf) {
        QPageFormat format = (QPageFormat) pf;
        if(format.isPrintAllPages()) {
            // When this page starts a new slice, the inner print job is restarted so it renders
            // that slice. The page number is then taken within the slice: with 3 pages per slice,
            // page 7 becomes inner page 7 % 3 = 1.
            if (pager.nextPrintPage(pageNum)) {
                pageable.endPrintJob(pf);
                pageable.beginPrintJob(pf);
            }

            return pageable.prepareToPrintPage(pageNum % pagesPerSlice, pf);
        } else {
            return pageable.prepareToPrintPage(pageNum, pf);
        }
    }
    
    public List<QInternalItem> getSlice() {
        return CollectionUtilities.convertByCasting(pager.getSlicer().getSelectedItems());
    }
}
