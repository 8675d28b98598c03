/*
 * A document element whose source text is an expression in braces, optionally with a number format
 * after '|', as in {a+b|0.00}. `createExpression` parses it against the manager's matrix and
 * starts listening. `update` evaluates it at the manager's coordinate and replaces the element's
 * shown text in the document, coloured by the format. Expression events post deferred updates. The
 * `updating` flag keeps the element's own replacements from shifting its display offset.
 */
package com.sytalin.core.iapi.document;

import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class DocumentExpressionElement extends DocumentElement implements QExpressionElement
{

	protected QExpression expression;
	protected String expressionString;
	protected String displayString;
	protected Color displayColor; // null means use default.
	
	private INumberFormat format;
	
	/**
	 * Captured from the document in `setDocument`; this is the base style for every replacement.
	 */
	private AttributeSet originalAttributes;
	
	private final IndirectNotifier notifier = new IndirectNotifier();
	
	protected QExpression.Listener expressionListener = new QExpression.ListenerAdapter()
			{

				public void expressionChanged(QExpression source)
				{
					final String oldExpressionString = expressionString;
					// Keeps any "|format}" suffix. For example, "{x|0.0}" with the new source "y"
					// becomes "{y|0.0}"; without '|' it becomes "{y}". Index 0 holds the brace, so
					// the test is > 0.
					int parenIndex = expressionString.indexOf('|');
					final String newExpressionString = "{" + source.getExpressionString() + (parenIndex > 0 ? expressionString.substring(parenIndex) : "}");
					
					new ValueChange<String>(oldExpressionString, newExpressionString)
					{
						
						@Override
						protected void set(String value)
						{
							expressionString = value;
						}
					}.post();

					// Listeners are told after the change is posted, and they receive both the old
					// and the new strings.
					QExpressionElement.Listener[] listeners = notifier.getListenerArray(QExpressionElement.Listener.class);
					for (QExpressionElement.Listener listener : listeners)
					{
						listener.expressionDidChanged(DocumentExpressionElement.this, source, oldExpressionString, newExpressionString);
					}
				}
				
				@Override
				public void expressionDidInvalidate(QExpression expression)
				{
					new InsignificantAfterChange()
					{
						public void after()
						{
							update();
						}}.post();
				}
				
				@Override
				public void expressionDidRevalidate(QExpression expression)
				{
					new InsignificantAfterChange()
					{
						public void after()
						{
							update();
						}}.post();
				}
				
				@Override
				public void expressionValueChanged(QExpression expression, XRange range)
				{
					// Updates only when the changed range covers the manager's coordinate, or when
					// that coordinate is unspecified along a dimension.
					if (range.contains(myManager.getCoordinate()) || myManager.getCoordinate().isUnspecifiedAlongADimension())
					{
						new InsignificantAfterChange()
								{
									public void after()
									{
										update();
									}}.post();
					}
				}

			};

	public DocumentExpressionElement(QExpressionDocumentManager manager, String text, int startOffset)
	{
		super(manager, text, startOffset);
		this.expressionString = text;
		this.displayString = text;
	}

	public DocumentExpressionElement(DocumentElement toCopy)
	{
		super(toCopy);
		this.expressionString = toCopy.text;
		this.displayString = toCopy.text;
	}

	protected void clearExpression()
	{
		if (expression != null)
		{
			expression.release();
			expression.removeListener(expressionListener);
		}
	}

	@Override
	public void unwire()
	{
		super.unwire();
		clearExpression();
	}

	@Override
	public void setDocument(SubxStyledDocument doc)
	{
		super.setDocument(doc);
		if (doc != null)
		{
			// The attributes are read before `update` replaces the text.
			originalAttributes = doc.getCharacterElement(getStartOffset()).getAttributes();
			update();
		}
	}
	
	public void createExpression(QExpressionManager manager, String requestor, QEnvironment environment)
	{
		QInternalMatrix matrix = (QInternalMatrix) manager.getMatrix();

		// Reparses only when there is no expression yet or the matrix differs; otherwise only
		// `update` runs.
		if (expression == null || matrix != expression.getMatrix())
		{
		
			clearExpression();
	
			// "{a+b|#,##0}" gives "a+b" and "#,##0", and "{a+b}" gives "a+b". The string must be
			// wrapped by a character at each end.
			int parenIndex = expressionString.indexOf('|');
			
			String expString = null;
			String formatString = null;
			
			if (parenIndex > 0)
			{
				expString = expressionString.substring(1, parenIndex);
				formatString = expressionString.substring(parenIndex + 1, expressionString.length() - 1);
			}
			else
			{
				expString = expressionString.substring(1, expressionString.length() - 1);
			}
			
			this.expression = matrix.parseExpression(requestor, expString);
			expression.addListener(expressionListener);
			expression.setEnvironment(environment);
			
			if (formatString != null)
			{
				// The format is parsed with the model's locale. Without a '|', the earlier format
				// is kept.
				this.format = XStandardNumberFormat.cFactory.getNumberFormat(formatString, matrix.getModel().getLocale());
			}
		}
		
		update();
	}

	public void update()
	{
		if (expression != null)
		{
			XCoordinate location = myManager.getCoordinate();
			
			// When the expression has an error, the raw expression string is shown uncoloured.
			if (expression.getError() == null)
			{
				QValue value = expression.evaluate(location);
				Color color = null;
				
				// Only numbers with a format get a colour; a null colour means the original
				// attributes are used.
				if (format != null && value.isNumber())
				{
					double numberValue = value.getNumberValue();
					color = format.getTextColor(numberValue);
					String s = format.format(numberValue);
					updateDocument(s, color);
				}
				else
				{
					String s = value.getStringRepresentation();
					updateDocument(s, color);
				}
			}
			else
			{
				updateDocument(expressionString, null);
			}
		}
	}

	protected void updateDocument(String newString, Color newColor)
	{
		// Replaces the text only when the string or the colour differs; a null `displayString`
		// forces the write. The replaced span uses `getLength`, which is the length of the text
		// last written.
		if (document != null && (displayString == null || !displayString.equals(newString) || !ObjectUtilities.equals(newColor, displayColor)))
		{
			try
			{
				// Set before the replace so that the insert and remove events it causes are
				// ignored; `finally` clears it even on failure.
				updating = true;
				
				if (newColor != null)
				{
					SimpleAttributeSet newAttributes = new SimpleAttributeSet(originalAttributes);
					newAttributes.addAttribute(StyleConstants.Foreground, newColor);
					document.replace(getDisplayStartOffset(), getLength(), newString, newAttributes);
				}
				else
				{
					document.replace(getDisplayStartOffset(), getLength(), newString, originalAttributes);
				}
				
				displayString = newString;
				displayColor = newColor;
			}
			catch (BadLocationException badLocationException)
			{
				// On failure `displayString` stays as it was, so the next update tries again.
				SoftException.raise("com.sytalin.core.general.DocumentExpressionElement", badLocationException.getMessage(), badLocationException);
			} finally {
				updating = false;
			}
		}
	}

	/**
	 * Overridden so that the length is that of the shown value, not of the source text.
	 */
	public int getLength()
	{
		return (displayString == null) ? 0 : displayString.length();
	}

	public boolean addListener(IListener l)
	{
		return notifier.addListener(l);
	}

	public boolean removeListener(IListener l)
	{
		return notifier.removeListener(l);
	}

	public QExpression getExpression()
	{
		return expression;
	}

	// Set while this element replaces its own text, so its own edits do not shift the offsets.
	private boolean updating = false;
	
	/**
	 * Ignores the element's own replacements.
	 */
	public void insertUpdate(DocumentEvent documentEvent)
	{
		if (!updating)
		{
			super.insertUpdate(documentEvent);
		}
	}

	public void removeUpdate(DocumentEvent documentEvent)
	{
		if (!updating)
		{
			super.removeUpdate(documentEvent);
		}
	}
}
