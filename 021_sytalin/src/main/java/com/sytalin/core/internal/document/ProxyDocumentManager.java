/*
 * Keeps a display document in step with an editor document whose text mixes plain text with
 * expressions written in curly braces. Edits to the editor document arrive through the Swing
 * DocumentListener methods. When the sequence of plain and expression elements is unchanged, the
 * edit is copied straight into the display document; otherwise the whole text is reparsed, the
 * expressions are rebuilt and the display document is copied again. Parsing starts only once both
 * an editor document and an environment exist, so nothing is parsed before setup. Slicer changes
 * trigger a deferred refresh of the expressions, and an expression whose text changes writes that
 * text back into the editor through an undoable change, with updatingSource muting the listener so
 * the write does not loop back.
 */
package com.sytalin.core.internal.document;

import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.iapi.document.DocumentElement;
import com.sytalin.core.iapi.document.DocumentExpressionElement;
import com.sytalin.core.iapi.document.QExpressionDocumentManager;
import com.sytalin.core.iapi.document.QExpressionElement;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.document.SimpleDocumentManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This expression manager uses an editor document in which a collection of expressions
 * are embedded in a block of text.  All expressions are indicated by surrounding the
 * string with curly braces.  Quoting inside expressions is supported.
 */
public class ProxyDocumentManager
	extends SimpleDocumentManager
	implements QExpressionDocumentManager
{
	/**
	 * This is the document the user edits, and this manager listens to it. The display document
	 * inherited from the superclass receives copies of its text.
	 */
	protected SubxStyledDocument editorDocument;

	/**
	 * Holds the expression elements from the last parse in reverse document order, because
	 * reparseEditorDocument walks the elements from last to first. It is null before the first
	 * parse and after clearExpressions.
	 */
	protected List<DocumentExpressionElement> expressions;
	protected QEnvironment environment;
	protected QCategorySlicer slicer;
	protected QInternalMatrix table;
	/**
	 * Holds every element from the last parse, plain and expression, in document order with editor
	 * offsets. The incremental insert and remove paths and the expression write-back look up
	 * positions here.
	 */
	protected List<DocumentElement> elementCache;

	/**
	 * True only while updateExpressionStringInEditor writes into the editor document, so the
	 * listener methods do not treat that write as a user edit.
	 */
	private boolean updatingSource = false;


	public ProxyDocumentManager()
	{
		this.expressions = null;
		// The environment is still null here, so the invalidate inside setSourceDocument parses
		// nothing; the first real parse happens in setup.
		this.setSourceDocument( new SubxStyledDocument() );
	}


	/**
	 * Used to get this manager's source text in its uncalculated form.
	 *
	 * @return the editor document holding the uncalculated text
	 */
	public SubxStyledDocument getEditorDocument()
	{
		return this.editorDocument;
	}


	public QCategorySlicer getCategorySlicer()
	{
		return this.slicer;
	}


	public QInternalMatrix getMatrix()
	{
		return this.table;
	}


	/**
	 * Uses the document instance to find expression elements.  The document's source
	 * of the text is used exclusively.
	 */
	public void setSourceDocument( SubxStyledDocument document )
	{
		if ( document == null )
		{
			throw new NullPointerException( "Document was null" );
		}

		if ( this.editorDocument != null )
		{
			// Detaches from the previous document so its later edits no longer reach this manager.
			this.editorDocument.removeDocumentListener( this );
		}
		this.editorDocument = document;
		super.setSourceDocument( this.editorDocument );
		this.editorDocument.addDocumentListener( this );
		// Reparses against the new text; this does nothing while no environment has been set.
		invalidate();
	}


	private final QCategorySlicer.Listener projectionListener =
		new QCategorySlicer.ListenerAdapter()
		{
			public void slicerSliceChanged(
				QCategorySlicer inSender, QCategory inCategory, QItem inNewItem )
			{
				// The refresh is deferred through AfterChange instead of running inside the
				// slicer's listener call.
				new AfterChange()
				{
					public void after()
					{
						ProxyDocumentManager.this.updateExpressions();
					}
				}.post();
			}
		};

	public void setup(
			final QCategorySlicer inSlicer, final QInternalMatrix inTable, final QEnvironment inEnvironment )
	{
		// Remove listener from old slicer
		//
		if ( this.slicer != null )
		{
			// The listener moves from the old slicer to the new one, so only the current slicer
			// drives updates.
			this.slicer.removeListener( this.projectionListener );
		}

		// Set instance variables
		//
		this.table = inTable;
		this.slicer = inSlicer;
		this.environment = inEnvironment;
		// The check runs after table and slicer are assigned and the old listener removed, so
		// those fields keep the new values even when this throws, and no listener is added.
		if ( this.environment == null )
		{
			throw new NullPointerException( "Missing environment!!" );
		}

		// Setup new model
		//
		if ( this.slicer != null )
		{
			this.slicer.addListener( this.projectionListener );
		}

		// Existing expressions are rebuilt against the new environment. When none exist yet,
		// invalidate runs the first parse, which now proceeds because the environment is set.
		if ( this.expressions != null )
		{
			Iterator<DocumentExpressionElement> i = this.expressions.iterator();
			while ( i.hasNext() )
			{
				i.next().createExpression( this, null, this.environment );
			}
		}
		else
		{
			// Handle parsing of document, in case we have already been parsed
			//
			invalidate();
		}
	}


	public void changedUpdate( javax.swing.event.DocumentEvent e )
	{
		// Attribute changes force a full reparse, except during write-back. Unlike insert and
		// remove, the superclass is still notified during write-back.
		if ( e.getDocument() == this.editorDocument && !this.updatingSource )
		{
			invalidate();
		}
		super.changedUpdate( e );
	}


	public void insertUpdate( javax.swing.event.DocumentEvent e )
	{
		if ( e.getDocument() == this.editorDocument )
		{
			// During write-back this returns before the superclass is notified.
			if ( this.updatingSource )
			{
				// HACK: avoiding feedback loop
				//
				return;
			}

			int editorOffset = e.getOffset();
			int editorLength = e.getLength();
			// The editor already holds the inserted text, so this compares a parse of the new text
			// with the elements cached before the edit.
			boolean isSame = structureIsSame();
			if ( isSame )
			{
				// Insert text intelligently to display document.
				//
				DocumentElement element = getElement( editorOffset );
				int elementOffset = this.displayDocument.getLength();
				if ( element != null )
				{
					elementOffset = element.getDisplayOffsetFor( editorOffset );
				}
				try
				{
					String s = this.editorDocument.getText( editorOffset, editorLength );
					// The inserted text takes the attributes of the editor character at the insert
					// position.
					AttributeSet iSet =
							this.editorDocument.getCharacterElement( editorOffset ).getAttributes();
					this.displayDocument.insertString( elementOffset, s, iSet );
				}
				catch ( BadLocationException bLE )
				{
					throw new RuntimeException( bLE );
				}
			}
			else
			{
				// Any change in element count, element kind or expression text needs a full
				// reparse.
				invalidate();
			}
		}
		super.insertUpdate( e );
	}


	public void removeUpdate( javax.swing.event.DocumentEvent e )
	{
		if ( e.getDocument() == this.editorDocument )
		{
			if ( this.updatingSource )
			{
				// HACK: avoiding feedback loop
				//
				return;
			}

			int editorOffset = e.getOffset();
			int editorLength = e.getLength();
			// With nothing cached there is no element to map the removal through.
			if ( this.elementCache == null || this.elementCache.size() == 0 )
			{
				invalidate();
			}
			else
			{
				DocumentElement element = getElement( editorOffset );
				// Removing inside an expression changes its text, so only removals that start in a
				// plain element are applied incrementally.
				if ( element == null || element instanceof DocumentExpressionElement )
				{
					invalidate();
				}
				else
				{
					int displayOffset = element.getDisplayOffsetFor( editorOffset );
					// A removal that runs past the end of this plain element reaches into the next
					// element, so it falls back to a full reparse.
					if ( displayOffset + editorLength - 1 > element.getEndOffset() )
					{
						invalidate();
					}
					else
					{
						try
						{
							this.displayDocument.remove( displayOffset, editorLength );
						}
						catch ( BadLocationException bLE )
						{
							throw new RuntimeException( bLE );
						}
					}
				}
			}
		}
		super.removeUpdate( e );
	}


	/**
	 * Returns true only when the cache exists, the new parse has as many elements, each position
	 * holds the same kind, and paired expressions have identical text; plain text may differ. For
	 * example, editing "ab{x}c" to "aXb{x}c" keeps the structure, but editing it to "ab{y}c" does
	 * not.
	 */
	private boolean structureIsSame()
	{
		if ( this.elementCache != null )
		{
			try
			{
				List<DocumentElement> newElements =
						parseString( this.editorDocument.getText( 0, this.editorDocument.getLength() ) );
				if ( newElements.size() != this.elementCache.size() )
				{
					return false;
				}
				else
				{
					int end = newElements.size();
					for ( int ct = 0; ct < end; ct++ )
					{
						DocumentElement elem = this.elementCache.get( ct );
						DocumentElement newElem = newElements.get( ct );
						if ( ( elem instanceof DocumentExpressionElement )
								&& ( newElem instanceof DocumentExpressionElement ) )
						{
							if ( !elem.getText().equals( newElem.getText() ) )
							{
								return false;
							}
						}
						else if ( !( elem instanceof DocumentExpressionElement ) == !( newElem instanceof DocumentExpressionElement ) )
						{
							// Both are plain text elements.
							//
						}
						else
						{
							return false;
						}
					}
				}
				return true;
			}
			catch ( BadLocationException bLE )
			{
				throw new RuntimeException( bLE );
			}
		}
		return false;
	}


	/**
	 * Scans the cache linearly using half-open ranges from the start offset over the text length.
	 * Empty plain elements never match. The caller must ensure the cache is not null.
	 */
	private DocumentElement getElement( int editorOffset )
	{
		for ( int ct = 0; ct < this.elementCache.size(); ct++ )
		{
			DocumentElement element = this.elementCache.get( ct );
			if ( editorOffset >= element.getStartOffset()
					&& editorOffset < element.getStartOffset() + element.getText().length() )
			{
				return element;
			}
		}
		return null;
	}


	private final QExpressionElement.Listener expressionListener =
		new QExpressionElement.ListenerAdapter()
		{
			public void expressionDidChanged( QExpressionElement inElement, QExpression inExp,
					String inOld, String inNew )
			{
				// Posts an undoable change: redo writes the new expression text into the editor,
				// and undo writes the old text back.
				new Change()
				{
					public void undo()
					{
						ProxyDocumentManager.this.updateExpressionStringInEditor(
							inExp, inNew, inOld );
					}


					public void redo()
					{
						ProxyDocumentManager.this.updateExpressionStringInEditor(
							inExp, inOld, inNew );
					}
				}.post();
			}
		};


	/**
	 * Replaces the expression's text at its cached start offset, assuming the editor holds
	 * oldString there, and shifts later cached elements by the accumulated length difference. For
	 * example, replacing "{a}" with "{abc}" adds 2, so each element after it moves two characters
	 * right.
	 */
	private void updateExpressionStringInEditor( QExpression expression, String oldString,
			String newString )
	{
		this.updatingSource = true;
		String expressionString = newString;
		int totalDiff = 0;  // Compensate for changes in the document
		try
		{
			int end = this.elementCache.size();
			for ( int ct = 0; ct < end; ct++ )
			{
				DocumentElement elem = this.elementCache.get( ct );
				// Shifting comes before the match test, so each element, including a matched one,
				// first absorbs growth from earlier replacements.
				elem.shiftOffsets( totalDiff );
				if ( elem instanceof DocumentExpressionElement )
				{
					DocumentExpressionElement expressionElement = ( (DocumentExpressionElement)elem );
					if ( expressionElement.getExpression() == expression )
					{
						int oldLength = oldString.length();
						this.editorDocument.replace(
							expressionElement.getStartOffset(),
							oldLength,
							expressionString,
							this.editorDocument.getCharacterElement( expressionElement.getStartOffset() )
									.getAttributes() );
						totalDiff += ( expressionString.length() - oldLength );
					}
				}
			}
		}
		catch ( BadLocationException bLE )
		{
			SoftException.raise( "com.sytalin.core.general.ProxyDocumentManager", bLE.getMessage(), bLE );
		}
		finally
		{
			// Cleared in finally, so a failed replace does not leave the listeners muted.
			this.updatingSource = false;
		}
	}


	public void invalidate()
	{
		reparseEditorDocument();
	}


	/**
	 * Note: Everything is a DocumentElement if you are not in an expression.  If you are,
	 * then the element ends up being a DocumentExpressionElement.
	 */
	protected List<DocumentElement> parseString( String string )
	{
		// Scans one character at a time. A '{' outside an expression closes the current plain
		// element, even an empty one, and opens an expression. An unquoted '}' inside an
		// expression closes it with both braces, and quotes toggle only inside expressions. For
		// example, "a{b}c" gives plain "a" at 0, expression "{b}" at 1 and plain "c" at 4. An
		// expression still open at the end becomes a plain element.
		List<DocumentElement> elements = new ArrayList<DocumentElement>();
		int elemStart = 0;
		boolean inExpression = false;
		boolean inQuotes = false;
		StringBuffer currentString = new StringBuffer();
		for ( int end = 0; end < string.length(); end++ )
		{
			char c = string.charAt( end );
			switch ( c )
			{
				case '{':
					if ( !inExpression )
					{
						// We have encountered the start of an expression.  Close out the current
						// element.
						//
						elements.add( new DocumentElement( this, currentString.toString(), elemStart ) );
						currentString.setLength( 0 );
						inExpression = true;
						// The expression's start offset points at its opening brace.
						elemStart = end;
					}

					// Add to current element
					//
					currentString.append( c );
					break;

				case '}':
					currentString.append( c );
					if ( inExpression && !inQuotes )
					{
						// Time to close out expression element.
						//
						elements.add(
							new DocumentExpressionElement( this, currentString.toString(), elemStart ) );
						currentString.setLength( 0 );
						inExpression = false;
						inQuotes = false;
						// The next element starts just after the closing brace.
						elemStart = end + 1;
					}
					break;

				case '\"':
					// Quotes are only important if they occur in expressions.
					//
					currentString.append( c );
					if ( inExpression )
					{
						inQuotes = !inQuotes;
					}
					break;

				default:
					// Just add character
					//
					currentString.append( c );
					break;
			}
		}

		// Finish off final element
		//
		if ( currentString.length() > 0 )
		{
			elements.add( new DocumentElement( this, currentString.toString(), elemStart ) );
		}
		return elements;
	}


	protected void reparseEditorDocument()
	{
		// Does nothing until both an editor document and an environment exist.
		if ( this.editorDocument != null && this.environment != null )
		{
			clearExpressions();
			if ( this.expressions == null )
			{
				this.expressions = new LinkedList<DocumentExpressionElement>();
			}

			// The display document is reset to a full copy of the editor text before the elements
			// are attached to it.
			this.displayDocument.copyFrom( this.editorDocument );
			// Note: Everything is a DocumentElement if you are not in an expression.  If you are,
			// then the element ends up being a DocumentExpressionElement.
			//
			List<DocumentElement> elements = new ArrayList<DocumentElement>();
			try
			{
				elements = parseString(
					this.editorDocument.getText( 0, this.editorDocument.getLength() ) );
				// Walking from last to first leaves the expressions list in reverse document
				// order, which updateExpressions undoes by iterating backwards.
				for ( int ct = elements.size() - 1; ct >= 0; ct-- )
				{
					DocumentElement elem = elements.get( ct );
					if ( elem instanceof DocumentExpressionElement )
					{
						DocumentExpressionElement expressionElement = ( (DocumentExpressionElement)elem );

						// Create the expression into a reusable structure
						//
						expressionElement.createExpression( this, null, this.environment );
						expressionElement.addListener( this.expressionListener );
						this.expressions.add( expressionElement );
					}
					// Force the same document instance.
					//
					elem.setDocument( this.displayDocument );
				}
			}
			catch ( BadLocationException bLE )
			{
				// If reading the text fails, elements is still the empty list, so the cache ends
				// up empty.
				SoftException.raise( "com.sytalin.core.general.ProxyDocumentManager", bLE.getMessage(), bLE );
			}
			this.elementCache = elements;
		}
	}


	private void clearExpressions()
	{
		if ( this.expressions != null )
		{
			Iterator<DocumentExpressionElement> i = this.expressions.iterator();
			while ( i.hasNext() )
			{
				DocumentExpressionElement expElement = i.next();
				// Each element is unwired and detached from this manager's listener before it is
				// dropped.
				expElement.unwire();
				expElement.removeListener( this.expressionListener );
				i.remove();
			}
			this.expressions = null; // We remove all the slicing update dependencies
		}
	}


	protected void updateExpressions()
	{
		if ( this.expressions != null )
		{
			int end = this.expressions.size();
			// Iterating backwards over the reverse-ordered list updates the expressions in
			// document order.
			for ( int ct = end - 1; ct >= 0; ct-- )
			{
				DocumentExpressionElement elem = this.expressions.get( ct );
				elem.update();
			}
		}
	}


	public XCoordinate getCoordinate()
	{
		// The coordinate has one dimension per table axis, each starting at Integer.MIN_VALUE. The
		// slicer, when present, fills in its dimensions; without one, every dimension keeps that
		// value. This needs a table from setup.
		XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable( this.table.getArity() );
		coord.setAllDimensions( Integer.MIN_VALUE );
		if ( this.slicer != null )
		{
			this.slicer.fillCoordinate( this.table, coord );
		}
		return coord;
	}


	/**
	 * Return document to a "just initialized" state.
	 */
	public void reset()
	{
		// Expressions and the slicer listener are released before the fields are nulled, and the
		// superclass reset runs last.
		clearExpressions();
		this.editorDocument = null;
		if ( this.slicer != null )
		{
			this.slicer.removeListener( this.projectionListener );
		}
		this.slicer = null;
		this.table = null;
		this.environment = null;
		super.reset();
	}


	public QEnvironment getEnvironment()
	{
		return this.environment;
	}


	public IStringProvider createStringProvider( String string )
	{
		QExpressionString expressionString = QExpressionString.cFactory.create( string );
		expressionString.setManager( this );
		return expressionString;
	}
}
