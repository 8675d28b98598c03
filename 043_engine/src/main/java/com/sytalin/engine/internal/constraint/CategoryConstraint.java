/*
 * Restricts a cell to the names of a category's items, optionally leaving out summary items, by
 * passing those names through the inherited list-constraint checks. The names come lazily from an
 * ItemNameList whose cache is dropped by its own listener, while clearCaches drops the converted
 * values. activate stores the matrix and registers categoryListener; when dynamic, that listener
 * renames or empties affected non-calculated cells in this constraint's ranges, and each event is
 * reported to the matrix. When the category has left every matrix, at removal, before writing XML,
 * or when a copied name can't be resolved, the current values are kept and the category is
 * cleared.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QCategoryConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the QCategoryConstraint, which is responsible for restricting a cells value to a category.
 *
 */
public class CategoryConstraint extends ListConstraint implements QCategoryConstraint, IXMLWriteNotify, IXMLReadNotify {
	
	/**
	 * When true, renames and removals of category items are carried into existing cell values.
	 */
	protected boolean dynamic = false;
	/**
	 * When true, summary items are left out of the allowed names.
	 */
	protected boolean excludeSummary = false;
	protected QCategory category;
	/**
	 * Matrix this constraint is active in; null while inactive, which turns off cell updates,
	 * change reports and listener moves in setCategory.
	 */
	protected Matrix matrix;
	/**
	 * Holds a "matrix::category" name read from a copy until rendezvousWithCategory tries to
	 * resolve it; the field is not serialized by Java.
	 */
	private transient String categoryName;
	/**
	 * Names fed to the list checks: empty while there is no category, otherwise an ItemNameList
	 * over it.
	 */
	protected List<String> list = Collections.emptyList();
	
	/**
	 * Sets the fields of a new constraint directly, as it posts no changes before it is used.
	 */
	public static class BuilderImpl implements QCategoryConstraint.Builder {
		private final CategoryConstraint constraint;

		public BuilderImpl(QCategory category) {
			constraint = new CategoryConstraint(category);
		}

		public BuilderImpl sorted(boolean sorted) {
			constraint.sorted = sorted;
			return this;
		}

		public BuilderImpl convertToNumbers(boolean convertToNumbers) {
			constraint.convertToNumbers = convertToNumbers;
			return this;
		}

		public BuilderImpl dynamic(boolean dynamic) {
			constraint.dynamic = dynamic;
			return this;
		}

		public BuilderImpl excludeSummary(boolean excludeSummary) {
			constraint.excludeSummary = excludeSummary;
			return this;
		}

		/**
		 * Returns the same instance the builder keeps editing, so any builder calls made after
		 * result still change it.
		 */
		public QCategoryConstraint result() {
			return constraint;
		}
	}

	/**
	* Creates a CategoryConstraint with a null category.
	*/
	public CategoryConstraint() {
	}
	
	/**
	* Creates a CategoryConstraint for a given QCategory.
	*/
	public CategoryConstraint(QCategory category) {
		setCategory(category);
	}

	public void activate(QMatrix matrix) {
		// The matrix is set before the listener is registered, so category callbacks can already
		// reach it; the cast requires a Matrix.
		setMatrix((Matrix)matrix);
		if(category != null) {
			new ListenerChange(category, WeakReferenceListener.create(categoryListener), true).post();
		}
	}
	
	public void deactivate(QMatrix matrix) {
		// A call for a matrix other than the one it was activated on does nothing.
		if(this.matrix == matrix) {
			setMatrix(null);
			if(category != null) {
				new ListenerChange(category, WeakReferenceListener.create(categoryListener), false).post();
			}
		}
	}
	
	protected void setMatrix(Matrix projection) {
		// The matrix is swapped through a posted ValueChange, not a plain assignment;
		// ensureCategoryInModel then runs with the new value and does nothing when it is null.
		new ValueChange<Matrix>(matrix, projection) {
			protected void set(Matrix value) {
				matrix = value;
			}
		}.post();
		ensureCategoryInModel(matrix);
	}

	/**
	 * Sets the category and manages the listeners
	 */
	private void setCategory(QCategory newCategory) {
		// Setting the same category again does nothing. The category listener is moved only while
		// a matrix is set, and a fresh ItemNameList, which registers its own listener, replaces
		// the name list.
		if(this.category != newCategory) {
			if(this.matrix != null && this.category != null) {
			    this.category.removeListener(WeakReferenceListener.create(categoryListener));
			}
			this.category = newCategory;
			if(category == null) {
				this.list = Collections.emptyList();
			}else {
				this.list = new ItemNameList(category);
			}
			if(this.matrix != null && this.category != null) {
				this.category.addListener(WeakReferenceListener.create(categoryListener));
			}
		}
	}
	
	protected void notifyChanged() {
		// With no matrix the change is reported nowhere.
		if(matrix != null) {
			matrix.constraintChanged(this);
		}
	}
	
	/**
	 * Empties each non-calculated cell under this constraint whose text is one of the given names;
	 * with names [East], a cell showing "East" is cleared and one showing "West" is kept. Callers
	 * check that matrix is set.
	 */
	protected void updateCellNamesForRemoval(List<String> namesToRemove) {
		List<XRange> ranges = matrix.getRangesFor(this);
		for(XRange range : ranges) {
			// A scratch Cell is handed to getCell for each coordinate in the range.
			Cell scratch = new Cell();
			for(XCoordinate coordinate : range) {
				// Each coordinate is checked against its own constraint list before it is touched,
				// and calculated cells are never changed.
				if(isConstraintAtCoordinate(coordinate)) {
					if(!matrix.isCalculated(coordinate)) {
						Cell cell = matrix.getCell(coordinate, scratch);
						if(namesToRemove.contains(cell.getStringRepresentation())) {
							cell.setEmptyValue();
						}
					}
				}
			}
		}
	}
	
	private boolean isConstraintAtCoordinate(XCoordinate coordinate) {
		QInputCellConstraintList c = matrix.getCellValueConstraint(coordinate);
		if (c.contains(this)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces the exact text oldName with newName in each non-calculated cell under this
	 * constraint; with oldName "Q1" and newName "Quarter 1", a cell showing "Q1" becomes "Quarter
	 * 1", while "q1" is left alone.
	 */
	protected void updateCellValues(String oldName, String newName) {
		List<XRange> ranges = matrix.getRangesFor(this);
		for(XRange range : ranges) {
			Cell scratch = new Cell();
			for(XCoordinate coordinate : range) {
				if(isConstraintAtCoordinate(coordinate)) {
					if(!matrix.isCalculated(coordinate)) {
						Cell cell = matrix.getCell(coordinate, scratch);
						if(cell.getStringRepresentation().equals(oldName)) {
							cell.setStringValue(newName);
						}
					}
				}
			}
		}
	}
	
	// Lazily built list of the category's item names, rebuilt when the category's items change.
	class ItemNameList extends AbstractList<String> {
		/**
		 * Each list keeps the category it was built for, independent of later changes to the outer
		 * field.
		 */
		QCategory category;
		List<String> list;
		
		ItemNameList(QCategory category) {
			this.category = category;
			// The list registers its own listener at construction, so its cache is dropped on
			// category changes even if the constraint is never activated.
			category.addListener(WeakReferenceListener.create(listener));
		}
		
		@Override
		public String get(int index) {
			// The first get or size after a reset rebuilds the whole list.
			if(list == null) {
				buildList();
			}
			return list.get(index);
		}

		@Override
		public int size() {
			if(list == null) {
				buildList();
			}
			return list.size();
		}
		
		/**
		 * Builds the plain-quoted names in item order, reading excludeSummary at build time; items
		 * A, B and a summary Total with excludeSummary true give [A, B].
		 */
		private void buildList() {
			list = CollectionUtilities.createArrayList();
			QInternalCategory cat = (QInternalCategory)category;
			for(int i = 0; i < category.getItemCount(); i++) {
				if (!excludeSummary || !cat.getItemAt(i).isSummaryItem()) {
				    list.add(cat.getItemAt(i).getMinimalName(QuotingStyle.Plain));
				}
			}
		}
		
	    /**
	     * Drops both this name cache and the outer converted values through a posted NotifyChange,
	     * before items are added or removed and after a rename.
	     */
	    IListener listener = new QCategory.ListenerAdapter() {

			@Override
			public void categoryNodeMinimalNameChanged(QCategory sender, QNode node, String oldName, String newName) {
				notifyChange();
			}

			private void notifyChange() {
				new NotifyChange() {

					@Override
					protected void change() {
						ItemNameList.this.list = null;
						// Clearing values too keeps converted values from outliving the names they
						// were made from.
						CategoryConstraint.this.values = null;
					}			
				}.post();
			}
			
			@Override
			public void categoryItemsWillAdd(QCategory sender, int offset, int count) {
				notifyChange();
			}

			@Override
			public void categoryItemsWillRemove(QCategory sender, int offset, int count) {
				notifyChange();
			}
	    	
	    };
	    
	}
	
	/**
	 * Registered only while active. namesToRemove carries names captured before a removal to the
	 * handler that runs after it, when those items are gone.
	 */
	private final IListener categoryListener = new QCategory.ListenerAdapter() {
		
		protected transient List<String> namesToRemove;
		
		@Override
		public void categoryDidRemoveFromTable(QCategory sender, QMatrix table) {
			// Acts only when this constraint's own category leaves its last matrix.
			if(sender == category && sender.getMatrices().size() == 0) {
				// The values are snapshotted before the category is cleared, because afterwards
				// the name list is empty.
				ArrayList keptValues = new ArrayList(getUnsortedListValues());
				new ValueChange<QCategory>(category, null) {
					protected void set(QCategory value) {
						setCategory(value);
					}
				}.post();
				// clearCaches wipes values, so the snapshot is put back after it and then
				// reported.
				clearCaches();
				values = keptValues;
				notifyChanged();
			}
		}
		
		@Override
		public void categoryNodeMinimalNameChanged(QCategory sender, QNode node, String oldName, String newName) {
			clearCaches();
			if(matrix != null) {
				// Renames reach the cells only when active and dynamic; the caches are cleared and
				// the change is reported either way.
				if(dynamic == true) {
					updateCellValues(oldName, newName);
				}
			}
			notifyChanged();
		}
		
		@Override
		public void categoryItemsDidAdd(QCategory sender, int offset, int count) {
			clearCaches();
			notifyChanged();
		}
		
		@Override
		public void categoryItemsWillRemove(QCategory sender, int offset, int count) {
			clearCaches();
			if(dynamic) {
				// Names are read while the items still exist: offset 2 and count 3 capture items
				// 2, 3 and 4.
				List<String> names = CollectionUtilities.createArrayList();
				for(int ct = offset; ct < offset + count; ct++) {
					names.add(((QInternalItem)category.getItemAt(ct)).getMinimalName(QuotingStyle.Plain));
				}
				this.namesToRemove = names;
			}
		}

		@Override
		public void categoryItemsDidRemove(QCategory sender, int offset, int count) {
			clearCaches();
			if(matrix != null) {
				if(dynamic == true) {
					updateCellNamesForRemoval(namesToRemove);
				}
			}
			// Cleared after each removal so old names are not reused.
			namesToRemove = null;
			notifyChanged();
		}
	};
	
	@Override
	public boolean isDynamic() {
		return dynamic;
	}
	
	public void setDynamic(boolean dynamic) {
		new BooleanValueChange(this.dynamic, dynamic) {
			@Override
			protected void set(boolean value) {
				CategoryConstraint.this.dynamic = value;
			}
		}.post();
		// Reported after the posted change so the matrix sees the new flag.
		notifyChanged();
	}
	
	@Override
	public boolean isExcludeSummary() {
		return excludeSummary;
	}
	
	public void setExcludeSummary(boolean excludeSummary) {
		new BooleanValueChange(this.excludeSummary, excludeSummary) {
			@Override
			protected void set(boolean value) {
				CategoryConstraint.this.excludeSummary = value;
				// excludeSummary changes which names get built, so the name cache is dropped
				// inside the change itself.
				if(CategoryConstraint.this.list instanceof ItemNameList) {
					((ItemNameList)CategoryConstraint.this.list).list = null;
				}
				CategoryConstraint.this.clearCaches();
			}
		}.post();
		notifyChanged();
	}
	
	/**
	* Turns the combination of the constraint type, the origin table and category name into a string.
	*/
	@Override
	public String getDescription() {
		// With matrix "Sales" and category "Region" this gives the category-constraint name, a
		// colon, then "Sales::Region"; only the first matrix is used.
		if(category != null) {
			String description;
			if(category.getMatrices().size() > 0) {
				description = ((QInternalMatrix)category.getMatrices().get(0)).getName() + "::" + category.getName();
			}else {
				description = category.getName();
			}
			return getName() + ":" + description;
		}
		return super.getDescription();
	}

	/**
	 * Returns "List" or "Category" as appropiate.
	 */
	public String getType() {
		return category == null ? "List" : "Category";
	}

	/**
	 * Returns the list or category constraint name as appropiate.
	 */
	public String getName() {
		return category == null ? QCategoryConstraint.cListName : QCategoryConstraint.cCategoryName;
	}
	
	@Override
	public Collection<QValue> getUnsortedListValues() {
		// Builds from the names once, through get and size so an ItemNameList fills lazily,
		// converts them with convertToNumbers, then defers to the inherited method.
		if(values == null) {
			List<String> temp = new ArrayList<>();
			for(int ct = 0; ct < list.size(); ct++) {
				temp.add(list.get(ct));
			}
			values = convertToList(temp, null, convertToNumbers);
		}
		return super.getUnsortedListValues();
	}
	
	/**
	 * The set of the values the category's items give, which the constraint cache shares among
	 * constraints of equal settings.
	 */
	Set<QValue> buildSet() {
		// A fresh HashSet each call, so duplicate values collapse.
		return new HashSet<QValue>(getUnsortedListValues());
	}

	@Override
	protected void clearCaches() {
		super.clearCaches();
		// values is cleared here too, so the next getUnsortedListValues rebuilds from the current
		// names.
		values = null;
	}
	
	@Override
	public String validate(String inputString) {
		// Empty text passes even with no category; any other text fails while category is null.
		if(inputString.length() == 0) {
	        return null;
	    }
		if(category == null) {
			return getValidationErrorMessage();
		}else {
			return super.validate(inputString);
		}
	}
	
	@Override
	public String validate(QValue value) {
		if(category == null) {
			return getValidationErrorMessage();
		}else {
			return super.validate(value);
		}
	}
	
	@Override
	public String getValidationErrorMessage() {
		if(category == null) {
			return Messages.getString("CategoryConstraint_CategoryMissingValidationMessage");
		}
		return super.getValidationErrorMessage();
	}
	
	/**
	 * sCategoryTag writes the category as a global object reference; sCategoryCopyTag carries a
	 * quoted "matrix::category" name used during copies.
	 */
	private static final XMLTag sCategoryTag = XMLObjectTag.createGlobalObjectTag("category", QInternalCategory.cFactory); 
	private static XMLTag sCategoryCopyTag = new XMLStringTag("category-name", false); 
	private static final XMLTag sDynamicTag = new XMLBooleanTag("dynamic", false);
	private static final XMLTag sExcludeSummaryTag = new XMLBooleanTag("exclude-summary", false);
	
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		// Adds this class's four tags after the inherited ones.
		tags.add(sCategoryTag);
		tags.add(sCategoryCopyTag);
		tags.add(sDynamicTag);
		tags.add(sExcludeSummaryTag);
		return tags;
	}
	
	public Object getXMLTagValue(XMLTag tag) {
		if(tag == sListTag) {
			// With a category the values are not written, since they come from the category.
			if (category == null) {
				return values; 
			}else {
				return null;
			}
		} else if(tag == sCategoryTag) {
			return category;
		} else if(tag == sCategoryCopyTag) {
			// Written only while copying and only when the category sits in a matrix; each part is
			// quoted with NameQuoter and joined by "::".
			if(category != null && CopyContext.isInCopy() && category.getMatrices().size() > 0) {
				return NameQuoter.quotedName(((QInternalMatrix)category.getMatrices().get(0)).getName()) + "::" + NameQuoter.quotedName(category.getName());
			}else {
				return null;
			}
		} else if(tag == sDynamicTag) {
			return this.dynamic;
		} else if(tag == sExcludeSummaryTag) {
			return this.excludeSummary;
		}
		return super.getXMLTagValue(tag);
	}
	
	public void setXMLTagValue(XMLTag tag, Object value) {
		if(tag == sCategoryTag) {
			setCategory((QInternalCategory)value);
			if (XMLContext.getCurrentContext().getTagVersion() < 5000) {
				// assign legacyValues in the case we're
				// reading the XML file from an old version.
				this.legacyValues = new ItemNameList(getCategory());
			}
		} else if(tag == sCategoryCopyTag) {
			// The copied name is only stored here; it is resolved in rendezvousWithCategory once
			// the matrix is in a model.
			categoryName = (String)value;
		} else if(tag == sDynamicTag) {
			// Flags read from XML are assigned directly, with no posted change and no report.
			this.dynamic = (Boolean)value;
		} else if(tag == sExcludeSummaryTag) {
			this.excludeSummary = (Boolean)value;
		} else {
			super.setXMLTagValue(tag, value);
		}
	}
	
	/**
	 * Returns the associated QCategory.
	 */
	public QCategory getCategory() {
		return category;
	}

	public void willWriteXML() {
		if (category != null) {
			// Switching to the list form before writing stores the values instead of a category
			// that is in no matrix.
			if (category.getMatrices().size() == 0) {
				// I.e. Category has been deleted
				// convert constraint to a List Constraint.
				values = new ArrayList(getUnsortedListValues());
				setCategory(null);
			}
		}
	}

	public void didWriteXML() {
	}

	public void willReadXML() {
	}

	public void didReadXML() {
		// locate the QInternalCategory reference and connect to it
		QInternalMatrix localTable = (QInternalMatrix) XMLContext.getCurrentContext().peek("currentMatrix");
		// The matrix being read is taken from XMLContext under "currentMatrix"; when it is null
		// nothing happens.
		ensureCategoryInModel(localTable);
	}

	protected void ensureCategoryInModel(QInternalMatrix localTable) {
		// Three cases: no table or no category does nothing, a table in a model connects now,
		// otherwise connection waits for the table to join a model.
		if (localTable != null) {
			if(this.category != null) {
				if(localTable.getModel() != null) {
					rendezvousWithCategory(localTable);
				} else {
					// Going to wait until table is inserted into a model to search for category
					localTable.addListener(new QInternalMatrix.ListenerAdapter() {
						@Override
						public void didAddToModel(QInternalMatrix sender, QInternalModel model) {
							// The one-shot listener removes itself first, so the rendezvous runs
							// once.
							sender.removeListener(this);
							rendezvousWithCategory(sender);
						}
					});
				}
			}
		}
	}

	protected void rendezvousWithCategory(QInternalMatrix localTable) {
		// Requires a non-null category. It acts only when the category is in no model and a copied
		// name exists; "Sales::Region" splits on "::", with ' as the quote character, then each
		// part is dequoted and looked up. If the matrix or category is missing, the current values
		// are kept and the category cleared.
		if (category.getModel() == null) {
			// i.e. Category is not yet in a model
			if (categoryName != null) {
				List<String> str = StringUtilities.parse(categoryName, "::", '\'');
				QInternalMatrix targetTable = localTable.getModel().getMatrixNamed(NameQuoter
						.dequote(str.get(0)));
				QInternalCategory candidate = null;
				if (targetTable != null) {
					candidate = targetTable.getCategoryNamed(NameQuoter.dequote(str.get(1)));
					if (candidate != null) {
						// Now we can do the assignment to the category
						setCategory(candidate);
					}
				}
				if (candidate == null) {
					values = new ArrayList(getUnsortedListValues());
					setCategory(null);
				}
			}
		}
		// The copied name is always cleared, so resolution is tried once.
		categoryName = null;
	}

	@Override
	public int hashCode() {
		// Combines the inherited hash with category and matrix, both of which equals also
		// compares.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((matrix == null) ? 0 : matrix.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, equal category, equal flags and equal matrix, so two
		// constraints on one category differ when active in different matrices.
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final CategoryConstraint other = (CategoryConstraint) obj;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		if (this.dynamic != other.dynamic || this.excludeSummary != other.excludeSummary )
			return false;
		if (matrix == null) {
			if (other.matrix != null)
				return false;
		} else if (!matrix.equals(other.matrix))
			return false;
		return true;
	}
	
}
