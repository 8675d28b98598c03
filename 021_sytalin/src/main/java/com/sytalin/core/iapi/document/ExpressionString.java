/*
 * Splits a text into literal runs and brace-delimited expressions, evaluates each expression
 * against a matrix at the manager's coordinate, and joins the results into a display string.
 * Parsing happens whenever the source or the manager is set. Each expression element listens to
 * its expression and its slicer and asks the owner to notify its string listeners when a value or
 * slice changes. When an expression's own text changes, the element rewrites its brace text and
 * the source string is rebuilt from all elements. Callers should call teardown when done so
 * expression and slicer listeners are removed.
 */
package com.sytalin.core.iapi.document;

import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the display of strings with embedded expressions
 */
public class ExpressionString extends AbstractNotifier implements QExpressionString {
	/**
	 * Resolves the expressions once, with no slicer and a fresh mutable coordinate of the matrix's
	 * arity, then tears the temporary instance down. Text without any '{' is returned as is,
	 * including null.
	 */
	public static String resolveExpressions(String text, final QInternalMatrix matrix, final QEnvironment environment) {
    	if (text == null || text.indexOf('{') < 0) {
    		return text;
    	}
    	
        ExpressionString exString = new ExpressionString(text, new QExpressionManager() {
			@Override
			public QCategorySlicer getCategorySlicer() {
				return null;
			}
			@Override
			public XCoordinate getCoordinate() {
				return XCoordinate.cFactory.createMutable(matrix.getArity());
			}

			@Override
			public QEnvironment getEnvironment() {
				return environment;
			}

			@Override
			public QInternalMatrix getMatrix() {
				return matrix;
			}			
		});
        String result = exString.getDisplayString();
        // Releases the parsed expressions and removes their listeners, since this instance is not
        // kept after the result is read.
        exString.teardown();
        return result;
	}
	
    /**
	 * Constructor
	 * @param sourceString the expression string
	 * @param manager the expression manager
	 */
	public ExpressionString(String sourceString, QExpressionManager manager) {
		this.expressionManager = manager;
		// The elements list is already created by its field initializer at this point, so the
		// teardown inside parseString sees an empty list.
		setSourceString(sourceString);
	}

	protected QExpressionManager expressionManager;
	protected String sourceString;
	/**
	 * Ordered mix of literal and expression elements; joining their strings yields the display
	 * string.
	 */
	protected List<StringElement> elements = CollectionUtilities.createArrayList();

	/**
	 * Gets the current expression manager
	 */
	public QExpressionManager getManager() {
		return expressionManager;
	}
	
	/**
	 * Sets the expression manager
	 */
	public void setManager(QExpressionManager manager) {
		expressionManager = manager;
		// Reparsing builds fresh expression elements, which take their matrix, environment and
		// slicer from the new manager.
		elements = parseString(sourceString);
		displayStringChanged();
	}

	/**
	 * Gets the display string
	 */
	public String getDisplayString() {
		return generateDisplayString();
	}
	
	/**
	 * Get source string
	 */
	public String getSourceString() {
		return sourceString;
	}
	
	/**
	 * Set the source string
	 */
	public void setSourceString(String source) {
		// The change callback stores the new source and reparses it into elements.
		new ValueChange<String>(sourceString, source) {
			@Override
			protected void set(String value) {
				sourceString = value;
				elements = parseString(sourceString);				
			}
		}.post();
		displayStringChanged();
	}

	/**
	 * Called when an individual string element is changed by its child expression
	 */
	protected void stringElementChanged() {
		// Rebuilds the source from each element's brace text without reparsing, so the existing
		// expression objects stay attached.
		StringBuffer buf = new StringBuffer();
		for (StringElement element : elements) {
			buf.append(element.element);
		}
		sourceString = buf.toString();
	}
	
    /**
     * Release
     */
    public void teardown() {
        // Tears down each element, releasing any expressions and listeners, and then empties the
        // list.
        if (elements != null) {
            for (StringElement element : elements) {
                element.teardown();
            }

            elements.clear();
        }
        
    }
    
	/**
	 * base element
	 */
	private class StringElement {
		StringElement(String element) {
			this.element = element;
		}
		protected String element;
		
		/**
		 * Get the string representation
		 */
		public String getString() {
			return element;
		}
		
		/**
		 * release ref
		 */
		protected void teardown() {
		}
	}
	
	/**
	 * Expression elements
	 */
	private class ExpressionElement extends StringElement implements QExpressionElement {

		ExpressionElement(String element) {
			super(element);
			// Without a manager the element has no expression and displays its raw brace text.
			if (expressionManager != null) {
				// The ":" is passed as the left-hand side when the expression is parsed.
				createExpression(expressionManager, ":", expressionManager.getEnvironment());
			}
		}
		
		/**
		 * Returns the original string that created this element
		 */
		private String getOriginalInputString() {
			return element;
		}

		/**
		 * Create the child expression
		 */
		public void createExpression(QExpressionManager manager, String lhs, QEnvironment environment) {
			QInternalMatrix matrix = (QInternalMatrix)manager.getMatrix();
			// Builds a new expression only when none exists or the manager's matrix differs from
			// the one the current expression uses; otherwise it just refreshes.
			if (expression == null || matrix != expression.getMatrix()) {
				clearExpression();
				
				slicer = manager.getCategorySlicer();
				// an optional number format follows a '|' inside the braces
				int index =  element.indexOf('|');
				String input = null;
				String numberFormatString = null;
				if (index > 0) {
					input = element.substring(1, index);
					numberFormatString = element.substring(index + 1, element.length() - 1);					
				} else {
					input = element.substring(1, element.length() - 1);
				}
				expression = matrix.parseExpression(lhs, input);
				expression.addListener(expressionListener);
				if (slicer != null) {
					slicer.addListener(filterListener);
				}
				expression.setEnvironment(environment);
				if (numberFormatString != null) {
					// The number format uses the matrix model's locale.
					format = XStandardNumberFormat.cFactory.getNumberFormat(numberFormatString, matrix.getModel().getLocale());
				}
			}
			update();
		}
		
		private QExpression expression;
		private INumberFormat format;
		private final IndirectNotifier notifier = new IndirectNotifier();
		private QCategorySlicer slicer;
		
		protected QExpression.Listener expressionListener = new QExpression.ListenerAdapter() {
			public void expressionChanged(QExpression sender) {
				String oldName = element;
				int index = element.indexOf('|');
				// Rebuilds the brace text from the new expression string and keeps any old
				// "|format}" suffix, so "{A1|0.00}" with new text "B2" becomes "{B2|0.00}".
				element = new StringBuilder("{").append(sender.getExpressionString()).toString();
				if (index > 0) {
					element = new StringBuilder(element).append(oldName.substring(index)).toString();
				} else {
					element = new StringBuilder(element).append("}").toString();
				}
				stringElementChanged();

				for (QExpressionElement.Listener listener : notifier.getListenerArray(QExpressionElement.Listener.class)) {
					// Element listeners receive both the old and the new brace text.
					listener.expressionDidChanged(ExpressionElement.this, sender, oldName, element);
				}
			}
			
			@Override
			public void expressionDidInvalidate(QExpression sender) {
				displayStringChanged();
			}
			
			@Override
			public void expressionDidRevalidate(QExpression sender) {
				update();
			}
			
			@Override
			public void expressionValueChanged(QExpression sender, XRange region) {
				// Refreshes only when the changed region contains the manager's coordinate, or
				// when that coordinate is unspecified along a dimension.
				if ((expressionManager != null && region.contains(expressionManager.getCoordinate())) 
			    || expressionManager.getCoordinate().isUnspecifiedAlongADimension()) {
                    update();
				}
			}
		};
		
		protected QCategorySlicer.Listener filterListener = new QCategorySlicer.ListenerAdapter() {
			@Override
			public void slicerSliceChanged(QCategorySlicer sender,
					QCategory category, QItem newElement) {
				update();
			}
		};
		
		/**
		 * Releases the expression and detaches the expression and slicer listeners.
		 */
		protected void clearExpression() {
			if (expression != null) {
				expression.release();
				expression.removeListener(expressionListener);
				if (slicer != null) {
					slicer.removeListener(filterListener);
				}
			}
		}
		
		/**
		 * release ref
		 */
		@Override
		protected void teardown() {
			super.teardown();
			clearExpression();
		}
		
		/**
		 * Get the expression
		 */
		public QExpression getExpression() {
			return expression;
		}
		
		/**
		 * Update
		 */
		public void update() {
			displayStringChanged();
		}
		
		/**
		 * Gets the string representation of the input element
		 */
		@Override
	    public String getString() {
				String cachedString = getOriginalInputString();

				if (expression != null && expressionManager != null) {
					XCoordinate coordinate = expressionManager.getCoordinate();
					// On an error the raw brace text is shown; otherwise a numeric value uses the
					// format when one was given, and any other value uses its string
					// representation.
					if (expression.getError() == null) {
						QValue value = expression.evaluate(coordinate);
						if (format != null && value.isNumber()) {
							cachedString = format.format(value.getNumberValue());
						} else {
							cachedString = value.getStringRepresentation();
						}
					}
					else 
					{
						cachedString = getOriginalInputString();
					}
				}
			return cachedString;
		}

		public boolean addListener(IListener listener) {
		    return this.notifier.addListener(listener);
		}

		public boolean removeListener(IListener listener) {
		    return this.notifier.removeListener(listener);
		}
	}
	
	/**
	 * Parses the string
	 */
	protected List<StringElement> parseString(String sourceString) {
		// Releases the current elements before the new list is built, so old expressions stop
		// notifying.
		teardown();
		
		int i;
		List<StringElement> elements = new ArrayList<StringElement>();
		if (sourceString != null) {
			boolean expressionStarted = false;
			boolean inQuotations = false;
			StringBuffer buf = new StringBuffer();
			
			// "Total: {A1|0.00} units" yields a literal "Total: ", an expression "{A1|0.00}" and a
			// literal " units". A leading "{" first adds an empty literal. Inside an expression, a
			// '}' within double quotes does not close it, and a nested '{' is kept as text.
			for (i=0;i<sourceString.length();++i) {
				char c = sourceString.charAt(i);
				switch (c) {
				// an expression  has begun	
				case '{':
					if (!expressionStarted) {
						elements.add(new StringElement(buf.toString()));
						buf.setLength(0);
						expressionStarted = true;
					}
					buf.append(c);
					break;
				// a quotation mark has been found, may need to ignore brackets
				case '"':
					buf.append(c);
					if (expressionStarted) {
						inQuotations = !inQuotations;
					}
					break;
				// if have an open expression, the expression has just ended	
				case '}':
					buf.append(c);
					if (!inQuotations && expressionStarted) {
						elements.add(new ExpressionElement(buf.toString()));
						buf.setLength(0);
						expressionStarted = false; 
						inQuotations = false;
					}
					break;
				default:
					buf.append(c);
					break;
				}
			}
			// if we have a non-empty buffer we have some string data, create a string element
			if (buf.length() > 0) {
				// Trailing text becomes a literal. An unclosed expression such as "{abc" also ends
				// up as literal text and is not evaluated.
				elements.add(new StringElement(buf.toString()));
			}
			return elements;
			
		} else {
			return elements;
		}
	}
	
	/**
	 * Notifies each string listener that the display text may have changed; the text itself is
	 * regenerated on each getDisplayString call.
	 */
	protected void displayStringChanged() {
		for (IStringProvider.Listener listener : this.getListenerArray(IStringProvider.Listener.class)) {
			listener.displayStringChanged(this);
		}
	}
	
	/**
	 * Generate the display string
	 */
    protected String generateDisplayString() {
    	StringBuffer displayStr = new StringBuffer();

    	for (StringElement element : elements) {
    		displayStr.append(element.getString());
    	}
    	return displayStr.toString();
	}
}
