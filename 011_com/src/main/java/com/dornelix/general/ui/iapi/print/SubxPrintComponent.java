package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.print.PageableCollection;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A Swing component that can be printed. It can contain more than one
 * pageable. It is what you use to load a SubxPageable into and to then do
 * print and print preview on it.
 * 
 * Pageables are set up page by page while printing, so only the pageable
 * owning the current page is placed in the component at any one time.
 */
public class SubxPrintComponent extends JComponent implements Printable, Pageable, PageableCollection {

	protected JFrame documentFrame;

	/** For supporting multiple SubxPageables */
	protected ArrayList<SubxPageableInfo> subxPageables;
	private class SubxPageableInfo {
		public XPageFormat pageFormat;
		public SubxPageable pageable;
		public int pages;
		public int pageWithinPageable;
		public String printSetupErrorString;
		public SubxPageableInfo(SubxPageable pageable, XPageFormat pageFormat) {
			this.pageable = pageable;
			this.pageFormat = pageFormat;
			pages = 0;
			printSetupErrorString = null;
		}
	}

	/**
	 * The Java printer job used to print the pages.
	 */
	protected PrinterJob printJob;

	/**
	 * One of the many pageables we can print. This is the one we are currently
	 * in the process of printing - so when we get called to "paint" a page, we
	 * can rig up the existence of this pageable in the component,
	 * call prepareToPrintPage for it, and then print it
	 */
	protected SubxPageable currentPageable;

	/**
	 * For bounds/layout, we need to keep track of the current page format.
	 */
	protected XPageFormat currentPageFormat;

	/**
	 * When a page is being printed, prepareToPrintPage returns the size to
	 * force the document to - which may vary from page to page.
	 */
	protected Dimension currentPagePrintableSize;

	protected int imageableX;

	protected int imageableY;

	protected int imageableWidth;

	protected int imageableHeight;

	/**
	 * If we are showing headers, this view is formatted and added to the
	 * component to be printed.
	 */
	protected SubxHeaderFooterView headerView;

	/**
	 * If we are showing footers, this view is formatted and added to the
	 * component to be printed.
	 */
	protected SubxHeaderFooterView footerView;

	private class SubxPageableIterator implements Iterator<SubxPageable> {
		private Iterator<SubxPageableInfo> realIterator;
		public SubxPageableIterator() {
			realIterator = subxPageables.iterator();
		}
		public boolean hasNext() {
			return realIterator.hasNext();
		}
		public SubxPageable next() {
			final SubxPageableInfo subxPageableInfo = realIterator.next();
			return subxPageableInfo.pageable; }
		/**
		 * Removal through this iterator is ignored; use removePageable.
		 */
		public void remove() {}
	}

	/**
	 * Create a print component without an initial pageable.
	 */
	public SubxPrintComponent(JFrame documentFrame, String jobName) {
		this(null, null, documentFrame, jobName);
	}

	/**
	 * Create a print component, optionally with an initial pageable.
	 */
	public SubxPrintComponent(XPageFormat pageFormat, SubxPageable pageable, JFrame documentFrame, String jobName) {
		this.documentFrame = documentFrame;
		printJob = PrinterJob.getPrinterJob();
		if (jobName != null) printJob.setJobName(jobName);
		try {
			if (lastPrintService != null)
				printJob.setPrintService(lastPrintService);
		} catch (PrinterException e) {
			SoftException.raise(e);
		}
		setLayout(new SubxPrintLayoutManager());

		subxPageables = new ArrayList<SubxPageableInfo>();
		if (pageable != null) addPageable(pageable, pageFormat);

		// Make sure header and footer are brought into synch with
		// current page format
		makeSureHeaderAndFooterAreInSynchWithPageFormat(pageFormat);

		// The component needs a root frame so it can be realized and packed.
		printFrame = new JFrame();
		// The frame is packed but not shown, so the component can be laid out for printing.
		printFrame.getContentPane().add(this);
		printFrame.pack();
	}


	// -------------------------------------------------------------------
	// Header and footer
	// -------------------------------------------------------------------
	protected void makeSureHeaderAndFooterAreInSynchWithPageFormat(XPageFormat pageFormat) {
		// Views are created only when one of them is missing and both a page format and a current
		// pageable exist. Otherwise they are refreshed only when the page format object differs by
		// identity from the one they were last synched to.
		if (headerView != null && footerView != null || pageFormat == null || currentPageable == null) {
			if (pageFormatForHeaderFooterViews != pageFormat) {
				pageFormatForHeaderFooterViews = pageFormat;
				if (headerView != null) headerView.newElement(pageFormat.getHeader());
				if (footerView != null) footerView.newElement(pageFormat.getFooter());
			}
		} else {
			createHeaderFooter(pageFormat);
			pageFormatForHeaderFooterViews = pageFormat;
		}
	}

	protected void createHeaderFooter(XPageFormat pageFormat) {
		headerView = new SubxHeaderFooterView(pageFormat.getHeader(), currentPageable);
		footerView = new SubxHeaderFooterView(pageFormat.getFooter(), currentPageable);
	}

	/**
	 * Prints through a SubxPrintGraphics wrapped around the given graphics.
	 */
	@Override
	public void print(Graphics g) {
		Graphics2D g2 = new SubxPrintGraphics((Graphics2D)g);
		try { super.print(g2); }
		finally { g2.dispose(); }
	}


	// -------------------------------------------------------------------
	// Pageables - adding, removing, etc
	// -------------------------------------------------------------------
	/**
	 * This just advises us as to whether we can print. We just want to make
	 * sure we have added a pageable.
	 */
	public boolean canPrint() {
		if (subxPageables.size() > 0) return true;
		return false;
	}

	public PrinterJob getPrinterJob() {
		return printJob;
	}

    public void addPageable(SubxPageable pageable, XPageFormat pageFormat) {
    	// beginPrintJob is called before the page count is calculated.
    	currentPageable = pageable;	// So we can create header and footer with it.
		makeSureHeaderAndFooterAreInSynchWithPageFormat(pageFormat);
        subxPageables.add(new SubxPageableInfo(pageable, pageFormat));
        pageable.beginPrintJob(pageFormat);
        calculatePageableInfo();
    }

    public void removeAllPageables() {
    	for (Iterator<SubxPageableInfo> i=subxPageables.iterator(); i.hasNext(); ) {
    		SubxPageableInfo pageableInfo = i.next();
    		pageableInfo.pageable.endPrintJob(pageableInfo.pageFormat);
    	}
    	subxPageables.clear();
    	calculatePageableInfo();
    }

    /**
     * Only the first matching entry is removed. A pageable not in the list just triggers a
     * recalculation.
     */
    public void removePageable(SubxPageable pageable) {
    	for (Iterator<SubxPageableInfo> i=subxPageables.iterator(); i.hasNext(); ) {
    		SubxPageableInfo pageableInfo = i.next();
    		if (pageableInfo.pageable == pageable) {
    			pageable.endPrintJob(pageableInfo.pageFormat);
        		i.remove();
        		break;
        	}
    	}
    	calculatePageableInfo();
    }

    public Iterator<SubxPageable> getPageablesIterator() {
    	return new SubxPageableIterator();
    }

	protected void setupForNewPageable(SubxPageableInfo pageableInfo) {
		// Only switching to a different pageable does the heavy work. It ends the previous
		// pageable's print job, re-adds the header and footer for the new format and repacks the
		// frame.
		if (currentPageable != pageableInfo.pageable) {
			if (currentPageable != null) {
				currentPageable.endPrintJob(currentPageFormat);
			}
			try {
				removeHeaderFooter();
				makeSureHeaderAndFooterAreInSynchWithPageFormat(pageableInfo.pageFormat);
				currentPageable = pageableInfo.pageable;
				currentPageFormat = (XPageFormat) getAdjustedPageFormat(pageableInfo.pageFormat);
				if (currentPageFormat.isShowHeader()) {
					add(headerView);
					headerAddedToLayout = true;
					headerView.doPrintTimeTextSubstitution();
				}
				if (currentPageFormat.isShowFooter()) {
					add(footerView);
					footerAddedToLayout = true;
					footerView.doPrintTimeTextSubstitution();
				}
				invalidate();
				validate();
				if (printFrame != null) printFrame.pack();
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage()+"while printing", e);
			}
		}
	}


	/**
	 * Gets rid of any resources used: the print frame and the header and
	 * footer views.
	 */
	public void dispose() {
		if (printFrame != null) printFrame.dispose();
		if (headerView != null) headerView.dispose();
		if (footerView != null) footerView.dispose();
	}

	/**
	 * Removes the header and footer views from the component if they were
	 * added, and detaches them from their pageable.
	 */
	protected void removeHeaderFooter() {
		if (headerView != null && headerAddedToLayout) {
			remove(headerView);
			headerView.setPageable(null);
			headerAddedToLayout = false;
		}
		if (footerView != null && footerAddedToLayout) {
			remove(footerView);
			footerView.setPageable(null);
			footerAddedToLayout = false;
		}
	}


	// -------------------------------------------------------------------
	// Printing notions
	// -------------------------------------------------------------------

	/**
	 * Under OS/X the print is done in the event loop. For other OSes it is
	 * done in a different thread so it can be cancelled.
	 */
	private final boolean printInSeparateThread = !Platform.isOSX();

	/**
	 * Flag indicator that header and footer were added to the component
	 * so we know whether to remove them when reusing them.
	 */
	protected boolean headerAddedToLayout;
	protected boolean footerAddedToLayout;

	/**
	 * When the page format is set for a SubxPageable, we have to make sure
	 * the headers/footers get synched up with it. We track this so we can tell
	 * when it has changed out from under us. We key off this.
	 */
	protected XPageFormat pageFormatForHeaderFooterViews;

	/**
	 * Frame holding this component so it can be realized and packed for
	 * printing.
	 */
	protected JFrame printFrame;

	static PrintService lastPrintService = null;

	/**
	 * Starts the print thread and shows a modal progress dialog with a
	 * cancel button while it runs.
	 */
	@SuppressWarnings("serial")
	public void performPrintInSeparateThread() {
		// Queued before the modal dialog is shown. setVisible blocks this call, and the print
		// thread is started from the dialog's event loop.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			kickoffPrintThread();
		}});

		progressDialog = new JDialog(documentFrame,
				Messages.getString("SubxPrintComponent1"), true); //$NON-NLS-1$
		// Kept off screen until startPrintNotification centers it once printing starts.
		progressDialog.setLocation(-1000,-1000);
		// The dialog can only be closed by endPrintNotification, not by the window's close box.
		progressDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(10,10,10,10));

		progressLabel = new JLabel();
		progressLabel.setText(Messages.getString("SubxPrintComponent2")); //$NON-NLS-1$
		progressLabel.setBorder(new EmptyBorder(0,0,10,0));
		panel.add(progressLabel, BorderLayout.NORTH);

		progressBar = new JProgressBar();
		panel.add(progressBar, BorderLayout.CENTER);

		progressCancelButton = new JButton();
		progressCancelButton.setAction(new AbstractAction(
				Messages.getString("SubxPrintComponent3")) { //$NON-NLS-1$
			public void actionPerformed(ActionEvent ae) {
				cancelPrinting();
			}
		});
		panel.add(progressCancelButton, BorderLayout.SOUTH);

		progressDialog.setContentPane(panel);
		progressDialog.pack();
		progressDialog.setVisible(true);
	}

	public void cancelPrinting() {
		progressLabel.setText(Messages.getString("SubxPrintComponent4")); //$NON-NLS-1$
		progressCancelButton.setEnabled(false);
		// Cancelling makes printJob.print throw PrinterAbortException, which ends the print thread
		// quietly.
		printJob.cancel();
	}

	protected final void kickoffPrintThread() {
		printThread = new Thread(new Runnable() {
			// Initialised while the Runnable is constructed, so it captures the calling thread's
			// session. run then pushes it onto the print thread.
			final XSession session = CurrentSession.getThreadCurrentSession();
			public void run() {
				CurrentSession.pushThreadCurrentSession(session);
				try { doTheActualPrinting(); }
				finally { CurrentSession.popThreadCurrentSession(session); }
			}}, "Subx Print Thread"
		);
   		printThread.start();
	}

	/** Centers the progress dialog over the document frame and sets up
	 *  the progress bar. Runs on the event dispatch thread, invoked later
	 *  from doTheActualPrinting().
	 */
	public void startPrintNotification() {
		// Centers over the document frame. For a frame at x 100 and 800 wide, a 200-wide dialog
		// goes to 100+(800-200)/2 = 400.
		progressDialog.setLocation(
			documentFrame.getX()+(documentFrame.getWidth()-progressDialog.getWidth())/2,
			documentFrame.getY()+(documentFrame.getHeight()-progressDialog.getHeight())/2);
		progressLabel.setText(Messages.getString("SubxPrintComponent5")); //$NON-NLS-1$
		progressBar.setMaximum(getNumberOfPages());
	}

	/** Shows the page being printed, unless the job was cancelled.
 	 */
	public void updatePrintNotification(int page) {
		if (!printJob.isCancelled()) {
			progressLabel.setText(Printf.format(Messages.getString("SubxPrintComponent6"), //$NON-NLS-1$
				new Object[] {new Integer(page)}));
			// page is one-based here, so the bar holds the zero-based index. Page index 0 shows as
			// "1" with value 0.
			progressBar.setValue(page-1);
		} 
	}

	/** Closes the progress dialog. Invoked later from doTheActualPrinting()
	 *  once printing has finished or was cancelled.
   	 */
	public void endPrintNotification() {
  		progressDialog.dispose();
	}

	/** This is the routine that runs in the separate thread and does the
	 *  actual printing. It ends when the printing finishes or is cancelled;
	 *  in either case the current pageable's print job is ended, the
	 *  component is cleared and the progress dialog is closed.
	 */
	public void doTheActualPrinting() {
   		try {
   			printJob.setPageable(this);
   			// Clearing this makes the first printed page go through the full pageable setup in
   			// setupForNewPageable.
   			currentPageable = null;
	   		if (!silent && !printJob.printDialog()) {
	   			// The finally block still runs on a cancelled dialog and closes the progress
	   			// dialog, though startPrintNotification was never queued.
	   			return;
	   		}
	   		SwingUtilities.invokeLater(new Runnable() {
	   			public void run() { startPrintNotification(); }
	   		});
			try {
				SubxPrintContext.beginPrinting();
				printJob.print();
			} finally {
				SubxPrintContext.endPrinting();
			}
			// Only reached after a completed print. It is static, so the next component created
			// preselects the same printer.
			lastPrintService = printJob.getPrintService();
		} catch (PrinterAbortException pae) {
			// The print was cancelled or aborted; just return.
		} catch (PrinterException pe) {
			throw new RuntimeException(pe);
		} finally {
			try {
				if (currentPageable != null) {
					currentPageable.endPrintJob(currentPageFormat);
				}
				removeAll();
			} finally {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { endPrintNotification(); }
				});
			}
		}
	}

	/**
	 * On Mac, we can't run the print in another thread, so do it here.
	 */
	public void performPrintInEventLoopThread() {
		try {
			printJob.setPageable(this);
			if (silent || printJob.printDialog()) {
				currentPageable = null;
				try {
					SubxPrintContext.beginPrinting();
					printJob.print();
				} finally {
					SubxPrintContext.endPrinting();
				}
				currentPageable.endPrintJob(currentPageFormat);
			}
		} catch (Exception ex) {
			throw new RuntimeException("while printing: ", ex);
		} finally {
			removeAll();
		}
	}

    /**
     * Flag indicating we should print without a print dialog.
     */
	protected boolean silent = false;

    /**
     * Perform the print
     * @param silent If true, suppress printing set-up dialog.
     */
	public final void performPrint(boolean silent) {
		this.silent = silent;
    	String printSetupError = checkForPrintSetupError();
    	// A job with no pages is reported as a setup error and never started.
    	if (getNumberOfPages() == 0) printSetupError = Messages.getString("SubxPrintComponent7"); //$NON-NLS-1$
   		if (printSetupError == null) {
    		// Forces page-time header and footer text to be set on the first page printed.
    		currentlySetupPage = -1;
    		CurrentSession.performInsecurely(new VoidOperation() {
    			public void execute() {
	   	   			if (SubxPrintComponent.this.printInSeparateThread) 
	   	   				performPrintInSeparateThread();
	   	   			else performPrintInEventLoopThread();
    			}
    		});
    	} else if (!silent) printSetupErrorDialog(documentFrame, printSetupError);
	}

    /**
     * Inner class to encapsulate print request.
     */
    private class Printer implements Runnable {
        Graphics graphics;
        PageFormat format;
        int page;
        Printer(Graphics graphics, PageFormat format, int page) {
            this.graphics = graphics; this.format = format; this.page = page;
        }
        public void run() {
            SubxPrintContext.beginPrinting();
            try {
                setupForPage(page);
                // The progress label counts pages from 1.
                updatePrintNotification(page + 1);
                printSetupPage(graphics, format, page);
            } finally { SubxPrintContext.endPrinting(); }
        }
    }

	/**
	 * Implementation of java.awt.print.Printable
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	throws PrinterException {
		// Always answers PAGE_EXISTS, because the page count comes from getNumberOfPages through
		// the Pageable interface. Off OS/X the page is set up and painted on the event dispatch
		// thread by invokeAndWait. A failure there becomes a PrinterException; an interruption
		// becomes a PrinterAbortException, which doTheActualPrinting treats like a cancel.
		try {
	        if (printInSeparateThread) {
		        try { SwingUtilities.invokeAndWait(
		        	new Printer(graphics, pageFormat, pageIndex));
		        } catch (InvocationTargetException e) {
		        	PrinterException pe = new PrinterException(String.valueOf(e.getCause()));
		        	pe.initCause(e.getCause());
		        	throw pe;
		        } catch (Exception e) { throw new PrinterAbortException(e.getMessage()); }
			} else {
				setupForPage(pageIndex);
				printSetupPage(graphics, pageFormat, pageIndex);
			}
		} finally {
			// The current pageable is removed later on the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				// currentPageable is read when this runnable runs, not when it is queued.
				public void run() { remove((Component) currentPageable); }});
		}
		return PAGE_EXISTS;
	}

	public void printSetupPage(Graphics graphics, PageFormat pageFormat,
			int pageIndex) {
		Graphics2D g2 = (Graphics2D)graphics;
		// The hint stays set on the caller's graphics after painting.
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		print(graphics);
	}

	public void previewSetupPage(Graphics graphics, PageFormat pageFormat,
			int pageIndex) {
		try {
			SubxPrintContext.beginPrinting();
			printSetupPage(graphics, pageFormat, pageIndex);
		} finally {
			SubxPrintContext.endPrinting();
			// Unlike printing, preview removes the pageable right after painting.
			clearCurrentPageable();
		}
	}

	/**
	 * Removes the current pageable from the component and detaches it from
	 * the header and footer views.
	 */
	protected void clearCurrentPageable() {
		if (currentPageable != null) {
			remove((JComponent) currentPageable);
			currentPageable = null;
			headerView.setPageable(null);
			footerView.setPageable(null);
		}
	}

	protected void setupToPreviewPage(int pageIndex) {
		clearCurrentPageable();
		// Forces page-time substitution even when previewing the same index again. pageIndex must
		// be below getNumberOfPages, and a pageable with a setup error is left unset.
		currentlySetupPage = -1;
		SubxPageableInfo pageableInfo = getPageableInfoForPageIndex(pageIndex);
		String printSetupError = pageableInfo.printSetupErrorString;
		if (printSetupError == null) setupForPage(pageIndex);
	}

	/**
	 * Index of the page the header and footer were last set up for, or -1.
	 */
	protected int currentlySetupPage = -1;
	protected void setupForPage(int pageIndex) {
		SubxPageableInfo pageableInfo = getPageableInfoForPageIndex(pageIndex);
		if (pageableInfo != null) {
			setupForNewPageable(pageableInfo);
			// Place the current pageable in the component so it is laid out
			// and printed with the header and footer.
			add((Component) currentPageable);
			// The printable size can differ from page to page, so it is fetched on every setup and
			// used by the layout manager.
			currentPagePrintableSize = currentPageable.prepareToPrintPage(pageableInfo.pageWithinPageable, pageableInfo.pageFormat);
			// PrinterJob may call print more than once for the same page index, so page-time text
			// substitution runs only when the index changes. Resetting currentlySetupPage to -1
			// forces it to run again.
			if (pageIndex != currentlySetupPage) {
				if (currentPageFormat.isShowHeader()) {
					headerView.setPageable(currentPageable);
					headerView.doPageTimeTextSubstitution(pageIndex, getNumberOfPages());
				}
				if (currentPageFormat.isShowFooter()) {
					footerView.setPageable(currentPageable);
					footerView.doPageTimeTextSubstitution(pageIndex, getNumberOfPages());
				}
				currentlySetupPage = pageIndex;
			}
			invalidate();
			validate();
		}
	}

	/**
	 * Maps a page index across all pageables to the pageable that owns it, by subtracting each
	 * pageable's page count in list order. For pageables of 3 and 5 pages, index 4 skips the first
	 * (4-3=1) and picks the second with pageWithinPageable 1. This records pageWithinPageable as a
	 * side effect, and an index past the last page returns null.
	 */
	private SubxPageableInfo getPageableInfoForPageIndex(int pageIndex) {
		int page = pageIndex;
		for (Iterator<SubxPageableInfo> i=subxPageables.iterator(); i.hasNext(); ) {
			final SubxPageableInfo pageableInfo = i.next();
			if (page <= pageableInfo.pages-1) {
		    	pageableInfo.pageWithinPageable = page;
    			return pageableInfo;
    		}
			page -= pageableInfo.pages;
		}
		return null;
	}

	/**
	 * When page setup changes, the whole kit and stick can be invalidated.
	 */
	public void pageSetupChanged() {
		// This forces the whole deal to be set once again to the new page setup
		removeHeaderFooter();
		// Cleared so the next synch reloads header and footer even for the same page format
		// object.
		pageFormatForHeaderFooterViews = null;
		// -1 marks the page count as stale.
		numberOfPages = -1;
		currentlySetupPage = -1;
		calculatePageableInfo();
	}

	protected void calculatePageableInfo() {
		numberOfPages = 0;
		for (Iterator<SubxPageableInfo> i=subxPageables.iterator(); i.hasNext(); ) {
			final SubxPageableInfo pageableInfo = i.next();
			pageableInfo.printSetupErrorString = pageableInfo.pageable.canPrint(pageableInfo.pageFormat);
			if (pageableInfo.printSetupErrorString == null) {
				// Pageables with a setup error add no pages to the total.
				pageableInfo.pages = pageableInfo.pageable.getNumberOfPages(pageableInfo.pageFormat);
				numberOfPages += pageableInfo.pages;
			}
		}
	}

	public String checkForPrintSetupError() {
		for (Iterator<SubxPageableInfo> i=subxPageables.iterator(); i.hasNext(); ) {
			final SubxPageableInfo pageableInfo = i.next();
			if (pageableInfo.printSetupErrorString != null) return pageableInfo.printSetupErrorString;
		}
		return null;
	}

	public void printSetupErrorDialog(Component parent, String errorDescription) {
		if (errorDescription == null) {
			errorDescription = Messages.getString("SubxPrintComponent8"); //$NON-NLS-1$
		}
		JOptionPane.showMessageDialog(parent, errorDescription, Messages.getString("SubxPrintComponent9"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}

	protected int numberOfPages = -1;
	public int getNumberOfPages() {
		// The page count is recalculated lazily after pageSetupChanged.
		if (numberOfPages == -1) calculatePageableInfo();
		return numberOfPages;
	}

	/**
	 * Zero-based index of the last page, -1 when there are none.
	 */
	protected int lastPageToPrint() {
		return getNumberOfPages() - 1;
	}

	protected PageFormat getAdjustedPageFormat(XPageFormat subxPageFormat) {
		// While printing, the format is passed through the printer job's validatePage. Otherwise
		// the page format is used as set.
		if (SubxPrintContext.isPrinting())
			return printJob.validatePage(subxPageFormat.getPageFormat());
		else return subxPageFormat.getPageFormat();
	}

	public PageFormat getPageFormat(int pageIndex)
		throws IndexOutOfBoundsException {
			SubxPageableInfo pageableInfo = getPageableInfoForPageIndex(pageIndex);
			if (pageableInfo != null) {
				return getAdjustedPageFormat(pageableInfo.pageFormat);
			}
		return null;
	}

	public Printable getPrintable(int pageIndex)
		throws IndexOutOfBoundsException {
		// The same Printable serves every page; print selects the pageable through setupForPage.
		return this;
	}



	/**
	 * Lays out the header, footer and current pageable according to the
	 * current page format.
	 */
	private class SubxPrintLayoutManager implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void layoutContainer(Container parent) {
			if (currentPageFormat != null) {
				if (headerView != null && currentPageFormat.isShowHeader()) {
					// The bounds are set first so the preferred size is computed at the header's
					// width. Then only its height is taken.
					java.awt.Rectangle rect = currentPageFormat.getHeaderBounds();
					headerView.setBounds(rect);
					Dimension sz = headerView.getPreferredSize();
					rect.height = sz.height;
					headerView.setBounds(rect);
				}

				if (footerView != null && currentPageFormat.isShowFooter()) {
					java.awt.Rectangle rect = currentPageFormat.getFooterBounds();
					footerView.setBounds(rect);
					Dimension sz = footerView.getPreferredSize();
					// The footer is bottom-aligned within its bounds. Bounds at y 700, height 50
					// with a preferred height of 20 give y 730, height 20.
					rect.y += (rect.height - sz.height);
					rect.height = sz.height;
					footerView.setBounds(rect);
				}
				if (currentPageable != null) {
					java.awt.Rectangle rect = currentPageFormat.getBodyBounds();
					if (currentPagePrintableSize != null) {
						if (currentPageFormat.isCenterHorizontally()) {
							// max(0, ...) keeps content wider than the body from shifting left.
							// Body width 500 and content width 300 move x by 100.
							rect.x += Math.max(0, (rect.width-currentPagePrintableSize.width)/2);
						}
						if (currentPageFormat.isCenterVertically()) {
							rect.y += Math.max(0, (rect.height-currentPagePrintableSize.height)/2);
						}
						// The pageable is sized to its printable size, even when that is larger
						// than the body bounds.
						rect.width = currentPagePrintableSize.width;
						rect.height = currentPagePrintableSize.height;
					}
					((Component)currentPageable).setBounds(rect);
				}
			}
		}

		public Dimension minimumLayoutSize(Container parent) {
			// With no page format yet, the component keeps its present size.
			if (currentPageFormat == null) return new Dimension(parent.getWidth(), parent.getHeight());
			else return new Dimension((int)currentPageFormat.getWidth(), (int)currentPageFormat.getHeight());
		}

		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}

		public void removeLayoutComponent(Component comp) {
		}
	}

	// For progress dialog, cancel control
	protected JDialog progressDialog;
	protected JLabel progressLabel;
	protected JProgressBar progressBar;
	protected JButton progressCancelButton;

	/**
	 *  Thread running the current print job.
	 */
	static Thread printThread;
}
