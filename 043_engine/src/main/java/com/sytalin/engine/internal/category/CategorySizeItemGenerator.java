/*
 * Keeps a category at least as large as the number a formula expression evaluates to, and blocks
 * edits that would shrink it below that number. Every expression notification triggers a deferred
 * re-evaluation under the model's mutator lock. The result is posted as the new minimum size, and
 * any missing items are appended to the category within the model's generation limit. Installing
 * requires that no range term in the expression points at one of the category's matrices. For XML,
 * the expression is written as two strings and rebuilt in didReadXML once reading is done.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QCategorySizeItemGenerator;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QMutatorContract;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.text.MessageFormat;
import java.util.List;

public class CategorySizeItemGenerator extends AbstractXMLable implements QCategorySizeItemGenerator, IXMLReadNotify
{
	/**
	 * Hands the generator class to GenericFactory and builds instances with or without an
	 * expression.
	 */
	public static class Factory extends GenericFactory<ICategoryStructureAdvisor> implements QCategorySizeItemGenerator.Factory
	{
		public Factory()
		{
			super(CategorySizeItemGenerator.class);
		}
		
		public QCategorySizeItemGenerator create()
		{
			return new CategorySizeItemGenerator();
		}
		
		public QCategorySizeItemGenerator create(QExpression expression)
		{
			return new CategorySizeItemGenerator(expression);
		}
	}

	/**
	 * The most items one generation may add, unless the application or the model sets another
	 * limit (see CategoryItemGenerationLimits).
	 */
	public static final int MAXIMUM_ITEM_GENERATION = 10000;

	private QExpression expression;
	private QCategory category;
	private QExpression.Listener listener;
	/**
	 * A value of -1 means no minimum: canRemoveChildNodes then allows every removal, and
	 * updateMinimumSize falls back to -1 when the expression is absent, inactive or not numeric.
	 */
	private int minimumSize = -1;

	/**
	 * These hold the strings read from XML only until didReadXML turns them into an expression and
	 * clears them.
	 */
	private transient String sliceRange;
	private transient String expressionRHS;
	
	/**
	 * The anonymous adapter captures this instance, so clone must call this again to give the copy
	 * a listener of its own.
	 */
	protected void createListener()
	{
		listener = new QExpression.ListenerAdapter()
		{
			public void expressionChanged(QExpression sender)
			{
				CategorySizeItemGenerator.this.updateMinimumSize();
			}

			public void expressionDidRevalidate(QExpression sender)
			{
				CategorySizeItemGenerator.this.updateMinimumSize();
			}
			
			public void expressionValueChanged(QExpression sender, XRange range)
			{
				CategorySizeItemGenerator.this.updateMinimumSize();
			}

			public void expressionWillInvalidate(QExpression sender)
			{
				CategorySizeItemGenerator.this.updateMinimumSize();
			}
		};

	}
	
	public CategorySizeItemGenerator()
	{
		this(null);
	}

	public CategorySizeItemGenerator(QExpression expression)
	{
		this.expression = expression;
		createListener();
	}

	public void install(QCategory newCategory)
	{
		// The check runs before any change is posted, so a rejected category leaves the generator
		// untouched.
		String check = checkCategory(newCategory);
		if (check != null)
			throw new OperationFailedException(Printf.format(Messages.getString("CellRangeCategoryItemGenerator_ErrorMsg"), newCategory, check));  //NON-NLS-1//$NON-NLS-1$
		new ValueChange<QCategory>(category, newCategory)
		{
			protected void set(QCategory value)
			{
				CategorySizeItemGenerator.this.category = value;
			}
		}.post();
		// The listener is attached before the first evaluation, so later expression changes keep
		// the minimum current.
		new ListenerChange(expression, listener, true).post();
		updateMinimumSize();
	}
	
	/**
	 * Returns null when every matrix passes; otherwise returns a message naming the first matrix
	 * that fails.
	 */
	private String checkCategory(QCategory cat)
	{
		for (QMatrix matrix : cat.getMatrices())
			if (!canAddToMatrix(matrix))
				return Printf.format(Messages.getString("CategorySizeItemGenerator_ErrorMsg"), matrix.getName());  //NON-NLS-1$
		return null;
	}

	public void uninstall(QCategory category)
	{
		// Only the listener is detached; category and minimumSize keep their values.
		new ListenerChange(expression, listener, false).post();
	}

	protected void updateMinimumSize()
	{
		// Evaluation is deferred and runs under the model's mutator lock rather than inside the
		// expression's notification.
		QMutatorContract.cInstance.invokeLaterWithMutatorLock(expression.getModel(), new Runnable()
		{
			public void run()
			{
				int newMinimumSize = -1;
				if ((expression != null) && expression.isActive())
				{
					// The expression is evaluated at a new mutable coordinate sized to its
					// matrix's arity.
					QValue value = expression.evaluate(XCoordinate.cFactory.createMutable(expression.getMatrix().getArity()));
					if (value.isNumber())
						newMinimumSize = (int) value.getNumberValue();
				}
				setMinimumSize(newMinimumSize);
			}
		});
	}

	protected void setMinimumSize(int newMinimumSize)
	{
		// Posting nothing for an unchanged value keeps repeated notifications from creating
		// needless changes.
		if (minimumSize == newMinimumSize)
			return;
		new ValueChange<Integer>(minimumSize, newMinimumSize)
		{
			protected void set(Integer value)
			{
				CategorySizeItemGenerator.this.minimumSize = value;
			}
		}.post();
		// Example: a minimum of 5 and 3 items adds 2 items at an offset equal to the child count,
		// after all existing children.
		if (minimumSize > category.getItemCount())
			addCategoryItems(category.getChildCount(), minimumSize - category.getItemCount());
	}
	
	protected void addCategoryItems(int offset, int count)
	{
		int limit = CategoryItemGenerationLimits.getCategoryItemGenerationLimit(category.getModel());
		// The limit is checked before anything is created, so with a limit of 10000 a request for
		// 12000 items throws and adds none.
		if (count > limit)
			throw new ItemGenerationLimitExceededException(limit, count, MessageFormat.format(
					Messages.getString("CategorySizeItemGenerator_LimitExceeded"), category.getName(), count, limit)); //$NON-NLS-1$
		// Calculation is halted while the items are created and restarted afterwards.
		category.getModel().stopCalculation();
		category.createChildItems(offset, count);
		category.getModel().startCalculation();
	}
	
	public int getMinimumSize()
	{
		return minimumSize;
	}

	/**
	 * Only removal is restricted by this advisor; the other structural checks allow everything.
	 */
	public boolean canAddChildNodes(QParentNode parent, int offset, int count)
	{
		return true;
	}

	public boolean canRemoveChildNodes(QParentNode parent, int offset, int count)
	{
		if (getMinimumSize() < 0)
			return true;
		// Node offsets are turned into item counts because a child node can hold several items.
		// Example: 10 items, a minimum of 8 and nodes covering 3 items give 7, which is below 8,
		// so removal is refused.
		int fromItemIndex = ((CategoryParent) parent).getItemCountUpTo(offset);
		int toItemIndex = ((CategoryParent) parent).getItemCountUpTo(offset + count);
		if (category.getItemCount() - (toItemIndex - fromItemIndex) < getMinimumSize())
			return false;
		return true;
	}

	public boolean canGroupChildNodes(QParentNode parent, int offset, int count)
	{
		return true;
	}

	public boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent, int count)
	{
		return true;
	}

	public boolean canUngroupChildNodes(QGroup group)
	{
		return true;
	}

	public boolean canRenameNode(QNode node)
	{
		return true;
	}

	public boolean isLegalName(QNode node, String name)
	{
		return true;
	}

	/**
	 * True when no range term reachable in the expression refers to this matrix.
	 */
	public boolean canAddToMatrix(QMatrix matrix)
	{
		QTerm term = expression.getExpressionTerm();
		return visitTerms(term, matrix);
	}
	
	/**
	 * Only function arguments are searched recursively; any other kind of term is accepted.
	 */
	private boolean visitTerms(QTerm term, QMatrix matrix)
	{
		if (term instanceof QRangeTerm)
		{
			QRangeTerm range = (QRangeTerm) term;
			return !range.getRange().getMatrix().equals(matrix);
		}
		else if (term instanceof QFunctionTerm)
		{
			QFunctionTerm function = (QFunctionTerm) term;
			for (QTerm term2 : function.getArgumentTerms())
				if (!visitTerms(term2, matrix))
					return false;
			return true;
		}
		return true;
	}
	
	public QExpression getExpression()
	{
		return expression;
	}

	private static XMLTag cExpressionRHSTag = XMLTagFactory.createStringTag("expressionRHS"); //NON-NLS-1//$NON-NLS-1$
	private static XMLTag cExpressionSliceTag = new XMLStringTag("expressionSlice", false);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cExpressionRHSTag);
		tags.add(cExpressionSliceTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag)
	{
		// Values are read from the live expression, not from the transient fields.
		if (tag == cExpressionSliceTag)
			return expression.getSliceRangeString();
		else if (tag == cExpressionRHSTag)
			return expression.getExpressionString();
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		// Values are only stored here, because the model needed to build the expression is looked
		// up in didReadXML.
		if (tag == cExpressionSliceTag)
			sliceRange = (String) value;
		else if (tag == cExpressionRHSTag)
			expressionRHS = (String) value;
		else
			super.setXMLTagValue(tag, value);
	}
	
	@Override
	public CategorySizeItemGenerator clone()
	{
		try
		{
			CategorySizeItemGenerator result = (CategorySizeItemGenerator) super.clone();
			// With category cleared, the copy starts uninstalled until install is called on it.
			result.category = null;
			result.createListener();
			return result;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public void willReadXML()
	{
	}
	
	public void didReadXML()
	{
		// The model comes from the current XML reading context, and the expression is built
		// against its dummy table.
		QInternalModel model = (QInternalModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
		expression = QExpression.cFactory.create(model.getDummyTable(), sliceRange, expressionRHS);
		sliceRange = null;
		expressionRHS = null;
	}
}
