/*
 * Abstract base for a selection inside a spreadsheet projection. It holds the projection it
 * belongs to and builds the shared operations (copy, cut, delete, paste, notes, formatting and
 * adaptation) on abstract hooks that subclasses fill in for cells, nodes, categories and item
 * descriptors. Most public operations first check getIsValid and a permission, then hand off to an
 * internal method such as internalDelete, internalPaste or _setProperty. Listeners added here are
 * mirrored into the subclass's property storage through a wrapper, so note changes reach them. A
 * lazily built subformat list feeds interface lookup and is reset on clone.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.core.iapi.clipboard.ProjectionClipboardWriter;
import com.sytalin.core.iapi.clipboard.TabDelimitedDataFlavor;
import com.sytalin.core.iapi.clipboard.XMLSpreadsheetDataFlavor;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.internal.clipboard.ClipboardCategory;
import com.sytalin.core.internal.clipboard.ClipboardCell;
import com.sytalin.core.internal.clipboard.ClipboardNode;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class ProjectionSelection extends AbstractNotifier
														implements QInternalProjectionRange {

	/**
	 * Anonymous-property analog of IHasNotes.note. It is the key under which notes are stored and
	 * read, and the wrapper uses it to spot note changes.
	 */
	private static final XAnonymousProperty<String> cNotePropertyAnalog = XAnonymousProperty.cFactory.getAnalog(IHasNotes.note);

	public static final String cMatrixSeparator = "::";
	public static final String cNodeSeparator = "..";

	/**
	 * Maps each type name to the factory for one selection kind; prime registers seven entries,
	 * from "cell" through "row-column".
	 */
	public static final IFactoryRegistry<QProjectionRange> cRegistry = new AbstractFactoryRegistry<QProjectionRange>(){
		protected void prime(){
			register("cell", castFactory(CellProjectionCellSelection.cFactory));
			register("node", castFactory(CellProjectionNodeSelection.cFactory));
			register("category", castFactory(CategorySelection.cFactory));
			register("item-descriptor", castFactory(ItemDescriptorSelection.cFactory));
			register("empty", castFactory(EmptySelection.cFactory));
			register("nodes", castFactory(NodeSelection.cFactory));
			register("row-column", castFactory(CellSelection.cFactory));
		}

		@SuppressWarnings("unchecked")
		private <T extends QProjectionRange>IFactory<QProjectionRange> castFactory(IFactory<? extends T> factory){
			return (IFactory<QProjectionRange>)(IFactory<?>)factory;
		}

		public Class<QProjectionRange> getProducedType(){
			return QProjectionRange.class;
		}
	};

	/**
	 * Named application-clipboard types for cell, node and category payloads.
	 */
	public static ApplicationClipboard.Type<ClipboardCell> cClipboardCellSelection = ApplicationClipboard.Type.create("cellSelection");
	public static ApplicationClipboard.Type<ClipboardNode> cClipboardNodeSelection = ApplicationClipboard.Type.create("nodeSelection");
	public static ApplicationClipboard.Type<ClipboardCategory> cClipboardCategorySelection = ApplicationClipboard.Type.create("categorySelection");

	/**
	 * Set through setup or restored from XML through the projection tag; most operations
	 * dereference it without a null check.
	 */
	protected AbstractProjection projection;
	/**
	 * Both delegates are transient, so Java serialization does not carry them.
	 */
	protected transient IUserDelegate delegate;
	protected transient CopyDelegate copyDelegate;

	protected void setup(AbstractProjection view){
		projection = view;
	}

	public AbstractProjection getProjection(){
		return projection;
	}

	public boolean isEmptySelection(){
		return false;
	}

	public void setCopyDelegate(CopyDelegate delegate){
		copyDelegate = delegate;
	}

	public CopyDelegate getCopyDelegate(){
		return copyDelegate;
	}

	public abstract boolean isTargetCategory(QInternalCategory category);
	public abstract boolean isTargetNode(QAxisNode<? extends QNode> node);
	public abstract boolean isSelectedNode(QAxisNode<? extends QNode> node);
	public abstract boolean isConstrainingNode(QAxisNode<? extends QNode> node);
	public abstract boolean containsNode(QAxisNode<? extends QNode> node);
	public abstract boolean isSelectionAncestor(QAxisNode<? extends QNode> node);
	public abstract boolean isSelectionDescendent(QAxisNode<? extends QNode> node);
	public abstract boolean isTargetCell(int row, int column);
	public abstract boolean contains(int row, int column);

	/**
	 * The checks run in order and short-circuit, so the subclass hook _canDelete runs only for a
	 * valid selection that holds the delete permission.
	 */
	public boolean canDelete(){
		if(getIsValid()
			&& cCanDelete.checkPermission(this, null)
			&& _canDelete())
			return true;
		return false;
	}

	protected boolean _canDelete(){
		return true;
	}

	/**
	 * Asserts the delete permission, without the validity or _canDelete checks that canDelete
	 * adds, before the subclass does the removal.
	 */
	public QInternalProjectionRange delete(){
		cCanDelete.assertPermission(this, null);
		return internalDelete();
	}

	protected abstract QInternalProjectionRange internalDelete();

	public final String getStringRepresentation(){
		return getStringRepresentation(false);
	}

	/**
	 * With includeTable true, stringify gets a null matrix; with false it gets the projection's
	 * own matrix. How that changes the text is up to the subclass. A selection with no projection
	 * yields null in both cases.
	 */
	public String getStringRepresentation(boolean includeTable){
		if(projection == null){
			return null;
		} else {
			return stringify(includeTable ? null : projection.getMatrix());
		}
	}

	public abstract String stringify(QInternalMatrix matrix);

	public abstract void traverse(SelectionVisitor visitor);
	public abstract void reverseTraverse(SelectionVisitor visitor);

	public boolean isCellsOnly(){
		return false;
	}

	public ProjectionSelection createViaMove(Direction direction, int amount, boolean expand){
		return this;
	}

	public boolean canApplyProperties(){
		return canSetFormat();
	}

	/**
	 * begin/end bracket the shared clone context so that nested clones made during this call map
	 * the same originals to the same copies. getCloned swaps in the cloned projection when one
	 * exists in that context. subFormats is cleared so the clone rebuilds its own cache on first
	 * use.
	 */
	public ProjectionSelection clone(){
		XCloneContext.cInstance.begin();
		try{
			ProjectionSelection clone 
					= (ProjectionSelection)XCloneContext.cInstance.clone(this, (ProjectionSelection)super.clone());
			
			clone.projection = (AbstractProjection)XCloneContext.cInstance.getCloned(projection, true);
			
			clone.subFormats = null;
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	public abstract boolean overlapsRow(int row);
	public abstract boolean overlapsColumn(int column);

	public abstract int getCellCount();

	public abstract boolean canCreateCompleteRange();
	public abstract ProjectionSelection createCompleteRange();

	protected boolean isSelectingAllCells(){
		return false;
	}

	public List<XRange> getContiguousCoordinateRanges(){
		return Collections.emptyList();
	}

	/**
	 * Permission is checked on the whole projection, not on this selection, so every selection of
	 * a formattable projection passes once valid.
	 */
	public boolean canSetFormat(){
		if(getIsValid() 
			&& QInternalFullProjection.cCanFormatProjection.checkPermission(projection, null))
				return true;
		return false;
	}

	public boolean canCopy(){
		if(getIsValid()
				&& QInternalProjectionRange.cCanCopy.checkPermission(this, null))
				return true;
		return false;
	}

	/**
	 * Cut needs both copy and delete to be allowed.
	 */
	public boolean canCut(){
		if(canCopy()
			&& canDelete())
				return true;
		return false;
	}

	/**
	 * A copy delegate fully replaces the default path. Otherwise a writer for this selection
	 * writes to the system clipboard only when it offers at least one data flavor, and to the
	 * application clipboard every time.
	 */
	public void copy(){
		cCanCopy.assertPermission(this, null);
		if(copyDelegate != null){
			copyDelegate.delegateCopy();
		} else {
			ProjectionClipboardWriter clip = new ProjectionClipboardWriter.Selection(getProjection(), this);
			if(clip.getAvailableDataFlavors().length > 0)
				clip.writeToSystemClipboard();
			clip.writeToApplicationClipboard();
		}
	}

	/**
	 * Both permissions are asserted before copy runs, so a missing delete permission fails before
	 * the clipboard is touched.
	 */
	public QInternalProjectionRange cut(){
		cCanCopy.assertPermission(this, null);
		cCanDelete.assertPermission(this, null);
		copy();
		return delete();
	}

	protected boolean canPasteCSV(){
		return CSVDataFlavor.clipboardContainsCSV();
	}

	protected boolean canPasteTabDelimited(){
		return TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues();
	}

	protected boolean canPasteXMLSpreadsheet(){
		return XMLSpreadsheetDataFlavor.clipboardContainsXMLSpreadsheet();
	}

	/**
	 * Four checks in order: validity, the generic paste permission, the subclass's own permission,
	 * and whether the clipboard holds something this selection accepts.
	 */
	public boolean canPaste(){
		if(getIsValid()
			&& QInternalProjectionRange.cCanPaste.checkPermission(this, null)
			&& hasPastePermission()
			&& canPasteClipboardContents())
			return true;
		return false;
	}

	public abstract boolean hasPastePermission();
	public abstract boolean canPasteClipboardContents();

	/**
	 * The selection may first grow through createViaExpansion (by default it stays the same). The
	 * paste then runs on that selection, and internalPaste's result becomes the returned
	 * selection.
	 */
	public ProjectionSelection paste(QModelDocument targetModel){
		cCanPaste.assertPermission(this, null);
		ProjectionSelection newSelection = createViaExpansion(targetModel);
		newSelection = newSelection.internalPaste(targetModel);
		return newSelection;
	}

	public ProjectionSelection createViaExpansion(QModelDocument targetModel){
		return this;
	}

	protected abstract ProjectionSelection internalPaste(QModelDocument targetModel);

	public QInternalProjectionRange pasteGridIntoSelection(RawSpreadsheetData rawData){
		return this;
	}

	public boolean canPasteValues(){
		return false;
	}

	public boolean canPasteLink(QModelDocument targetModel){
		return false;
	}

	public boolean canSelectNone(){
		return true;
	}

	public void setUserDelegate(IUserDelegate delegate){
		this.delegate = delegate;

	}

	public IUserDelegate getUserDelegate(){
		return delegate;
	}

	/**
	 * Re-entrancy guard: if notifySheetPropertiesChanged calls back into notifyChanged, the nested
	 * call does nothing. finally clears the flag even when notification throws. The flag is a
	 * plain field, not synchronized.
	 */
	private boolean notifying = false;
	protected void notifyChanged(){
		if(!notifying){
			notifying = true;
			try {
				projection.notifySheetPropertiesChanged();
			} finally {
				notifying = false;
			}
		}
	}

	public <V> void setProperty(XAnonymousProperty<V> key, V value){
		_setProperty(key, value);
	}

	/**
	 * Adapts a mutable-property listener for the subclass's property store. Only changes to the
	 * note analog are passed on, renamed to IHasNotes.note and reported with this selection as the
	 * source; all other properties are dropped.
	 */
	protected class PropertyListenerWrapper extends IPropertyObject.Mutable.ListenerAdapter {
		private final IPropertyObject.Mutable.Listener wrapped;

		public PropertyListenerWrapper(IPropertyObject.Mutable.Listener wrapped) {
			this.wrapped = wrapped;
		}

		public <V> void propertyDidChange(XAnonymousProperty<V> property,
				V oldValue, V newValue) {
			if (cNotePropertyAnalog.equals(property)) {
				wrapped.propertyDidChange(ProjectionSelection.this,
						IHasNotes.note, (String) oldValue, (String) newValue);
			}
		}

		@SuppressWarnings("unchecked")
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			if (property instanceof XAnonymousProperty) {
				propertyDidChange((XAnonymousProperty<V>)property, oldValue, newValue);
			}
		}

		/**
		 * Equality and hash depend only on the wrapped listener. That lets removeListener build a
		 * fresh wrapper that still matches the one addListener registered.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((wrapped == null) ? 0 : wrapped.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PropertyListenerWrapper other = (PropertyListenerWrapper) obj;
			if (wrapped == null) {
				if (other.wrapped != null)
					return false;
			} else if (!wrapped.equals(other.wrapped))
				return false;
			return true;
		}
	}

	/**
	 * The wrapper is registered only when the notifier actually accepts the listener, so a
	 * duplicate add does not register a second wrapper. removeListener mirrors this.
	 */
	public synchronized boolean addListener(IListener listener){
		if(super.addListener(listener)){
			if(listener instanceof IPropertyObject.Mutable.Listener)
				addPropertyListener(new PropertyListenerWrapper((IPropertyObject.Mutable.Listener) listener));
			return true;
		} else
			return false;
	}

	public synchronized boolean removeListener(IListener listener){
		if(super.removeListener(listener)){
			if(listener instanceof IPropertyObject.Mutable.Listener)
				removePropertyListener(new PropertyListenerWrapper((IPropertyObject.Mutable.Listener) listener));
			return true;
		} else
			return false;
	}

	protected abstract <V> void _setProperty(XAnonymousProperty<V> key, V value);

	protected abstract void addPropertyListener(PropertyListenerWrapper listener);

	protected abstract void removePropertyListener(PropertyListenerWrapper listener);

	public boolean canSetProperties(){
		if(getIsValid()
				&& QInternalFullProjection.cCanFormatProjection.checkPermission(projection, null))
				return true;
		return false;
	}

	/**
	 * Permission is checked against the projection's matrix, so notes are editable for every
	 * selection of a matrix that allows it.
	 */
	public boolean canDeleteNote() {
		if (getIsValid() && projection != null
				&& QMatrix.cCanEditNotesDescriptors.checkPermission(projection.getMatrix(), null))
			return true;
		return false;
	}

	/**
	 * Clears the note through _setProperty directly. Unlike setNote, it does not itself call the
	 * listeners.
	 */
	public void deleteNote() {
		QMatrix.cCanEditNotesDescriptors.assertPermission(projection.getMatrix(), null);
		_setProperty(cNotePropertyAnalog, null);
	}

	public boolean canSetNote() {
		if (getIsValid()
				&& QMatrix.cCanEditNotesDescriptors.checkPermission(projection.getMatrix(), null))
			return true;
		return false;
	}

	public String getNote() throws MultipleValueException {
		return getProperty(cNotePropertyAnalog);
	}

	/**
	 * The old value is read first. When the selection spans differing notes, the
	 * MultipleValueException supplies its first value instead. An empty string becomes null, so ""
	 * and null both clear the note. Listeners are then told of the change with that old value.
	 */
	public void setNote(String note) {
		String oldValue;
		try {
			oldValue = getNote();
		} catch (MultipleValueException e) {
			oldValue = (String) e.getFirstValue();
		}
		QMatrix.cCanEditNotesDescriptors.assertPermission(projection.getMatrix(), null);
		if (note != null && note.length() == 0)
			note = null;
		setProperty(cNotePropertyAnalog, note);
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, IHasNotes.note, oldValue, note);
		}
	}

	public abstract <V> V getProperty(XAnonymousProperty<V> property) throws MultipleValueException;

	public abstract String getSelectionType();

	public boolean canClearSort(){
		return false;
	}

	public boolean canSort(boolean direction){
		return false;
	}

	public void clearSort(){}
	public void sort(boolean direction){}

	public boolean isTargetItemDescriptor(QItemDescriptor descriptor){
		return false;
	}

	public boolean isSelectedItemDescriptor(QItemDescriptor descriptor){
		return false;
	}

	public boolean isHighlitItemDescriptor(QItemDescriptor instance){
		return false;
	}

	public abstract boolean getIsValid();

	/**
	 * Marks each contiguous range of the matrix dirty. With the default empty range list this does
	 * nothing.
	 */
	public void invalidateCells(){
		QInternalMatrix table = getProjection().getMatrix();
		for(XRange range : getContiguousCoordinateRanges())
			table.dirtyRange(range, null);
	}


	/**
	 * An invalid selection exposes no interfaces at all. Otherwise the set holds the selection's
	 * own interfaces plus those its subformats can be wrapped to.
	 */
	public Set<Class<?>> getAllInterfaces(){
		if(!getIsValid())
			return CollectionUtilities.createHashSet();
		Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces(this);
		set.addAll(AdaptableUtilities.getAllWrapInterfaces(getSubFormats()));
		return set;
	}

	@SuppressWarnings("unchecked")
	public <I> I getInterface(Class<I> clazz){
		if(!getIsValid())
			return null;
		I value = AdaptableUtilities.findOrWrap(getSubFormats(), clazz);
		if(value == null)
			value = AdaptableUtilities.defaultGetInterface(this, clazz);
		return value;
	}

	/**
	 * Cache built once per instance by gatherSubFormats, which adds nothing by default. Only clone
	 * resets it, so later changes to the selection do not rebuild it.
	 */
	protected List<Object> subFormats = null;
	protected List<Object> getSubFormats(){
		if(subFormats == null){
			List<Object> list = CollectionUtilities.createArrayList();
			gatherSubFormats(list);
			subFormats = list;
		}
		return subFormats;
	}

	protected void gatherSubFormats(List<Object> list){}

	/**
	 * Single XML tag that persists the owning projection through the projection factory.
	 */
	private static final XMLTag cProjectionTag
						= XMLObjectTag.createGlobalObjectTag("projection", QInternalFullProjection.cFactory);

	public List<XMLTag> getXMLTags(){
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(cProjectionTag);
		return tags;
	}

	/**
	 * Tags are compared by identity; any tag other than the projection tag throws
	 * InvalidTagException. setXMLTagValue follows the same rule.
	 */
	public Object getXMLTagValue(XMLTag tag){
		if(tag == cProjectionTag)
			return projection;
		else
			throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value){
		if(tag == cProjectionTag)
			projection = (AbstractProjection)value;
		else
			throw new InvalidTagException(this, tag);
	}

	/**
	 * Adds background and foreground color to the set the projection returns, so those two are
	 * always bindable on a selection.
	 */
	public Set<XProperty<?, ?>> getBindableProperties(){
		Set<XProperty<?, ?>> set = projection.getBindableProperties();

		set.add(IHasBackground.backgroundColor);
		set.add(IHasForeground.foregroundColor);

		return set;
	}

	/**
	 * Writes the empty value into every coordinate of every contiguous range inside one setValues
	 * call, which also receives the ranges. For example, a 2×3 range gets six empty values.
	 */
	protected void deleteCellContents(){
		final Collection<XRange> ranges = getContiguousCoordinateRanges();
		projection.getMatrix().setValues(
				ranges,
				new IValueSetter(){
					public void setValues(QContext context) {
						for(XRange range : ranges){
							for(XCoordinate location : range){
								context.setValue(location, QInternalValueFactory.cEmptyValue);
						  }
						}
					}
			});
	}

	/**
	 * Subclasses override this and postDataToApplicationClipboard to add clipboard payloads.
	 */
	public void contributeTransferables(SubxTransferableCollection transferableCollection){
		// default implementation does nothing
	}

	public void postDataToApplicationClipboard(ApplicationClipboard clipboard, ApplicationClipboardOwner owner) {
		// default implementation does nothing
	}
}
