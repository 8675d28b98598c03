package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.internal.view.spreadsheet.ProjectionSelection;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;

/**
 * Base of all selection ranges in a projection. Because it extends IDataFlavorContributor, a range
 * can supply clipboard data formats.
 */
public interface QInternalProjectionRange extends QProjectionRange, IHasProjection, IHasNotes, ObjectBroker.BrokeredType,
		IHasBindableProperties, IDataFlavorContributor
{
	/**
	 * Shares ProjectionSelection's registry, so lookups through either name go to one set of
	 * factories.
	 */
	public static final IFactoryRegistry<QProjectionRange> cRegistry = ProjectionSelection.cRegistry;
	
	// Permission constants.

	public static final XPermission<QProjectionRange, Void> cCanCopy = XPermission.cFactory.create(
			QProjectionRange.class, Void.class, "CanCopy");
	/**
	 * These permissions are keyed on QProjectionRange by name and carry no argument, hence Void.
	 * cCanCopy follows the same pattern.
	 */
	public static final XPermission<QProjectionRange, Void> cCanDelete = XPermission.cFactory.create(
			QProjectionRange.class, Void.class, "CanDelete");
	public static final XPermission<QProjectionRange, Void> cCanPaste = XPermission.cFactory.create(
			QProjectionRange.class, Void.class, "CanPaste");

	// Context constants.
	/**
	 * Key used to store the actual Category in the context of a pre-delete
	 * event
	 */
	public static final String cCategoryContext = "Category";
	/**
	 * Key used to store the actual Item in the context of a pre-delete event
	 */
	public static final String cItemContext = "Item";
	/**
	 * Key used to store the Item in the Filter Tray context of a pre-delete
	 * event
	 */
	public static final String cFilterTrayItemContext = "FilterTrayItem";
	/**
	 * Key used to store the actual first cell in the context of a pre-delete
	 * event
	 */
	public static final String cCellContext = "Cell";
	/**
	 * Key used to store the actual ItemDescriptor in the context of a
	 * pre-delete event
	 */
	public static final String cItemDescriptorContext = "ItemDescriptor";

	public QInternalProjection getProjection();

	// clipboard basics

	public void setCopyDelegate(CopyDelegate d);

	public CopyDelegate getCopyDelegate();

	public boolean isTargetCategory(QInternalCategory category);

	public boolean isTargetNode(QAxisNode<? extends QNode> node);

	public boolean isSelectedNode(QAxisNode<? extends QNode> node);

	public boolean isConstrainingNode(QAxisNode<? extends QNode> node);

	public boolean containsNode(QAxisNode<? extends QNode> node);

	public boolean isSelectionAncestor(QAxisNode<? extends QNode> node);

	public boolean isSelectionDescendent(QAxisNode<? extends QNode> node);

	public boolean isTargetCell(int col, int row);

	public boolean contains(int col, int row);

	/**
	 * Returns a range rather than void, so the caller can carry on with the selection that results
	 * from the delete.
	 */
	public QInternalProjectionRange delete();

	public String stringify(QInternalMatrix matrix);

	public boolean isCellsOnly();

	public QInternalProjectionRange createViaMove(Direction direction, int secondarySize, boolean b);

	public boolean canApplyProperties();

	public int getCellCount();

	public boolean canCreateCompleteRange();

	public QInternalProjectionRange createCompleteRange();

	// clipboard related

	public boolean canSetFormat();

	/**
	 * Family of methods to support copy/cut/paste etc.
	 * 
	 */

	public QInternalProjectionRange cut();

	public boolean hasPastePermission();

	public boolean canPasteClipboardContents();

	public QInternalProjectionRange paste(QModelDocument document);

	public void setUserDelegate(IUserDelegate delegate);

	public String getSelectionType();

	//
	// Family of methods to support sorting
	//
	public boolean canClearSort();

	public boolean canSort(boolean ascending);

	public void clearSort();

	public void sort(boolean byName);

	/**
	 * Target, selected and highlit are three separate states for a descriptor. One being true does
	 * not imply the others.
	 */
	public boolean isTargetItemDescriptor(QItemDescriptor itemDescriptor);

	public boolean isSelectedItemDescriptor(QItemDescriptor itemDescriptor);

	public boolean isHighlitItemDescriptor(QItemDescriptor itemDescriptor);

	public void invalidateCells();

	public boolean isEmptySelection();

	/**
	 * Covariant clone, so copies stay QInternalProjectionRange without a cast.
	 */
	public QInternalProjectionRange clone();
	
	public void postDataToApplicationClipboard(ApplicationClipboard cb, ApplicationClipboardOwner owner);
	
	/**
	 * Pastes the contents of a raw clipboard into this selection.
	 */
	
	public QInternalProjectionRange pasteGridIntoSelection(RawSpreadsheetData rawData);	

}
