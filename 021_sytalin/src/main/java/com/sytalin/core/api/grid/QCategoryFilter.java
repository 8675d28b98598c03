package com.sytalin.core.api.grid;

import com.sytalin.core.internal.view.filter.CategoryFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Set;

/**
 * A filter that records which nodes are hidden from display. It notifies listeners, persists to
 * XML and can be cloned.
 */
public interface QCategoryFilter extends INotifier,IXMLable,SubxPublicCloneable {

	public static interface Listener extends IListener {
		/**
		 * The default does nothing, so implementers need not override it.
		 */
		public default void categoryFilterChanged(QCategoryFilter sender) {}
	}
	
	/**
	 * Shared factory backed by CategoryFilter. create() is the usual way to obtain an instance.
	 */
	public static final IFactory<QCategoryFilter> cFactory = GenericFactory.create(CategoryFilter.class);
	static QCategoryFilter create() {
		return cFactory.create();
	}

	/**
	 * filterOut hides a node and filterIn restores it. isFiltered reports which of the two applies
	 * now.
	 */
	public boolean isFiltered(QNode node);
	public void filterOut(QNode node);
	public void filterIn(QNode node);
	
	/** @cmember Sets the items which have been filtered out from the item tree */
	public void setHiddenItems(Set<QItem> items);
	
	/** @cmember Returns whether the grid contains any items that have been filtered
	 * out of the display.
	 * @see QCategoryFilter
	 */
	public boolean hasHiddenNodes();
	
	/** @cmember Returns a localizable description for this data item block */
	public String getDescription(QCategory category);
	
	@Override
	public QCategoryFilter clone();
}
