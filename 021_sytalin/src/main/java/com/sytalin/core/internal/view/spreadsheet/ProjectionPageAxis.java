/*
 * Keeps a spreadsheet projection's page axis and a category slicer in step: the slicer holds one
 * selected item per category, and those selections pick the page that is shown. Category adds and
 * removes reach the slicer before the base axis. Slicer events are passed on to QHasCategories
 * listeners and, for slice changes, to the view. Swapping, cloning or reading the slicer from XML
 * carries the current selection over and moves the one listener. The selection becomes matrix
 * dimensions through the view's matrix in fillRange, fillCoordinate and isPageShowing.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QSingleMatrixCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collections;
import java.util.List;

/**
 * The user can pick which categories from the axis they want to show
 * per page. The categories they don't pick go on the page axis.
 * The (virtual) items on the axis select which page is shown.
 */
public class ProjectionPageAxis extends ProjectionAxisAbstract implements QInternalProjectionPageAxis,
		IXMLReadNotify {

	/**
	 * The slicer starts out from the single-matrix factory; setCategorySlicer, clone and XML
	 * reading replace it.
	 */
	QInternalCategorySlicer categorySlicer = (QInternalCategorySlicer) QSingleMatrixCategorySlicer.cFactory.create();

	/**
	 * Built once in listen; _setCategorySlicer removes this same instance from the old slicer and
	 * adds it to the new one, so listen must run before any swap.
	 */
	private QCategorySlicer.Listener listener;

	private void listen() {
		listener = new QCategorySlicer.ListenerAdapter() {
			@Override
			public void slicerSliceChanged(QCategorySlicer sender, QCategory category, QItem item) {
				// Every QHasCategories listener hears of the change first; the view then gets the
				// category and item, cast to their internal types.
				for (QHasCategories.Listener l : getListenerArray(QHasCategories.Listener.class))
					l.didChange(ProjectionPageAxis.this);
				if (view != null)
						view.notifySheetPageChanged((QInternalCategory) category, (QInternalItem) item);
			}

			@Override
			public void categoryNodesDidChange(QCategorySlicer sender, QCategory category) {
				for (QHasCategories.Listener l : getListenerArray(QHasCategories.Listener.class))
					l.didChange(ProjectionPageAxis.this);
				//FIXME might want to notify view something has changed?
			}

		};
		// The slicer field can hold null after setCategorySlicer(null).
		if (categorySlicer != null)
			categorySlicer.addListener(listener);
	}

	public ProjectionPageAxis() {
		this(null);
	}

	public ProjectionPageAxis(AbstractProjection view) {
		super(view);
		// listen runs before initialize, so the listener is already on the slicer while initialize
		// configures it.
		listen();
		if (view != null)
			initialize(view);
	}

	/** {@inheritDoc} */
	public void axisLayoutChanged() {
		clearCaches();
	}

	/** @Overrides */
	protected void clearCaches() {
		// The slicer also drops its layout-dependent state, reached through a cast to
		// CategorySlicer.
		super.clearCaches();
		((CategorySlicer)categorySlicer).axisLayoutChanged();
	}

	/** {@inheritDoc} */
	@Override
	public ProjectionPageAxis clone() {
		// begin and end bracket the copy, and finally makes end run even if cloning throws.
		XCloneContext.cInstance.begin();
		try {
			ProjectionPageAxis clone = (ProjectionPageAxis)XCloneContext.cInstance.clone(this, (ProjectionPageAxis) super.clone());
			// The shallow copy would share this axis's slicer, so the clone gets a fresh one, is
			// filled with the categories, is initialized, and then takes over this axis's
			// selection.
			clone.categorySlicer = (QInternalCategorySlicer) QSingleMatrixCategorySlicer.cFactory.create();
			clone.initializeSlicer();
			if (clone.view != null)
				clone.initialize(clone.view);
			clone.categorySlicer.setSelectedItems(this.categorySlicer.getSelectedItems());
			// A new listener is bound to the clone, because the copied one notifies this axis.
			clone.listen();
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	/** {@inheritDoc} */
	public QInternalCategorySlicer getCategorySlicer() {
		return categorySlicer;
	}

	/** {@inheritDoc} */
	public void setCategorySlicer(QCategorySlicer pager) {
		QCategorySlicer oldSlicer = this.categorySlicer;
		// The swap is posted as a ValueChange holding the old and new slicer, whose set applies
		// _setCategorySlicer; the view's layout is then invalidated.
		new ValueChange<QCategorySlicer>(oldSlicer, pager) {
			@Override
			protected void set(QCategorySlicer value) {
				_setCategorySlicer(value);
			}
		}.post();
		if (view != null)
			view.invalidateLayout(true);
	}

	protected void _setCategorySlicer(QCategorySlicer pager) {
		// With no previous slicer the carried-over selection stays empty.
		List<QItem> selection = CollectionUtilities.createArrayList();
		if (categorySlicer != null) {
			selection = categorySlicer.getSelectedItems();
			categorySlicer.removeListener(listener);
			// A multiple-matrix slicer only loses this axis's categories; any other slicer is
			// deactivated.
			if (categorySlicer instanceof QMultipleMatrixCategorySlicer)
				for (QCategory category : getCategories())
					categorySlicer.removeCategory(category);
			else
				categorySlicer.deactivate();
		}
		categorySlicer = (QInternalCategorySlicer) pager;
		initializeSlicer();
		if (categorySlicer != null) {
			categorySlicer.addListener(listener);
			// Activation and the format source apply only to slicers that are not multiple-matrix.
			if (!(categorySlicer instanceof QMultipleMatrixCategorySlicer)) { 
				categorySlicer.activate();
				if (view != null)
					categorySlicer.setFormatSource(view.getFormatSource());
			}
			// The old selection goes onto the new slicer once it holds the categories.
			categorySlicer.setSelectedItems(selection);
		}
	}

	private void initializeSlicer() {
		// categories is null between willReadXML and initialize.
		if (categories != null)
			for (QCategory category : getCategories())
				categorySlicer.addCategory(category);
	}

	/** {@inheritDoc} */
	@Override
	public void addCategory(QCategory category, int offset) {
		// An offset past the end appends, e.g. offset 10 with 3 categories becomes 3; the contains
		// check keeps a category from entering the slicer twice.
		offset = Math.min(offset, getCategories().size());
		if (!categories().contains(category))
			categorySlicer.addCategory(category, offset);
		super.addCategory(category, offset);
	}

	/** {@inheritDoc} */
	@Override
	public void removeCategory(QCategory category) {
		// The category leaves the slicer only if the axis holds it.
		if (categories().contains(category))
			categorySlicer.removeCategory(category);
		super.removeCategory(category);
	}

	/** {@inheritDoc} */
	public void fillRange(XRange.Mutable values) {
		// Each category with a matrix dimension and a selected item narrows that dimension to one
		// index, e.g. item index 4 on dimension 2 gives range 4..4.
		for (QCategory category : categories()) {
			int dimension = view.getMatrix().getAxisOf(category);
			QItem item = getSelectedItem(category);
			if (dimension >= 0 && item != null)
				values.setRange(dimension, item.getItemIndex(), item.getItemIndex());
		}
	}

	/** {@inheritDoc} */
	public void fillCoordinate(XCoordinate.Mutable values) {
		for (QCategory category : categories()) {
			int dimension = view.getMatrix().getAxisOf(category);
			QItem item = getSelectedItem(category);
			if (dimension >= 0 && item != null)
				values.setDimensionValue(dimension, item.getItemIndex());
		}
	}

	/**
	 * Splits offset in mixed radix, with the last category changing fastest: with item counts 3
	 * and 4, offset 7 gives 7%4=3 for the last and 1%3=1 for the first.
	 */
	public void fillCoordinateForOffset(XCoordinate.Mutable coord, int offset) {
		int ct = getCategories().size();
		int o = offset;
		while (ct-- > 0) {
			QCategory category = categories.get(ct);
			int c = o % category.getItemCount();
			o /= category.getItemCount();
			coord.setDimensionValue(view.getMatrix().getAxisOf(category), c);
		}
	}


	/** {@inheritDoc} */
	public QItem getSelectedItem(QCategory category) {
		return categorySlicer.getSelectedItem(category);
	}

	/** {@inheritDoc} */
	//FIXME how is this really different from ProjectionCategorySlicer.setSelectedItem?
	public void setSelectedItem(QItem item) {
		categorySlicer.setSelectedItem(item, true);
	}

	/**
	 * A shown page that is hidden gives way to the nearest page still shown, as when its node
	 * collapses.
	 */
	@Override
	public void filterOut(QNode node) {
		// If the node's category's selected item is now filtered, caches clear and the slicer
		// reselects from the previous index, floored at 0: index 5 gives 4, index 0 stays 0.
		super.filterOut(node);
		QItem selected = getSelectedItem(node.getCategory());
		if (selected != null && isFiltered(selected)) {
			clearCaches();
			((CategorySlicer) categorySlicer).updateSelectedItemsForItemRemoval(node.getCategory(), Math.max(selected.getItemIndex() - 1, 0));
		}
	}

	/** {@inheritDoc} */
	public QAxisNode<? extends QNode> getFirstAxisNode(QNode node) {
		return QInternalAxisNode.cFactory.createFirstInstance(this, node);
	}

	/** {@inheritDoc} */
	public void simpleVisitNodes(SimpleAxisVisitor visitor) {
		visitAxis(visitor, null);
	}

	/** {@inheritDoc} */
	public List<QItem> getNonCollapsedItems(QCategory category) {
		// Callers get a read-only view of the slicer's list.
		return Collections.unmodifiableList(categorySlicer.getNonCollapsedItems(category));
	}


	/**
	 * The slicer is written and read as a registry object under this tag.
	 */
	private static final XMLTag sSlicerTag = XMLObjectTag.createGlobalObjectTag("category-source", QInternalCategorySlicer.cFactoryRegistry);
	/** {@inheritDoc} */
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sSlicerTag);
		return tags;
	}

	/** {@inheritDoc} */
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sSlicerTag)
			return categorySlicer;
		return super.getXMLTagValue(tag);
	}

	/** {@inheritDoc} */
	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		// Tag versions below 3000 store categories only on the axis, so each one the slicer lacks
		// is added to it before the base class stores the list.
		if ("categories".equals(tag.getName()) && XMLContext.getCurrentContext().getTagVersion() < 3000) {
			List<QInternalCategory> categories = (List<QInternalCategory>) value;
			for (QInternalCategory category : categories)
				if (!categorySlicer.hasCategory(category))
					categorySlicer.addCategory(category);
			super.setXMLTagValue(tag, value);
		} else if (tag == sSlicerTag)
			_setCategorySlicer((QCategorySlicer) value);
		else
			super.setXMLTagValue(tag, value);
	}


	/** {@inheritDoc} */
	public void willReadXML() {
		// Nulled so that initialize rebuilds the categories from the slicer unless a categories
		// tag sets them.
		categories = null;
	}

	/** {@inheritDoc} */
	public void didReadXML() {
		//NOOP
	}

	/** @Overrides */
	protected void initialize(AbstractProjection view) {
		super.initialize(view);
		if (view != null) {
			// Categories come from the slicer only when nothing set them.
			if (categories == null)
				categories = ChangeList.createCopy((List<QInternalCategory>) (List<?>) categorySlicer.getCategories(view));
			// An existing matrix is kept, but the format source is always taken from the view.
			if (categorySlicer.getAssociatedMatrix() == null)
				categorySlicer.setAssociatedMatrix(view.getMatrix());
			categorySlicer.setFormatSource(view.getFormatSource());
			if (categorySlicer instanceof ProjectionCategorySlicer)
				((ProjectionCategorySlicer) categorySlicer).setProjection(view);
		}
	}

	public String getAxisHint() {
		return "page";
	}

	/**
	 * A location shows the page only if, on each category's axis, its item is selected; an axis
	 * with no categories always shows.
	 */
	public boolean isPageShowing(XCoordinate location) {
		for (QCategory category : this.categories()) {
			int axis = this.getMatrix().getAxisOf(category);
			QItem item = category.getItemAt(location.getDimensionValue(axis));
			if (!this.categorySlicer.isSelected(item))
				return false;
		}
		return true;
	}
}
