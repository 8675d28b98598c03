/*
 * Builds a page-setup tab with two stacked sections, header above footer, each holding a preview,
 * a combo box for choosing an entry, an edit button and an add button. Both sections read and
 * write the page format returned by the dialog's getWorkingSharedPageFormat. They create or remove
 * entries through the document's header/footer manager. The constructor only stores collaborators
 * and computes labelLineWidth, so construct() must be called afterwards to build the sections that
 * use them. Every control's enabled state follows the page format source's permission check, and
 * listener registration is forwarded to an IndirectNotifier.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QHeaderFooterManager;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.print.SubxHeaderFooterView;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.AbstractBorder;

/**
 * A component suitable for presenting in a page setup dialog that allows
 * viewing/editing headers and footers.
 */


public class PageSetupHeaderFooter extends JComponent implements INotifier {
	
	protected QHeaderFooterManager headerFooterManager;
	protected IPageFormatSource source;
	protected QSharedPageFormat pageFormat;
	protected ArrayList<SubxHeaderFooter> oldHeaders, oldFooters;
	
	protected final int cButtonHeight = 20;
	protected final int cButtonWidth = 70;
	
	/**
	 * Every addListener and removeListener call on this component is forwarded to this notifier.
	 */
	protected IndirectNotifier notifier = new IndirectNotifier();
	protected DocumentFrame documentFrame;
	
	/**
	 * Supplies the working page format, and its owner becomes the parent frame of the edit dialog.
	 */
	PageSetupDialog dialog;
	/**
	 * Width in pixels of each section's label line, also used to size the preview (see
	 * HeaderFooterPreview).
	 */
	int labelLineWidth;
	
	private static final int indentX = 6;
	static Color whitish = new Color(255,255,248);
	/**
	 * The darker of the two colours scattered by PreviewBorder; whitish is the lighter one and
	 * also the preview's default fill.
	 */
	static Color bg = SubxColors.getMenuBarBackground();
	
	public PageSetupHeaderFooter(IPageFormatSource pageFormatSource, 
			QModelDocument modelDocument, 
			DocumentFrame documentFrame,
			PageSetupDialog dialog) {
		this.source = pageFormatSource;
		this.pageFormat = dialog.getWorkingSharedPageFormat();
		this.documentFrame = documentFrame;
		// The cast requires the model document to be a QInternalModelDocument, otherwise a
		// ClassCastException is thrown here.
		headerFooterManager = ((QInternalModelDocument)modelDocument).getHeaderFooterManager();
		
		this.dialog = dialog;
		setName("HeaderFooter");
		
		// 415 - 30 gives 385 pixels.
		labelLineWidth = 415 - 30;
	}
	
	/**
	 * Adds the header section before the footer on a Y-axis BoxLayout, so the header sits on top;
	 * call once, after the constructor.
	 */
	void construct() {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		HeaderPanel headerPanel = new HeaderPanel();
		headerPanel.construct();
		add(headerPanel);
		
		FooterPanel footerPanel = new FooterPanel();
		footerPanel.construct();
		add(footerPanel);
		
		validate();
		
	}
	
	/**
	 * Drives the enabled state of the combo box and both buttons; the edit button additionally
	 * needs a shown header or footer.
	 */
	protected boolean canChangeHeaderFooter() {
		return IPageFormatSource.cCanChangeHeaderFooter.checkPermission(source, null);
	}
	
	/**
	 * Implementation of the INotifier interface
	 */
	public boolean addListener(IListener listener) {
		return notifier.addListener( listener);
	}
	
	public boolean removeListener(IListener listener) {
		return notifier.removeListener( listener);
	}
	
	/**
	 * A base class for combo-box based editing components for headers and footers.
	 */
	private abstract class HeaderFooterPanel extends UpdatablePanel {
		
		protected JButton editButton;
		protected JButton addButton;
		protected JComboBox headerFooterComboBox;
		protected String labelText;
		/**
		 * Holds the preview for whichever section this panel is, header or footer.
		 */
		protected HeaderFooterPreview headerPreview;
		
		protected HeaderFooterPanel(String labelText) {
			this.labelText = labelText;
			setName(labelText);
		}
		
		
		/**
		 * Nests the boxes so the label line spans the top and everything below is shifted right by
		 * indentX; previewAtTop decides whether the preview goes above or below the controls row.
		 */
		protected void construct() {
			
			Box outsideBox = new Box (BoxLayout.Y_AXIS);
			outsideBox.setName("OutsideBox");
			
			Box indentBox = new Box (BoxLayout.X_AXIS);
			indentBox.setName("IndentBox");
			
			Box insideBox = new Box (BoxLayout.Y_AXIS);
			insideBox.setName("InsideBox");
			
			Box controlsBox = new Box (BoxLayout.X_AXIS);
			controlsBox.setName("ControlsBox");
			
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			add(outsideBox);
			LabelLine headerLayoutLine = new LabelLine(labelText, labelLineWidth);
			headerLayoutLine.setName("LayoutLine1");
			outsideBox.add(headerLayoutLine);
			
			outsideBox.add(indentBox);
			indentBox.add(Box.createHorizontalStrut(indentX));
			indentBox.add(insideBox);	
			
			headerPreview = new HeaderFooterPreview();
			headerPreview.setName ("HeaderPreview");
			// The first preview comes from getHeaderFooter without checking
			// headerFooterIsSelected, unlike the combo action below, which shows an empty preview
			// when none is shown.
			headerPreview.displayHeaderFooter( getHeaderFooter());
			if (previewAtTop()) {
				// A header border puts its fuzz along the bottom edge; a footer border puts it
				// along the top.
				headerPreview.setBorder(new PreviewBorder(true));
				insideBox.add(headerPreview);
				insideBox.add(Box.createVerticalStrut(5));
				insideBox.add(controlsBox);
			}
			else {
				headerPreview.setBorder(new PreviewBorder(false));
				insideBox.add(controlsBox);
				insideBox.add(Box.createVerticalStrut(5));
				insideBox.add(headerPreview);
			}
			controlsBox.add( Box.createHorizontalStrut(5));
			JLabel label = new JLabel(Messages.getString("PageSetupHeaderFooter7")); //$NON-NLS-1$
			label.setName("SelectLabel");
			controlsBox.add(label);
			
			AbstractInspectorAction<SubxHeaderFooter> action = 
				new AbstractInspectorAction<SubxHeaderFooter> () {
				
				// Shows the current entry when one is shown, otherwise clears the preview, then
				// calls the panel's update().
				protected void performAction(ActionEvent evt) {
					if (headerFooterIsSelected()) {
						headerPreview.displayHeaderFooter( getHeaderFooter());
					}
					else {
						headerPreview.displayHeaderFooter( null);
					}
					HeaderFooterPanel.this.update();
				}
				
				protected void updateAction () {
					setEnabled( canChangeHeaderFooter());
				}
				
			};
		
			addAction(action);
			// getComboBoxModel builds a fresh model over the manager and page format on each call.
			headerFooterComboBox = new JComboBox(getComboBoxModel());
			headerFooterComboBox.setAction(action);
			headerFooterComboBox.setName("HeaderCombo");
			// Fixes the width at 160 pixels while keeping the combo box's own preferred height.
			headerFooterComboBox.setPreferredSize(new Dimension(160, headerFooterComboBox.getPreferredSize().height));
			controlsBox.add(headerFooterComboBox);
			
			controlsBox.add( Box.createHorizontalStrut(5));
			
			AbstractWidgetAction<Void> action2 = new AbstractWidgetAction<Void>(this) {
				
				@Override
				protected void performAction(IWidget<Void> part) {
					editHeaderFooter( getHeaderFooter());
				}

				@Override
				protected void init() {
					super.init();
					setName(Messages.getString("PageSetupHeaderFooter10")); //$NON-NLS-1$
				}

				@Override
				protected void updateAction() {
					// Editing needs both the permission and a shown entry, since the edit dialog
					// is opened on getHeaderFooter().
					setEnabled(canChangeHeaderFooter() && headerFooterIsSelected());
				}
			
			};
			addAction(action2);
			editButton = new Button(action2);
			editButton.setName("EditButton");
			controlsBox.add(editButton);
			
			controlsBox.add( Box.createHorizontalStrut(5));
			
			AbstractWidgetAction<Void> action3 = 
				new AbstractWidgetAction<Void>(this) {
				
				@Override
				protected void performAction(IWidget<Void> part) {
					addHeaderFooter();
					// The model is rebuilt after every add, whether the new entry was kept or
					// removed, so the list reflects the manager's current entries.
					headerFooterComboBox.setModel(getComboBoxModel());
				}

				@Override
				protected void init() {
					super.init();
					setName( Messages.getString("PageSetupHeaderFooter12")); //$NON-NLS-1$
				}

				@Override
				protected void updateAction() {
					setEnabled(canChangeHeaderFooter());
				}
			
			};
			addAction(action3);
			addButton = new Button(action3);
			addButton.setName("AddButton");
			controlsBox.add(addButton);			
			
			controlsBox.add( Box.createHorizontalGlue());
			
			// Runs after all three actions are registered, so their initial state is set before
			// layout.
			update();
			validate();
		}
		
		protected abstract boolean headerFooterIsSelected();
		
		protected abstract XPrintHeaderFooter getHeaderFooter();
		
		protected abstract ComboBoxModel getComboBoxModel();
		
		protected abstract void addHeaderFooter();
		
		protected abstract boolean previewAtTop();
		
		protected abstract boolean isHeader();
		
		/**
		 * Opens a modal edit dialog on the given entry, titled with its name, and returns whether
		 * the user confirmed. The owner of the page setup dialog is cast to Frame, so that owner
		 * must be a Frame.
		 */
		protected boolean editHeaderFooter (XPrintHeaderFooter headerFooter) {
			
			EditHeaderFooterDialog dlg = new
				EditHeaderFooterDialog((Frame)dialog.getOwner(),
						headerFooter, headerFooterManager);
			
			dlg.setLocationRelativeTo(this);
			// Being modal, setVisible blocks until the dialog closes, so okd() below reads the
			// final choice.
			dlg.setModal(true);
			dlg.setTitle(Printf.format(Messages.getString("PageSetupHeaderFooter14"), new Object[]{headerFooter.getName()})); //$NON-NLS-1$
			dlg.setVisible(true);
			
			boolean okd = dlg.okd();
			
			// Refreshes the preview from the page format's current entry whether the dialog was
			// confirmed or not.
			headerPreview.displayHeaderFooter( getHeaderFooter());
			return (okd);
		}

		
	}
	
	private class HeaderPanel extends HeaderFooterPanel {
		
		public HeaderPanel() {
			super(Messages.getString("PageSetupHeaderFooter15")); //$NON-NLS-1$
		}
		
		protected boolean isHeader() {
			return true;
		}
		
		protected boolean previewAtTop() {
			return true;
		}
		
		protected boolean headerFooterIsSelected() {
			return pageFormat.isShowHeader();
		}
		
		protected ComboBoxModel getComboBoxModel() {
			return new HeaderComboBoxModel(headerFooterManager, pageFormat);
		}
		
		protected XPrintHeaderFooter getHeaderFooter() {
			return pageFormat.getHeader();
		}
		
		/**
		 * Creates a header through the manager and opens it for editing. If confirmed, it becomes
		 * the page format's header and is previewed; this second display is needed because
		 * editHeaderFooter previewed the old header. If cancelled, it is removed from the manager
		 * again.
		 */
		protected void addHeaderFooter() {
			SubxHeaderFooter newHeader = headerFooterManager.createHeader();
			if (editHeaderFooter( newHeader)) {
				pageFormat.setHeader(newHeader);
				headerPreview.displayHeaderFooter(newHeader);
			}
			else {
				headerFooterManager.removeHeader(newHeader);
			}
		}

	}
	
	private class FooterPanel extends HeaderFooterPanel {
			
		public FooterPanel() {
			super(Messages.getString("PageSetupHeaderFooter16")); //$NON-NLS-1$
		}
		
		protected boolean isHeader() {
			return false;
		}
		
		protected boolean previewAtTop() {
			return false;
		}
		
		protected ComboBoxModel getComboBoxModel() {
			return new FooterComboBoxModel(headerFooterManager, pageFormat);
		}
		
		
		protected boolean headerFooterIsSelected() {
			return pageFormat.isShowFooter();
		}
		
		protected XPrintHeaderFooter getHeaderFooter() {
			return pageFormat.getFooter();
		}
		
		/**
		 * Mirrors HeaderPanel.addHeaderFooter using the manager's footer calls and the page
		 * format's footer.
		 */
		protected void addHeaderFooter() {
			SubxHeaderFooter newFooter = headerFooterManager.createFooter();
			if (editHeaderFooter( newFooter)) {
				pageFormat.setFooter(newFooter);
				headerPreview.displayHeaderFooter(newFooter);
			}
			else {
				headerFooterManager.removeFooter(newFooter);
			}
		}
			
	}
	
	/**
	 * A component for displaying the "look" of the headers and footers in the 
	 * current page format.
	 */
	private class HeaderFooterPreview extends JComponent {
		
		/**
		 * Stays null until the first non-null entry is displayed.
		 */
		protected SubxHeaderFooterView headerFooterView = null;
		protected XPrintHeaderFooter headerFooter;
		
		public HeaderFooterPreview() {
			setLayout(new BorderLayout());
			// With labelLineWidth 385 and indentX 6 this is 379 by 60 pixels; the equal maximum
			// size stops BoxLayout from stretching it.
			Dimension d = new Dimension(labelLineWidth - indentX, 60);
			setPreferredSize(d);
			setMaximumSize(d);
			setEnabled(false);
		}
		
		/**
		 * Swaps the embedded view: any previous view is removed, and for a non-null entry a new
		 * view is added, laid out and given its text substitutions. For null only a repaint
		 * happens, so paintComponent draws the plain background.
		 */
		public void displayHeaderFooter (XPrintHeaderFooter headerFooter) {
			this.headerFooter = headerFooter;
			if (headerFooterView != null) {
				remove(headerFooterView);
			}
			if (headerFooter != null) {
				headerFooterView = new SytalinHeaderFooterView(headerFooter, null, documentFrame);
				add(headerFooterView);
				revalidate();
				update();
			}
			else {
				repaint();
			}
		}
		
		protected void paintComponent(Graphics g) {
			
			// A non-white background colour fills the whole area through SubxColor.fill; a white
			// background or no entry falls back to whitish (255,255,248).
			if (headerFooter != null && !headerFooter.getBackgroundColor().equals( SubxColor.WHITE)) {
				headerFooter.getBackgroundColor().fill((Graphics2D)g, new SubxRectangle(0.0,0.0,getWidth(), getHeight()));
			}
			else {
				g.setColor(whitish);
				g.fillRect(0,0, getWidth(), getHeight());
			}
			
		}
		
		protected void update() {
			if (headerFooterView != null) {
				// Text substitution runs only when a view exists, then the preview repaints.
				headerFooterView.doPrintTimeTextSubstitution();
				headerFooterView.doPageTimeTextSubstitution(0, 1);
				repaint();
			}
		}

	}
	
	/**
	 * Generates the fuzzed border for the preview
	 */

	public static class PreviewBorder extends AbstractBorder {
		
		boolean isHeader;
		int numFuzzRows = 2;
		/**
		 * With numFuzzRows 2 this is 1/2/2 = 0.25, and the step is 0.5.
		 */
		double baseThreshhold = 1/(double)numFuzzRows/2;
		double threshholdStep = baseThreshhold*2;
		
		public PreviewBorder (boolean isHeader) {
			this.isHeader = isHeader;
		}
		
		/**
		 * The fuzzed side gets numFuzzRows pixels of inset, and the other three sides 1 pixel
		 * each.
		 */
		public Insets getBorderInsets(Component c) {
			if (isHeader) {
				return new Insets(1,1, numFuzzRows, 1 );
			}
			else {
				return new Insets(numFuzzRows,1,1,1);
			}
		}

		/**
		 * Picks bg when a random value exceeds 0.25 + 0.5*row: row 0 is bg about 75% of the time,
		 * row 1 about 25%, so the border fades from gray-ish into whitish.
		 */
		Color getRandomColor(int row) {
			return (Math.random() > baseThreshhold + threshholdStep*row)? bg : whitish;
		}

		/**
		 * Draws solid gray lines on the three plain sides, then colours the fuzz pixel by pixel
		 * with fresh random values, so the pattern changes on every repaint.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y,
				int w, int h) {
			
			g.setColor(Color.GRAY);
			if (isHeader) {
				g.drawLine(x, y, x, y+ h-1);
				g.drawLine(x, y, x+w-1, y);
				g.drawLine(x+w-1, y, x+w-1, y+h-1);
				
				// draw "fuzz" at bottom
				for (int row = 0; row < numFuzzRows; row++) {
					for (int col = 0; col < w; col++) {
						g.setColor( getRandomColor(row));
						// Row 0 is the bottom pixel row, and higher rows move upward into the
						// component.
						g.drawLine(x+col,y+h-1-row, x+col,y+h-1-row);
					}
				}
			}
			else {
				g.drawLine(x,y, x, y+h-1);
				g.drawLine( x,y+h-1, x+w-1,y+h-1);
				g.drawLine(x+w-1,y, x+w-1,y+h-1);
				
				// draw "fuzz" at top
				for (int row = 0; row < numFuzzRows; row++) {
					for (int col = 0; col < w; col++) {
						g.setColor( getRandomColor(row));
						// Row 0 is the top pixel row, and higher rows move downward into the
						// component.
						g.drawLine(x+col,y+row, x+col,y+row);
					}
				}
				
			}
			
		}
	}

}
