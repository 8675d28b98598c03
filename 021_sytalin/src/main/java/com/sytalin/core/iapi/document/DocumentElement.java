/*
 * A run of text in a Swing styled document, with two positions: `startOffset` in the source text
 * and `displayStartOffset` in the shown document. As a document listener, it moves the display
 * position when edits land before it. `setDocument` moves the listener from the old document to
 * the new one.
 */
package com.sytalin.core.iapi.document;

import com.dornelix.general.core.api.document.SubxStyledDocument;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentElement implements DocumentListener
{

	protected int startOffset;
	protected int displayStartOffset;
	protected String text;

	protected QExpressionDocumentManager myManager;

	protected SubxStyledDocument document;

	public DocumentElement(QExpressionDocumentManager manager, String text, int startOffset)
	{
		this.myManager = manager;
		this.startOffset = startOffset;
		this.displayStartOffset = this.startOffset;
		this.text = text;
	}

	public DocumentElement(DocumentElement toCopy)
	{
		this.myManager = toCopy.myManager;
		this.startOffset = toCopy.startOffset;
		this.displayStartOffset = toCopy.displayStartOffset;
		this.text = toCopy.text;
	}

	/**
	 * Sets the document that this element is associated with. 
	 */
	public void setDocument(SubxStyledDocument doc)
	{
		if (document != null)
		{
			document.removeDocumentListener(this);
		}

		document = doc;

		if (document != null)
		{
			document.addDocumentListener(this);
		}
	}

	/**
	 * Tells the element to remove any listeners that
	 * have been set on the document it is associated
	 * with. The element will still have its stored
	 * text/offsets, but these will not be changed
	 * in response to document changes.
	 */
	public void unwire()
	{
		setDocument(null);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String newText)
	{
		text = newText;
	}

	public int getDisplayStartOffset()
	{
		return displayStartOffset;
	}

	/**
	 * Maps a source index to its shown position. For example, with start 10 and display start 14,
	 * index 12 gives 16. Indexes outside [start, start+length-1] throw.
	 */
	public int getDisplayOffsetFor(int index)
	{
		if ((index < startOffset) || (index >= startOffset + text.length()))
			throw new IndexOutOfBoundsException("Index : " + index + " not in range " + startOffset + " : " + (startOffset + text.length() - 1));

		return index + displayStartOffset - startOffset;
	}

	protected void shiftDisplayOffset(int shiftAmount)
	{
		displayStartOffset += shiftAmount;
	}

	public int getLength()
	{
		return (text != null) ? text.length() : 0;
	}

	// -------------- Document Listener Methods

	public void changedUpdate(DocumentEvent documentEvent)
	{
	}

	public void insertUpdate(DocumentEvent documentEvent)
	{
		int offset = documentEvent.getOffset();
		int length = documentEvent.getLength();

		// An insert exactly at the display start also shifts it, so text typed at the boundary
		// ends up before the element.
		if (offset <= getDisplayStartOffset())
		{
			shiftDisplayOffset(length);
		}
	}

	public void removeUpdate(DocumentEvent documentEvent)
	{
		int offset = documentEvent.getOffset();
		int length = documentEvent.getLength();

		// The offset moves only when the removed span ends at or before the element. For example,
		// with start 20, removing 10 characters at 5 gives 10. A removal that overlaps the element
		// leaves the offset unchanged.
		if (offset + length <= getDisplayStartOffset())
		{
			shiftDisplayOffset(-length);
		}
	}

	public int getStartOffset()
	{
		return startOffset;
	}

	public int getEndOffset()
	{
		// The end offset is inclusive; empty text gives startOffset-1.
		return startOffset + text.length() - 1;
	}

	/**
	 * Moves only the source offset; the display offset is left unchanged.
	 */
	public void shiftOffsets(int lengthDiff)
	{
		startOffset += lengthDiff;
	}
}
