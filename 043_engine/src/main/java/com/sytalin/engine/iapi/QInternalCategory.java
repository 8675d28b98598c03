package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.internal.category.Category;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Extension of the Sytalin API version of {@link QCategory}.
 *
 */
public interface QInternalCategory
		extends QInternalParentNode, QCategory {

	/**
	 * A system property that is expected to exist and return a
	 * string (as the value) matching one of
	 * <ul>
	 *   <li>true</li>
	 * </ul>
	 */
	public static final boolean cUseCategoryItemFormats =

			AccessController.doPrivileged(
				Priv.getBooleanSystemProperty(
					"com.sytalin.engine.UseCategoryItemFormats"));

	/**
	 * Property defined by DataExtractor and tested by Convener
	 * (and others -- is flatten table the same as a data item
	 * category??).
	 */
	public static final XAnonymousProperty<Boolean>
		cDataItemCategoryProperty =
			XAnonymousProperty.cFactory.get("dataItemCategory", Boolean.class);

	/**
	 * Interface to the singleton factory instance for this interface.
	 */
	public static final Factory cFactory = new Factory();

	/**
	 * Subclass of QCategory.QCategoryFactory which adds
	 * the ability to use this class's concrete types and
	 * produce the same.
	 */
	public static class Factory
			extends GenericFactory<QCategory>
			implements QCategoryFactory {
		/**
		 * Registers Category as the concrete class that the inherited no-argument create() builds.
		 */
		public Factory() {
			super(Category.class);
		}

		/**
		 * The cast assumes the instance produced by the superclass implements QInternalCategory.
		 * If it does not, this throws ClassCastException.
		 */
		public QInternalCategory create() {
			return (QInternalCategory) super.create();
		}

		/**
		 * Builds a Category directly rather than going through the generic factory, so the new
		 * category carries the given name.
		 */
		public QInternalCategory create(String name) {
			return new Category(name);
		}

		/**
		 * Builds a Category directly from the given nodes, bypassing the generic factory's
		 * no-argument path.
		 */
		public QInternalCategory create(List<? extends QNode> nodes) {
			return new Category(nodes);
		}
	}

	/**
	 * The grants needed to create a QCategory.
	 */
	public static final List<IGrantFactory<QModel, QCategory>>
			cCategoryCreationGrants =
				Arrays.asList(
					SytalinEngineGrants.cCategoryNames,
					SytalinEngineGrants.cNodeNames,
					SytalinEngineGrants.cNodeInsertions,
					SytalinEngineGrants.cCategoryDeletions,
					SytalinEngineGrants.cNodeDeletions);

	/**
	 * Gets the list of internal matrices which use this category.
	 */
	public List<? extends QInternalMatrix> getMatrices();

	public boolean isLegalName(String candidate);

	/**
	 * Get a index number for an item such that the individual bits
	 * denote the values for the item's label.  Further, the values
	 * for the labels are in descending power of two order such that
	 * increasing numbers correspond to the item's labels in order
	 * of appearance.
	 *
	 * TODO need a detailed explanation of the above numbering scheme.
	 *
	 * @param item the item whose bitmasked index is sought.
	 * @return the bitmasked index to the item.
	 */
	public int indexOf(QInternalItem item);

	/**
	 * Obtain an iterator over the items contained in this category.
	 *
	 * TODO: should have a GenericIterator equivalent!
	 * @return an iterator of Item objects.
	 */
	public Iterator<? extends QInternalItem> getItemIterator();

	/**
	 * Obtain a list of items contained in this category.  The list
	 * is unmodifiable.
	 *
	 * @return the list of contained items.
	 */
	public List<? extends QInternalItem> getItems();
	
	/**
	 * Obtain the default number format for items on this category.
	 * If none has been set a default number format is obtained
	 * from QEngine.getDefaultConfiguration.getDefaultItemNumberFormat.
	 *
	 * @return the default number format.
	 */
	public INumberFormat.Single getItemNumberFormat();

	/**
	 * Query paired with setItemNumberFormat. When no format has been set, getItemNumberFormat
	 * falls back to the engine default, so that value is always available.
	 */
	public boolean canSetItemNumberFormat();

	public void setItemNumberFormat(INumberFormat.Single numberFormat);

	/**
	 * Each category in any matrix has a serial number assigned when
   * it is created.  This allows the date' category in any matrix
   * to be identified without relying on the caption which can be
   * changed by the user, though as originally created it is the
   * caption to which Engine refers.  This is used by binned data
   * formulas (NB _not_ quality formulas, which are the users'
   * responsibility), and by DataExtractors. <B>Important:</B> the
   * serial number should be considered to be effectively
   * read-only; categories loaded from files are assigned a new
   * serial number.  Thus, scenarios or extract tables relying on
   * this number to be preserved will not persist correctly.
	 * We could consider making this part of the permanent category
	 * record.
	 *
	 * @returns the serial number of this category (effectively unique
	 *   only within a single matrix) greater than zero.
	 */
	public int getSerialNumber();

	/**
	 * Explicitly override inherited clone to return the internal type.
	 */
	public QInternalCategory clone();

	/**
	 * Gets the parent category (if any) of the node if the
	 * parent is a category.
	 *
	 * @return the parent node cast to a category, or null if
	 *   the parent is not a category (e.g. if this is a parent
	 *   category).
	 */
	public QInternalCategory getParentCategory();

	/**
	 * Downward counterpart of getParentCategory, which returns null when the parent is not a
	 * category.
	 */
	public QInternalCategory getChildCategory();

	/**
	 * Lets a caller test a proposed child before setChildCategory changes the link.
	 */
	public boolean canSetChildCategory(QInternalCategory child);

	public void setChildCategory(QInternalCategory child);

	/**
	 * Indicates whether this category is being used as a data item
	 * category, used to evaluate the user's input in one of the
	 * flattened regions of a table.
	 *
	 * @see DataExtractor
	 *
	 * @param dataItemCategory
	 */
	public void setAsDataItemCategory(boolean dataItemCategory);

	/**
	 * Checks for sufficient grants and throws a SubxSecurityException if any
	 * required grants are missing.
	 *
	 * @param model
	 * @throws SubxSecurityException
	 */
	public void ensureGrants(QModel model);

	/**
	 * Removes the category from every matrix that holds it, hidden ones included.
	 */
	public void delete();

	/**
	 * Renames the items, in order, to the prefix followed by 1, 2, 3 and so on.
	 */
	public void reindex(String prefix);

	/**
	 * Gets a leaf node of the category based on the argument
	 * string, which is the full path, stripping off the leading
	 * category name (example below).
	 *
	 * @param s a partial path to the node, e.g. "Jan|Feb"
	 * @return the desired node sought, or <code>null</code> if
	 *   not found.
	 * @see Node#getNode(String)
	 */
	public QInternalNode getNode(String s);

	/**
	 * Reset the UUID's of the category, including its nodes.
	 */
	public void resetUUID();
	
}
