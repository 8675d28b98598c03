/*
 * A Swing print-preview pane: a toolbar of print, page-setup, layout, navigation and close
 * controls sits above a gray panel holding a grid of page holders. The layout combo box sets
 * across and down, addPreviewHolders rebuilds one holder per grid cell, and PreviewLayoutManager
 * sizes each holder to its page's aspect ratio inside its cell. Navigation moves
 * firstPageOnScreen, and synchPrintComponentHolders then gives the holders consecutive page
 * indices from it. The layout manager reads the outer pane's across, down, firstPageOnScreen and
 * previewHolders directly, so these must be updated before the panel is laid out.
 */
package com.dornelix.general.ui.iapi.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SubxPrintPreviewPane
	extends JComponent
	implements ActionListener 
{

	protected SubxPrintComponent			printComponent;

	protected JButton 					printButton;
	protected JButton 					pageSetupButton;
	protected JButton 					firstButton;
	protected JButton 					previousButton;
	protected JButton 					nextButton;
	protected JButton 					lastButton;
	protected JButton 					closeButton;
	protected ArrayList<SubxPreviewPrintComponentHolder> 	previewHolders;
	protected PreviewContentPane 			previewPanel;
	protected JComboBox 				comboBox;
	/**
	 * firstPageOnScreen is the page index shown in the first holder; lastPage is treated as an
	 * inclusive last index; holdersOnScreen equals across times down after each addPreviewHolders
	 * call.
	 */
	protected int 						firstPageOnScreen;
	protected int 						lastPage;
	protected int 						holdersOnScreen;
	protected int 						across;
	protected int 						down;

	/**
	 * Combo entries map by index to grids (across x down): 0 is 1x1, 1 is 2x1, 2 is 3x1, 3 is 2x2,
	 * 4 is 3x2 and 5 is 3x3, as decoded in actionPerformed.
	 */
	String[] pageLayouts = {
		 Messages.getString("SubxPrintPreviewPane0"), //$NON-NLS-1$
		 Messages.getString("SubxPrintPreviewPane1"), //$NON-NLS-1$
		 Messages.getString("SubxPrintPreviewPane2"), //$NON-NLS-1$
		 Messages.getString("SubxPrintPreviewPane3"), //$NON-NLS-1$
		 Messages.getString("SubxPrintPreviewPane4"), //$NON-NLS-1$
		 Messages.getString("SubxPrintPreviewPane5"), //$NON-NLS-1$
	};

	public SubxPrintPreviewPane(SubxPrintComponent printComponent) {
		this(printComponent, 0);
	}

	/**
	 * lastPage is read before construct, because construct enables the navigation buttons from it;
	 * holders get their real page indices only in the final synch call.
	 */
	public SubxPrintPreviewPane(SubxPrintComponent printComponent, int currPage) {
		this.printComponent = printComponent;
		firstPageOnScreen 	= currPage;
		lastPage 			= printComponent.lastPageToPrint();
		previewHolders 		= new ArrayList<>();
		setOpaque(true);
		construct();
		synchPrintComponentHolders();
	}

	protected void construct()
	{
		// Starts as a single page, matching combo index 0; addPreviewHolders reads these values to
		// size the grid.
		across 	= 1;
		down 	= 1;

		setLayout(new BorderLayout());

		// A single listener instance marks every mouse event on the toolbar and the preview panel
		// as consumed.
		MouseConsumer mouseConsumer = new MouseConsumer();

		// The top button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.addMouseListener(mouseConsumer);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK),
			BorderFactory.createEmptyBorder(3, 0, 3, 0)));

		//
		// The top button panel necessary
		//
		addButtons(buttonPanel);
		add(buttonPanel, BorderLayout.NORTH);

		//
		// The print pane
		//
		previewPanel = new PreviewContentPane();
		previewPanel.addMouseListener(mouseConsumer);
		previewPanel.setLayout(new PreviewLayoutManager());
		// Must follow creating previewPanel and setting its layout, since addPreviewHolders lays
		// out previewPanel through getLayout().
		addPreviewHolders();
		add(previewPanel, BorderLayout.CENTER);

		// Enable the appropriate buttons.
		enableNavigationButtons();

		invalidate();
	}

	/**
	 * Controls are added left to right between two glue boxes, so the row is centered; each
	 * control is registered with this pane as its action listener.
	 */
	protected void addButtons(JPanel buttonPanel)
	{
		// Add glue for centering
		buttonPanel.add(Box.createGlue());

		// Add the print button
		printButton = new JButton(Messages.getString("SubxPrintPreviewPane6")); //$NON-NLS-1$
		printButton.addActionListener(this);
		addButton(buttonPanel, printButton);

		// Add the page setup button
		pageSetupButton = new JButton(Messages.getString("SubxPrintPreviewPane7")); //$NON-NLS-1$
		pageSetupButton.addActionListener(this);
		addButton(buttonPanel, pageSetupButton);

		// Add the combo box
		comboBox = new JComboBox<>(pageLayouts);
		comboBox.setSelectedIndex(0);
		comboBox.addActionListener(this);
		addButton(buttonPanel, comboBox);

		// Add the first page button
		firstButton = new JButton(Messages.getString("SubxPrintPreviewPane8")); //$NON-NLS-1$
		firstButton.addActionListener(this);
		addButton(buttonPanel, firstButton);

		// Add the previous page button
		previousButton = new JButton(Messages.getString("SubxPrintPreviewPane9")); //$NON-NLS-1$
		previousButton.addActionListener(this);
		addButton(buttonPanel, previousButton);

		// Add the next page button
		nextButton = new JButton(Messages.getString("SubxPrintPreviewPane10")); //$NON-NLS-1$
		nextButton.addActionListener(this);
		addButton(buttonPanel, nextButton);

		// Add the last page button
		lastButton = new JButton(Messages.getString("SubxPrintPreviewPane11")); //$NON-NLS-1$
		lastButton.addActionListener(this);
		addButton(buttonPanel, lastButton);

		// Add the close button
		closeButton = new JButton(Messages.getString("SubxPrintPreviewPane12")); //$NON-NLS-1$
		closeButton.addActionListener(this);
		addButton(buttonPanel, closeButton);

		// Add glue again
		buttonPanel.add(Box.createGlue());

		buttonPanel.validate();
	}

	protected void addButton(JPanel buttonPanel, JComponent comp)
	{
		buttonPanel.add(comp);
		buttonPanel.add(Box.createHorizontalStrut(5));
	}

	/**
	 * Discards all holders and creates across*down new ones; their constructor page numbers are
	 * replaced by the next synchPrintComponentHolders call.
	 */
	protected void addPreviewHolders()
	{
		previewHolders.clear();
		previewPanel.removeAll();

		holdersOnScreen = across*down;

		for (int page = 0; page < holdersOnScreen; ++page) {
			SubxPreviewPrintComponentHolder previewHolder = new SubxPreviewPrintComponentHolder(printComponent, page);
			previewHolders.add(previewHolder);
		}

		for(SubxPreviewPrintComponentHolder previewHolder : previewHolders ) {
			previewPanel.add(previewHolder);
		}
		previewPanel.getLayout().layoutContainer(previewPanel);
	}

	/**
	 * Null checks let the method run even if addButtons leaves a button unassigned. Example:
	 * lastPage 9 with 4 holders enables Next at first page 5 (5 <= 5) but not at 6.
	 */
	protected void enableNavigationButtons()
	{
		if (firstButton != null) {
			firstButton.setEnabled(firstPageOnScreen > 0);
		}

		if (previousButton != null) {
			previousButton.setEnabled(firstPageOnScreen > 0);
		}

		if (nextButton != null) {
			nextButton.setEnabled(firstPageOnScreen <= lastPage - holdersOnScreen);
		}

		if (lastButton != null) {
			lastButton.setEnabled(firstPageOnScreen <= lastPage - holdersOnScreen);
		}
	}

	/**
	 * Dispatches on the event source; every branch falls through to enableNavigationButtons, so
	 * button states follow the new position or grid.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == closeButton) {
			closePrintPreview();
		}
		else if (e.getSource() == printButton ) { // Perform a print operation
			onPrint();
		}
		else if (e.getSource() == pageSetupButton ) { // Perform a page setup operation
			onPageSetup();

			// After page setup the holders are rebuilt and the print component is notified, since
			// page formats, and with them holder shapes and page count, may have changed.
			previewPanel.invalidate();
			previewPanel.validate();

			addPreviewHolders();
			printDefinitionChanged();
			repaint();
		}
		else if (e.getSource() == firstButton) {
			toStart();
		}
		else if (e.getSource() == previousButton) {
			backUp();
		}
		else if (e.getSource() == nextButton) {
			advance();
		}
		else if (e.getSource() == lastButton) {
			toEnd();
		}
		else if (e.getSource() == comboBox) {
			// Example: index 4 gives across 3 (neither 0, 1 nor 3) and down 2, so six holders.
			int selectedIndex = comboBox.getSelectedIndex();
			if (selectedIndex == 0) {
				across = 1;
			}
			else if (selectedIndex == 1 || selectedIndex == 3) {
				across = 2;
			}
			else {
				across = 3;
			}

			if (selectedIndex < 3) {
				down = 1;
			}
			else if (selectedIndex == 3 || selectedIndex == 4) {
				down = 2;
			}
			else {
				down = 3;
			}
			addPreviewHolders();
			repaint();

			printDefinitionChanged();
		}

		enableNavigationButtons();
	}

	/**
	 * Notifies the print component, then reloads the page count and clamps the first page.
	 * Example: lastPage 9, 4 holders, first 8 gives min(8, 6) = 6; with lastPage 2 and 9 holders
	 * the min is -6, raised to 0.
	 */
	protected void printDefinitionChanged()
	{
		/*
		 * Notify the SubxPrintComponent.
		 */
		printComponent.pageSetupChanged();

		// Set the last page value
		lastPage = printComponent.lastPageToPrint();

		// Check to see if we are showing holders that don't exist anymore.
		firstPageOnScreen = Math.max(0, Math.min(firstPageOnScreen, lastPage - holdersOnScreen + 1));
		enableNavigationButtons();
		
		// Holders are reset before being given new page indices by the synch below.
		resetPrintComponentHolders();

		previewPanel.invalidate();
		previewPanel.validate();
		synchPrintComponentHolders();

		// Checked after the preview is refreshed; a non-null message is shown in a dialog parented
		// to the preview panel.
		String printSetupError = printComponent.checkForPrintSetupError();
		if (printSetupError != null) {
			printComponent.printSetupErrorDialog(previewPanel, printSetupError);
		}
	}

	/**
	 * Hides the pane and disposes the print component; the pane itself stays in its parent.
	 */
	protected void onClose()
	{
		setVisible(false);
		printComponent.dispose();
	}

	/**
	 * Moves one screenful forward but pulls back so the last screen ends on the last page.
	 * Example: lastPage 9, 4 holders: 0 becomes 4 (pages 4 to 7), then 8 becomes 9 - 3 = 6.
	 */
	protected void advance()
	{
		firstPageOnScreen += holdersOnScreen;
		if (firstPageOnScreen + holdersOnScreen > lastPage) {
			firstPageOnScreen = lastPage - (holdersOnScreen - 1);
		}
		previewPanel.invalidate();
		previewPanel.validate();
		synchPrintComponentHolders();
	}

	protected void toStart()
	{
		firstPageOnScreen = 0;
		previewPanel.invalidate();
		previewPanel.validate();
		synchPrintComponentHolders();
	}

	/**
	 * Places the last page in the final holder, e.g. lastPage 9 with 4 holders starts at 6.
	 */
	protected void toEnd()
	{
		firstPageOnScreen = lastPage - (holdersOnScreen - 1);
		previewPanel.invalidate();
		previewPanel.validate();
		synchPrintComponentHolders();
	}

	/**
	 * Moves one screenful back, clamping at page 0.
	 */
	protected void backUp()
	{
		firstPageOnScreen -= holdersOnScreen;
		if (firstPageOnScreen < 0) {
			firstPageOnScreen = 0;
		}
		previewPanel.invalidate();
		previewPanel.validate();
		synchPrintComponentHolders();
	}

	protected void onPrint()
	{
		// Allow the printComponent to do the printing.
		printComponent.performPrint(false);
	}

	// Bring up the page setup dialog.
	protected void onPageSetup()
	{
	}

	/**
	 * Assigns consecutive pages from firstPageOnScreen in holder order; holders past lastPage get
	 * -1. Example: first 6, lastPage 7, 4 holders gives 6, 7, -1, -1.
	 */
	protected void synchPrintComponentHolders() 
	{
		Iterator<SubxPreviewPrintComponentHolder> iterator = previewHolders.iterator();
		for (int currPage = firstPageOnScreen; iterator.hasNext(); ) {
			SubxPreviewPrintComponentHolder holder = iterator.next();
			if (currPage <= lastPage) {
				holder.setPageIndex(currPage++);
			}
			else {
				holder.setPageIndex(-1);
			}
			holder.repaint();
		}
	}

	protected void resetPrintComponentHolders() 
	{
		Iterator<SubxPreviewPrintComponentHolder> iterator = previewHolders.iterator();
		while(iterator.hasNext()) {
			iterator.next().reset();
		}
	}

	/**
	 * Returns the smaller of the width and height ratios of actual to preferred size, so both
	 * dimensions fit at that scale.
	 */
	protected double calculateScale() 
	{
		Dimension dim =  getPreferredSize();
		int width = getWidth();
		int height = getHeight();
		return Math.min((double) width / dim.width, (double) height / dim.height);
	}

	public void closePrintPreview() {
		onClose();
	}

	protected class PreviewLayoutManager implements LayoutManager 
	{

		protected int widthPerPage;
		protected int heightPerPage;
		protected int horizontalSpacing = 5;
		protected int verticalSpacing   = 5;
		
		public PreviewLayoutManager() {}

		public void addLayoutComponent(String name, Component comp) {}

		/**
		 * Splits the parent into equal cells with 5-pixel gaps. Example: width 400, across 2 gives
		 * (400 - 15) / 2 + 1 = 193; left goes 5, 203, then 401, which reaches 400 and wraps to the
		 * next row.
		 */
		public void layoutContainer(Container parent)
		{
			int left 	= horizontalSpacing;
			int top 	= verticalSpacing;
			int widthPerHolder = (parent.getWidth() - (across + 1) * horizontalSpacing) / across + 1;
			int heightPerHolder = (parent.getHeight() - (down + 1) * verticalSpacing) / down + 1;
			
			Iterator<SubxPreviewPrintComponentHolder> iterator = previewHolders.iterator();
			for (int page = firstPageOnScreen; iterator.hasNext(); ) {
				SubxPreviewPrintComponentHolder previewHolder = iterator.next();
				Rectangle absoluteBounds = new Rectangle(left, top, widthPerHolder, heightPerHolder);
				
				// The page counter starts at firstPageOnScreen, matching the indices synch
				// assigns; a null format leaves that holder's bounds unchanged and does not
				// advance the cell position.
				PageFormat thisPageFormat = printComponent.getPageFormat(page++);
				if (thisPageFormat != null) {
					
					Rectangle paperBounds = new Rectangle(0, 0, (int) thisPageFormat.getWidth(), (int) thisPageFormat.getHeight());
					paperBounds = centerRectangle(paperBounds, absoluteBounds);
					
					previewHolder.setBounds(paperBounds.x, paperBounds.y, paperBounds.width, paperBounds.height);
					left += widthPerHolder + horizontalSpacing;
					
					if (left >= parent.getWidth()) {
						left = horizontalSpacing;
						top += heightPerHolder + verticalSpacing;
					}
				}
			}
		}

		/**
		 * Scales shapeRect to fit boundsRect keeping its aspect ratio, then centers it; boundsRect
		 * itself is modified and returned. Example: shape 100x200 in a 300x300 cell gives ratio
		 * 1.5, size 150x300 at x offset 75, y offset 0.
		 */
		protected Rectangle centerRectangle(Rectangle shapeRect, Rectangle boundsRect)
		{
			Rectangle centeredRect = boundsRect;
			double ratio = Math.min((double) boundsRect.height / shapeRect.height, (double) boundsRect.width / shapeRect.width);
			int scaledWidth = (int) (ratio * shapeRect.width);
			centeredRect.x = boundsRect.x + (boundsRect.width - scaledWidth) / 2;
			centeredRect.width = scaledWidth;
			
			int scaledHeight = (int) (ratio * shapeRect.height);
			centeredRect.y = boundsRect.y + (boundsRect.height - scaledHeight) / 2;
			centeredRect.height = scaledHeight;
			return centeredRect;
		}

		/**
		 * Reports the parent's current size as both minimum and preferred size.
		 */
		public Dimension minimumLayoutSize(Container parent)
		{
			return new Dimension(parent.getWidth(), parent.getHeight());
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			return minimumLayoutSize(parent);
		}

		public void removeLayoutComponent(Component comp) {}

	}

	protected class PreviewContentPane extends JPanel 
	{
		public PreviewContentPane() {
			setOpaque(true);
		}

		/**
		 * Fills the whole panel with gray as the background behind the page holders.
		 */
		protected void paintComponent(Graphics g) 
		{
			Rectangle bounds = getBounds();
			g.setColor(Color.GRAY);
			g.fillRect(0, 0, bounds.width, bounds.height);
		}
	}

	protected class MouseConsumer implements MouseListener 
	{
		public MouseConsumer() {}
		
		public void mouseClicked(MouseEvent e) { e.consume(); }
		
		public void mousePressed(MouseEvent e) { e.consume(); }
		
		public void mouseReleased(MouseEvent e) { e.consume(); }
		
		public void mouseEntered(MouseEvent e) { e.consume(); }
		
		public void mouseExited(MouseEvent e) { e.consume(); } 
	}

}
