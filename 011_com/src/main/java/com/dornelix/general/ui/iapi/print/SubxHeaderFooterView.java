package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.iapi.swing.SubxComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * A view that prints a header or footer for each page of a document being printed.
 * A header or footer has three sections that contain text with various styles to be printed on
 * the top (header) or bottom (footer) of each page.
 * There are some special codes that can be embedded in the text that will be automatically
 * replaced by the following:
 * <li> {$Date} Inserts the current date in the font of where it is located
 * <li> {$Time} Inserts the current time in the font of where it is located
 * <li> {$UserName} Inserts the name of the current user in the font of where it is located
 * <li> {$Page} Inserts the current page number.
 * <li> {$Pages} Inserts the number of pages in the entire document.
 * The number is fomatted with the same font as where the tag is located.
 */
public class SubxHeaderFooterView extends SubxComponent {
	public static final String sDateMarker = "{$Date}";
	public static final String sTimeMarker = "{$Time}";
	public static final String sPageMarker = "{$Page}";
	public static final String sPagesMarker = "{$Pages}";
	public static final String sUserMarker = "{$UserName}";

	protected XPrintHeaderFooter headerFooter;
	protected JTextPane leftElement;
	protected JTextPane centerElement;
	protected JTextPane rightElement;

	protected StyledDocument partiallyParsedLeftDocument;
	protected StyledDocument partiallyParsedCenterDocument;
	protected StyledDocument partiallyParsedRightDocument;

	protected int totalPages;
	protected int currentPage;
	protected Date date;
	protected int cachedHeight = -1;
	protected SubxPageable pageable;
	
	/**
	 * The panes must be added and handed to the layout manager before newElement, because
	 * newElement resets that layout manager and validates this view.
	 */
	public SubxHeaderFooterView(XPrintHeaderFooter headerFooter, 
			SubxPageable pageable)
	{
		super();
		setOpaque(true);
		setEnabled(false);
		setLayout(createLayoutManager());
		leftElement = new JTextPane();
		centerElement = new JTextPane();
		rightElement = new JTextPane();
		leftElement.setOpaque(false);
		leftElement.setFocusable(false);
		add(leftElement);
		centerElement.setOpaque(false);
		centerElement.setFocusable(false);
		add(centerElement);
		rightElement.setOpaque(false);
		rightElement.setFocusable(false);
		add(rightElement);
		((SubxHeaderFooterLayoutManager)getLayout()).setTextElements(
			leftElement, centerElement, rightElement);
		newElement(headerFooter);
		setPageable(pageable);
	}

	public void newElement(XPrintHeaderFooter headerFooter) {
		this.headerFooter = headerFooter;
		setupDocuments();
		((SubxHeaderFooterLayoutManager)getLayout()).reset();
		invalidate();
		validate();
	}
	
	protected void setupDocuments() {
		if (headerFooter != null ) {
			setBackgroundPaint(headerFooter.getBackgroundColor());
			leftElement.setStyledDocument(cloneOfStyledDocument(headerFooter.getLeftDocument()));
			centerElement.setStyledDocument(cloneOfStyledDocument(headerFooter.getCenterDocument()));
			rightElement.setStyledDocument(cloneOfStyledDocument(headerFooter.getRightDocument()));			
		}
	}
	
	protected LayoutManager createLayoutManager() {
		return new SubxHeaderFooterLayoutManager(this);
	}
	
	/**
	 * Each pane gets its own copy, so marker substitution never changes the documents held by
	 * headerFooter. Anything that is not a SubxStyledDocument yields null.
	 */
	protected StyledDocument cloneOfStyledDocument(StyledDocument sourceDoc) {
		if (sourceDoc == null ||  !(sourceDoc instanceof SubxStyledDocument))
			return null;
		return ((SubxStyledDocument)sourceDoc).clone(); 
	}
	
	/**
	 * Call once per print job, before any doPageTimeTextSubstitution. It rebuilds the panes from
	 * headerFooter, fills in the markers that stay the same on every page, and keeps the result as
	 * the base for each page.
	 */
	public void doPrintTimeTextSubstitution() {
		if (headerFooter != null ) {
			setupDocuments();
			// Taken once, so the Date and Time markers show the same moment on every page.
			date = new Date();
			substituteAutoText(sDateMarker);
			substituteAutoText(sTimeMarker);
			substituteAutoText(sUserMarker);
			partiallyParsedLeftDocument = leftElement.getStyledDocument();
			partiallyParsedCenterDocument = centerElement.getStyledDocument();
			partiallyParsedRightDocument = rightElement.getStyledDocument();
			
		}
	}
	
	/**
	 * The page markers are filled into fresh copies of the per-job documents, so each page finds
	 * its markers again. pageNum counts from zero.
	 */
	public void doPageTimeTextSubstitution(int pageNum, int totalPages) {
		if (headerFooter != null ) {
			currentPage = pageNum;
			this.totalPages = totalPages;
			leftElement.setStyledDocument(cloneOfStyledDocument(partiallyParsedLeftDocument));
			centerElement.setStyledDocument(cloneOfStyledDocument(partiallyParsedCenterDocument));
			rightElement.setStyledDocument(cloneOfStyledDocument(partiallyParsedRightDocument));			

			substituteAutoText(sPageMarker);
			substituteAutoText(sPagesMarker);
		}
	}
	
	protected void substituteAutoText(String textMarker) {
		substituteAutoText(leftElement, textMarker);
		substituteAutoText(centerElement, textMarker);
		substituteAutoText(rightElement, textMarker);
	}

	private void substituteAutoText(JTextPane textPane, String textMarker) {
		String text = textPane.getText();
		// The \r characters are stripped so that string indexes line up with document offsets when
		// line breaks come back as \r\n.
		text = text.replaceAll("\r",""); //$NON-NLS-1$
		int index;
		while ((index = text.indexOf(textMarker)) != -1) {
			textPane.setCaretPosition(index);
			textPane.moveCaretPosition(index + textMarker.length());
			// The marker's attributes are read before it is replaced and then reapplied, so the
			// inserted value takes the marker's font. A null replacement simply deletes the
			// marker.
			Element e = textPane.getStyledDocument().getCharacterElement(index);
			AttributeSet attributeSet =  e.getAttributes();
			String replacementString = valueOfTextMarker(textMarker);
			textPane.replaceSelection(replacementString);
			textPane.setCaretPosition(index);
			if (replacementString != null)
				textPane.moveCaretPosition(index + replacementString.length());
			textPane.setCharacterAttributes(attributeSet, true);
			text = textPane.getText();
			text = text.replaceAll("\r","");			 //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected String valueOfTextMarker(String textMarker) {
		if (textMarker.equals(sDateMarker))
			return DateFormat.getDateInstance(DateFormat.LONG).format(date);
		if (textMarker.equals(sTimeMarker))
			return DateFormat.getTimeInstance().format(date);
		// This converts to a one-based page number, so pageNum 0 prints "1".
		if (textMarker.equals(sPageMarker))
			return String.valueOf(currentPage + 1);
		if (textMarker.equals(sPagesMarker))
			return String.valueOf(totalPages);
		if (textMarker.equals(sUserMarker))
			return System.getProperty("user.name"); //$NON-NLS-1$
		return null;
	}
	
	protected JFrame getFrame() {
		Component p;
		// Walks up the parents and stops at the first JFrame, or at null if there is none.
		for (p=getParent(); p!=null && !(p instanceof JFrame); p=p.getParent());	
	  return (JFrame) p;
	}

	/**
	 * Returns true only when it had to build a frame that is never shown, sized to the format's
	 * body, so that layout has a realized parent.
	 */
	protected boolean ensureInFrame(XPageFormat format) {
		JFrame frame = getFrame();
		if (frame == null) {
			frame = new JFrame();
			frame.setBounds(0, 0, (int)format.getBodyWidth(), (int)format.getBodyHeight());
			frame.getContentPane().add(this);
			frame.addNotify();
			frame.validate();
			return true;
			}
		return false;		
	}

	/**
	 * @return Returns the pageable.
	 */
	public SubxPageable getPageable() {
		return pageable;
	}
	/**
	 * @param pageable The pageable to set.
	 */
	public void setPageable(SubxPageable pageable) {
		this.pageable = pageable;
	}
	
	public void dispose() {}
	
	protected void paintComponent(Graphics g) {
		Color old = g.getColor();
		// The background is filled first because the text panes are not opaque.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(old);
		super.paintComponent(g);
	}
	

	
}
