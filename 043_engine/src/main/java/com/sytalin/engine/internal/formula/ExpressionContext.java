/*
 * Keeps a list of expression components and relays the matrix's structure changes to them.
 * Components are added together with a matrix, on which the shared TableListener is registered.
 * TableListener wraps each relay in willNotifyParts and didNotifyParts, and puts the component
 * calls in a posted Change whose undo sends the opposite notification. The "pre" notifications ask
 * each component whether the coming change will invalidate it. If one does,
 * expressionWillInvalidate calls willReparse and attaches a one-shot ReparseListener, which
 * reparses after the next structure change. During a category replacement, category notifications
 * are dropped and one reparse follows when the replacement ends.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.QInternalExpressionContext;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.matrix.ErrorExpression;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpressionContext implements QInternalExpressionContext, ErrorExpression
{

	/**
	 * Kinds of size mismatch passed to registerSizeMismatch.
	 */
	protected enum SizeMismatch
	{
		cNoMismatch, cLHSLarger, cRHSLarger, cBoth
	}

	protected int errorPosition = -1;
	protected String errorMessage;
	/**
	 * Components that receive structure notifications; each relay in TableListener loops over them
	 * in insertion order, often twice.
	 */
	protected List<ExpressionComponent> parts = new ArrayList<>();
	/**
	 * One listener object for the context; getTableListener returns it unless overridden, so
	 * addComponent and removeComponent register and unregister the same instance on each matrix.
	 */
	protected QMatrix.StructureListener tableListener = new TableListener();

	/**
	 * Removes all expression components.
	 */
	protected void clear()
	{
		// Only empties the list; listeners that addComponent registered on matrices stay
		// registered.
		parts.clear();
	}

	protected void addComponent(QInternalMatrix table, ExpressionComponent p)
	{
		// The component is listed before the listener goes on the matrix, so it is already in
		// parts when the first notification arrives.
		parts.add(p);
		// register for notifications from the matrix
		table.addListener(getTableListener());
	}

	protected void removeComponent(QInternalMatrix table, ExpressionComponent p)
	{
		// unregister from the matrix
		table.removeListener(getTableListener());
		// List.remove drops only the first equal entry, so a component added twice is still listed
		// once after a single removal.
		parts.remove(p);
	}

	/**
	 * addComponent and removeComponent both go through this method, so an override changes which
	 * listener they register and unregister.
	 */
	protected IListener getTableListener()
	{
		return tableListener;
	}

	/**
	 * Called before the parts are notified of a matrix change.
	 */
	protected abstract void willNotifyParts(QInternalMatrix table);

	/**
	 * Pairs with willNotifyParts: each relaying handler in TableListener calls willNotifyParts
	 * first and this method last, even when isActive() is false and no Change is posted; the pre*
	 * checks call neither.
	 */
	protected abstract void didNotifyParts(QInternalMatrix table);

	@Override
	public abstract Matrix getMatrix();

	public abstract AbstractLHSRange getLHSRange();

	public abstract RangeNonEval getInRange();

	protected abstract boolean getListsAreAggressive();

	/**
	 * Prepares for a reparse before an attempt to clear the error.
	 */
	@Override
	public void willAttemptToClearError()
	{
		// Pairs with attemptToClearError, which calls reparse, so an error retry follows the same
		// willReparse-then-reparse order as any other rebuild.
		willReparse();
	}

	/**
	 * Done looking at the errors. Go check to see if it works.
	 */
	@Override
	public void attemptToClearError()
	{
		reparse();
	}

	/**
	 * Must be called when the information that is going into the range changes, so that the range must reform itself.
	 */
	protected abstract void willReparse();

	/**
	 * Rebuilds the range in place.
	 */
	protected abstract void reparse();

	/**
	 * This should mark that the expression's constraints have an array element.
	 * 
	 * @param axis -- the axis of the array's parent category
	 */
	protected abstract void setIsSummaryAlong(int axis);

	protected abstract void registerSizeMismatch(int size, SizeMismatch which);

	public abstract void setRHSTail(String tail);

	public abstract XCoordinate size();

	public abstract QEnvironment getEnvironment();

	/**
	 * Recalculate the formula term.
	 */
	public abstract void recalculate();

	public abstract Term createUsingTerm(AbstractRHSRange range, FunctionParameterType pft, boolean constraintIsOnBase);

	/**
	 * Returns the model.
	 */
	public abstract Model getModel();

	public abstract SubxIterator<XCoordinate> getIterator(boolean which);

	/**
	 * The string has changed.
	 */
	public abstract void stringDidChange();

	public abstract void itemsDidChange(Category cat);

	protected abstract void deactivate();

	/**
	 * Whether the context calculates over its matrix's virtual space, where nested time
	 * categories make one axis (see Matrix.Virtualizer). Expressions and formulae here calculate
	 * over the matrix's own cells, so their dependencies are gathered in plain coordinates.
	 */
	public boolean usesNestingVirtualization()
	{
		return false;
	}

	/**
	 * Prepares a reparse and reparses after the next structure change of the matrix.
	 */
	protected void expressionWillInvalidate(QInternalMatrix table)
	{
		// willReparse runs now, while the old structure is still in place; reparse runs later,
		// after the change has landed. Each call attaches a new listener, and each listener
		// removes itself after its first handled event.
		willReparse();
		table.addListener(new ReparseListener());
	}

	public abstract boolean constraintsContainArrayAccess(int point);

	public abstract XCoordinate getCurrentlyCalculatingCell();

	/**
	 * Listens for the next structure change, then reparses the range. Removes itself.
	 */
	private class ReparseListener extends QMatrix.StructureListenerAdapter implements QInternalMatrix.MatrixListener
	{

		/**
		 * Each overridden did-event ends in performReparse; the will-events and property changes
		 * below do nothing, so the rebuild waits until the matrix has actually changed.
		 */
		@Override
		public void categoryDidAdd(QMatrix table, QCategory cat, int axis)
		{
			performReparse(table);
		}

		@Override
		public void categoryDidRemove(QMatrix table, QCategory cat, int axis)
		{
			performReparse(table);
		}

		@Override
		public void groupDidRemove(QMatrix table, QParentNode group)
		{
			performReparse(table);
		}

		@Override
		public void itemsDidRemove(QMatrix table, QCategory cat, int first, int num)
		{
			performReparse(table);
		}

		@Override
		public void didRemoveFromModel(QInternalMatrix table, QInternalModel model)
		{
			performReparse(table);
		}

		@Override
		public void itemsDidAdd(QMatrix table, QCategory cat, int first, int num)
		{
			performReparse(table);
		}

		@Override
		public void itemsDidMove(QMatrix table, QCategory cat, int begin, int end, int num)
		{
			performReparse(table);
		}

		protected void performReparse(QMatrix table)
		{
			// The listener is removed before reparse runs, so a structure change raised while
			// reparsing does not reach it again and it reparses only once.
			table.removeListener(this);
			ExpressionContext.this.reparse();
		}

		@Override
		public void didAddToModel(QInternalMatrix table, QInternalModel m) {};

		@Override
		public void tableDeactivated(QInternalMatrix table) {};

		@Override
		public void willAddToModel(QInternalMatrix table, QInternalModel m) {};

		@Override
		public void willRemoveFromModel(QInternalMatrix table, QInternalModel m) {};

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue,
				V newValue)
		{}
	}

	/**
	 * Forwards structure changes of the matrix to the expression components.
	 */
	private class TableListener extends QMatrix.StructureListenerAdapter implements QInternalMatrix.MatrixListener, Matrix.ExpressionListener
	{

		// Set while a category replacement is in progress; category notifications are ignored then.
		private transient boolean inReplaceCategory = false;

		/**
		 * A category is being replaced; the expression is reparsed once the replacement is done.
		 */
		@Override
		public void willReplaceCategory(QMatrix table, QCategory oldCategory, QCategory newCategory)
		{
			// Order matters here. A one-shot listener is attached first, to catch the end of the
			// replacement, then willReparse and the notification bracket run. The flag is set
			// last, so later category events are dropped until didReplaceCategory clears it.
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			_table.addListener(new QMatrix.StructureListenerAdapter()
			{

				@Override
				public void didReplaceCategory(QMatrix t, QCategory oldCat, QCategory newCat)
				{
					// This listener detaches itself after its one call, so every replacement gets
					// its own listener.
					TableListener.this.didReplaceCategory(t);
					t.removeListener(this);
				}
			});
			willReparse();
			didNotifyParts(_table);
			inReplaceCategory = true;
		};

		protected void didReplaceCategory(QMatrix table)
		{
			// The flag is cleared before reparse, so category notifications that arrive afterwards
			// reach the components again.
			inReplaceCategory = false;
			reparse();
		}

		@Override
		public void categoryDidAdd(QMatrix table, QCategory cat, int i)
		{
			// Notifications during a category replacement are ignored.
			if (inReplaceCategory)
			{
				return;
			}

			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			// redo carries the forward notification and undo the reverse. All components hear
			// categoryDidAdd in a first pass, and only then does a second pass schedule
			// recalculation, so each component has updated before any recalc is scheduled.
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.categoryDidAdd(_table, (Category) cat, i);
					}
					for (ExpressionComponent p : parts)
					{
						p.scheduleRecalcForCategoryAddition(_table, (Category) cat, i);
					}
				}

				@Override
				public void undo()
				{
					for (ExpressionComponent p : parts)
					{
						p.categoryWillRemove(_table, (Category) cat, i);
					}
				}
			}.post();
			didNotifyParts(_table);
		}

		@Override
		public void categoryDidRemove(QMatrix table, QCategory cat, int i)
		{
			// Notifications during a category replacement are ignored.
			if (inReplaceCategory)
			{
				return;
			}

			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			// Mirrors categoryDidAdd: redo notifies the removal and then schedules recalcs in a
			// second pass, and undo announces the category as about to be added back.
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.categoryDidRemove(_table, (Category) cat, i);
					}
					for (ExpressionComponent p : parts)
					{
						p.scheduleRecalcForCategoryRemoval(_table, (Category) cat, i);
					}
				}

				@Override
				public void undo()
				{
					for (ExpressionComponent p : parts)
					{
						p.categoryWillAdd(_table, (Category) cat, i);
					}
				}
			}.post();
			didNotifyParts(_table);
		}

		@Override
		public void preCategoryWillAdd(QMatrix table, QCategory cat, int i)
		{
			// The pre* checks run outside the will/did bracket and post no Change; they only
			// decide whether a reparse must be set up.
			if (inReplaceCategory)
			{
				return;
			}
			Matrix _table = (Matrix) table;
			for (ExpressionComponent p : parts)
			{
				// The loop stops at the first component that reports invalidation, so
				// expressionWillInvalidate, and with it one ReparseListener, is set up at most
				// once per notification.
				if (p.categoryAdditionWillInvalidate(_table, (Category) cat, i))
				{
					expressionWillInvalidate(_table);
					return;
				}
			}
		}

		@Override
		public void categoryWillAdd(QMatrix table, QCategory cat, int i)
		{
			// Notifications during a category replacement are ignored.
			if (inReplaceCategory)
			{
				return;
			}

			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			// Will-notifications post their Change only while the context is active. The undo of a
			// will-event is the opposite did-event together with its recalc scheduling, for
			// example categoryDidRemove plus scheduleRecalcForCategoryRemoval here.
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.categoryWillAdd(_table, (Category) cat, i);
						}
					}

					@Override
					public void undo()
					{
						for (ExpressionComponent p : parts)
						{
							p.categoryDidRemove(_table, (Category) cat, i);
						}
						for (ExpressionComponent p : parts)
						{
							p.scheduleRecalcForCategoryRemoval(_table, (Category) cat, i);
						}
					}
				}.post();
			}
			didNotifyParts(_table);
		}

		@Override
		public void preCategoryWillRemove(QMatrix table, QCategory cat, int i)
		{
			if (inReplaceCategory)
			{
				return;
			}
			Matrix _table = (Matrix) table;
			for (ExpressionComponent p : parts)
			{
				if (p.categoryRemovalWillInvalidate(_table, (Category) cat, i))
				{
					expressionWillInvalidate(_table);
					return;
				}
			}
		}

		@Override
		public void categoryWillRemove(QMatrix table, QCategory cat, int i)
		{
			// Notifications during a category replacement are ignored.
			if (inReplaceCategory)
			{
				return;
			}

			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.categoryWillRemove(_table, (Category) cat, i);
						}
					}

					@Override
					public void undo()
					{
						for (ExpressionComponent p : parts)
						{
							p.categoryDidAdd(_table, (Category) cat, i);
						}
						for (ExpressionComponent p : parts)
						{
							p.scheduleRecalcForCategoryAddition(_table, (Category) cat, i);
						}
					}
				}.post();
			}
			didNotifyParts(_table);
		}

		@Override
		public void groupDidAdd(QMatrix table, QGroup g)
		{
			// Group and item handlers do not check inReplaceCategory; only the category handlers
			// drop notifications during a replacement.
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.groupDidAdd(_table, (Group) g);
					}
				}

				@Override
				public void undo()
				{
					for (ExpressionComponent p : parts)
					{
						p.groupWillRemove(_table, (Group) g);
					}
				}
			}.post();
			didNotifyParts(_table);
		}

		@Override
		public void groupDidRemove(QMatrix table, QParentNode group)
		{
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						// Components receive the category returned by the removed node's
						// getCategory, not the node itself. The undo sends nothing back to the
						// components.
						p.groupDidRemove(_table, (Category) group.getCategory());
					}
				}

				@Override
				public void undo()
				{}
			}.post();
			didNotifyParts(_table);
		}

		@Override
		public void preGroupWillAdd(QMatrix table, QParentNode group, QGroup g)
		{}

		@Override
		public void preGroupWillRemove(QMatrix table, QGroup g)
		{
			Matrix _table = (Matrix) table;
			for (ExpressionComponent p : parts)
			{
				if (p.groupRemovalWillInvalidate(_table, (Group) g))
				{
					expressionWillInvalidate(_table);
					return;
				}
			}
		}

		@Override
		public void groupWillRemove(QMatrix table, QGroup g)
		{
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.groupWillRemove(_table, (Group) g);
						}
					}

					@Override
					public void undo()
					{
						for (ExpressionComponent p : parts)
						{
							p.groupDidAdd(_table, (Group) g);
						}
					}
				}.post();
			}
			didNotifyParts(_table);
		};

		@Override
		public void itemsDidAdd(QMatrix table, QCategory cat, final int first, final int num)
		{
			final Matrix _table = (Matrix) table;
			final Category category = (Category) cat;
			willNotifyParts(_table);
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.itemsDidAdd(_table, category, first, num);
					}
					for (ExpressionComponent p : parts)
					{
						p.scheduleRecalcForItemAddition(_table, category, first, num);
					}
				}

				@Override
				public void undo()
				{
					for (ExpressionComponent p : parts)
					{
						p.itemsWillRemove(_table, category, first, num);
					}
				}
			}.post();
			// Besides the components, the context itself is told that the category's items
			// changed; only item addition and removal do this, not moves.
			itemsDidChange((Category) cat);
			didNotifyParts(_table);
		}

		@Override
		public void itemsDidMove(QMatrix table, QCategory cat, final int from, final int to, final int num)
		{
			final Matrix _table = (Matrix) table;
			// The axis is looked up once, outside the Change, and components are told about moves
			// by axis rather than by category.
			final int axis = _table.getAxisOf(cat);
			willNotifyParts(_table);
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.itemsDidMove(_table, axis, from, to, num);
					}
					for (ExpressionComponent p : parts)
					{
						p.scheduleRecalcForItemMove(_table, axis, from, to, num);
					}
				}

				@Override
				public void undo()
				{
					for (ExpressionComponent p : parts)
					{
						// Undo swaps the two positions. For example, if 2 items moved from 3 to 7,
						// undo announces a move of 2 items from 7 to 3.
						p.itemsWillMove(_table, axis, to, from, num);
					}
				}
			}.post();
			didNotifyParts(_table);
		}

		@Override
		public void itemsDidRemove(QMatrix table, QCategory cat, final int first, final int num)
		{
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.itemsDidRemove(_table, (Category) cat, first, num);
					}
					for (ExpressionComponent p : parts)
					{
						p.scheduleRecalcForItemRemoval(_table, (Category) cat, first, num);
					}
				}

				@Override
				public void undo()
				{
					for (ExpressionComponent p : parts)
					{
						p.itemsWillAdd(_table, (Category) cat, first, num);
					}
				}
			}.post();
			itemsDidChange((Category) cat);
			didNotifyParts(_table);
		}

		@Override
		public void preItemsWillAdd(QMatrix table, QCategory c, int first, int num)
		{
			Matrix _table = (Matrix) table;
			for (ExpressionComponent p : parts)
			{
				if (p.itemAdditionWillInvalidate(_table, (Category) c, first, num))
				{
					expressionWillInvalidate(_table);
					return;
				}
			}
		}

		@Override
		public void itemsWillAdd(QMatrix table, QCategory c, final int first, final int num)
		{
			final Matrix _table = (Matrix) table;
			final Category cat = (Category) c;
			willNotifyParts(_table);
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.itemsWillAdd(_table, cat, first, num);
						}
					}

					@Override
					public void undo()
					{
						for (ExpressionComponent p : parts)
						{
							p.itemsDidRemove(_table, cat, first, num);
						}
						for (ExpressionComponent p : parts)
						{
							p.scheduleRecalcForItemRemoval(_table, cat, first, num);
						}
					}
				}.post();
			}
			didNotifyParts(_table);
		}

		@Override
		public void preItemsWillMove(QMatrix table, QCategory cat, int begin, int end, int num)
		{
			Matrix _table = (Matrix) table;
			int axis = _table.getAxisOf(cat);

			for (ExpressionComponent p : parts)
			{
				if (p.itemMoveWillInvalidate(_table, axis, begin, end, num))
				{
					expressionWillInvalidate(_table);
					return;
				}
			}
		}

		@Override
		public void itemsWillMove(QMatrix table, QCategory cat, final int begin, final int end, final int num)
		{
			final Matrix _table = (Matrix) table;
			final int axis = _table.getAxisOf(cat);
			willNotifyParts(_table);
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.itemsWillMove(_table, axis, begin, end, num);
						}
					}

					@Override
					public void undo()
					{
						for (ExpressionComponent p : parts)
						{
							// The swap mirrors itemsDidMove: a planned move from begin to end is
							// undone as a completed move from end back to begin, followed by
							// recalc scheduling for that reverse move.
							p.itemsDidMove(_table, axis, end, begin, num);
						}
						for (ExpressionComponent p : parts)
						{
							p.scheduleRecalcForItemMove(_table, axis, end, begin, num);
						}
					}
				}.post();
			}
			didNotifyParts(_table);
		}

		@Override
		public void preItemsWillRemove(QMatrix table, QCategory cat, int first, int num)
		{
			Matrix _table = (Matrix) table;
			for (ExpressionComponent p : parts)
			{
				if (p.itemRemovalWillInvalidate(_table, (Category) cat, first, num))
				{
					expressionWillInvalidate(_table);
					return;
				}
			}

		}

		@Override
		public void itemsWillRemove(QMatrix table, QCategory cat, final int first, final int num)
		{
			final Matrix _table = (Matrix) table;
			final Category c = (Category) cat;
			willNotifyParts(_table);
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.itemsWillRemove(_table, c, first, num);
						}
					}

					@Override
					public void undo()
					{
						for (ExpressionComponent p : parts)
						{
							p.itemsDidAdd(_table, c, first, num);
						}
						for (ExpressionComponent p : parts)
						{
							p.scheduleRecalcForItemAddition(_table, c, first, num);
						}
					}
				}.post();
			}
			didNotifyParts(_table);
		}

		@Override
		public void didRemoveFromModel(QInternalMatrix table, QInternalModel m)
		{
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			// The undo is empty, so undoing this change does not re-notify components of the
			// matrix's removal.
			new Change()
			{

				@Override
				public void redo()
				{
					for (ExpressionComponent p : parts)
					{
						p.matrixDidRemove(_table);
					}
				}

				@Override
				public void undo()
				{}
			}.post();
			didNotifyParts(_table);
		}

		@Override
		public void willRemoveFromModel(QInternalMatrix table, QInternalModel m)
		{
			final Matrix _table = (Matrix) table;
			willNotifyParts(_table);
			// Unlike the pre* handlers, this check runs inside the notification bracket and uses
			// break rather than return. The matrixWillRemove Change is still posted after a
			// reparse has been set up.
			for (ExpressionComponent p : parts)
			{
				if (p.matrixRemovalWillInvalidate(_table))
				{
					expressionWillInvalidate(_table);
					break;
				}
			}
			if (isActive())
			{
				new Change()
				{

					@Override
					public void redo()
					{
						for (ExpressionComponent p : parts)
						{
							p.matrixWillRemove(_table);
						}
					}

					@Override
					public void undo()
					{};
				}.post();
			}
			didNotifyParts(_table);
		}

		@Override
		public void willAddToModel(QInternalMatrix table, QInternalModel m)
		{}

		@Override
		public void didAddToModel(QInternalMatrix table, QInternalModel m)
		{}

		@Override
		public void tableDeactivated(QInternalMatrix table)
		{}

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue,
				V newValue)
		{
			// The property is compared by reference with IHasName.name. A rename calls
			// stringDidChange; other property changes are ignored.
			if (property == IHasName.name)
			{
				stringDidChange();
			}
		}
	}

}
