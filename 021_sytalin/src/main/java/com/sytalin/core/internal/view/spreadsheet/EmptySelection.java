/*
 * A selection with nothing in it: every membership test is false, every capability check refuses,
 * and each edit returns this unchanged, so callers can treat it like any other selection. The
 * exceptions are getIsValid and isSelectionAncestor, which report true. The bindable properties,
 * interfaces and primary type come from the projection or shared helpers. clone hands back the
 * same object rather than a copy.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;
import java.util.Set;

/**
 * Represents an empty selection within a projection.  Instances are obtained via the
 * {@link com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange.Factory#createEmpty}
 * method.  
 *
 * @see QInternalProjectionEmptyRange
 */
public class EmptySelection extends ProjectionSelection implements QInternalProjectionEmptyRange
{
	public static class Factory extends GenericFactory<QInternalProjectionEmptyRange> implements QInternalProjectionEmptyRange.Factory
	{
		/**
		 * Package-private, so outside code reaches instances only through cFactory.
		 */
		Factory()
		{
			super(EmptySelection.class);
		}

		public EmptySelection createEmpty(QProjection projection)
		{
			EmptySelection emptySelection = (EmptySelection)create();
			// The projection must be an AbstractProjection, since it is cast before setup.
			emptySelection.setup((AbstractProjection)projection);
			return emptySelection;
		}
	}

	public static EmptySelection.Factory cFactory = new EmptySelection.Factory();

	public boolean isEmptySelection()
	{
		return true;
	}

	public boolean isTargetCategory(QInternalCategory item)
	{
		return false;
	}

	public boolean isTargetNode(QAxisNode<? extends QNode> targetItem)
	{
		return false;
	}

	public boolean containsNode(QAxisNode<? extends QNode> item)
	{
		return false;
	}

	public boolean isSelectionDescendent(QAxisNode<? extends QNode> item)
	{
		return false;
	}

	public boolean isTargetCell(int row, int column)
	{
		return false;
	}
	
	public boolean contains(int row, int col)
	{
		return false;
	}

	protected boolean _canDelete()
	{
		return false;
	}

	protected EmptySelection internalDelete()
	{
		return this;
	}

	@Override
	public String stringify(QInternalMatrix matrix)
	{
		return "";
	}

	/**
	 * Traversals visit nothing, so copying or gathering formats over this selection sees no cells.
	 */
	public void reverseTraverse(SelectionVisitor visitor)
	{
	}
	
	public void traverse(SelectionVisitor visitor)
	{
	}

	protected void gatherSubFormats(List<Object> formats)
	{		
	}

	public boolean isConstrainingNode(QAxisNode<? extends QNode> child)
	{
		return false;
	}

	public boolean isSelectedNode(QAxisNode<? extends QNode> child)
	{
		return false;
	}

	public boolean isSelectionAncestor(QAxisNode<? extends QNode> item)
	{
		// Unlike the other node tests, this reports true for every node.
		return true;
	}

	public boolean isSelectionEmpty()
	{
		return true;
	}
	
	public EmptySelection clone()
	{
		// Returns the same instance, since an empty selection has nothing to copy.
		return this;
	}

	public boolean overlapsColumn(int column)
	{
		return false;
	}

	public boolean overlapsRow(int row)
	{
		return false;
	}

	public int getContextMenuType()
	{
		return 0;
	}

	public boolean canSetFormat()
	{
		return false;
	}

	public boolean canPasteClipboardContents()
	{
		return false;
	}
	
	public boolean hasPastePermission()
	{
		return false;
	}

	protected EmptySelection internalPaste(QModelDocument targetModel)
	{
		return this;
	}

	public int getCellCount()
	{
		return 0;
	}

	public boolean canCreateCompleteRange()
	{
		return false;
	}

	public EmptySelection createCompleteRange()
	{
		// Returns null; canCreateCompleteRange is false, so callers should check it first.
		return null;
	}

	public boolean canCopy()
	{
		return false;
	}

	public boolean canCut()
	{
		return false;
	}

	public void copy()
	{
	}

	public EmptySelection cut()
	{
		return this;
	}	

	public boolean canSetProperties()
	{
		return false;
	}
	
	protected <T> void _setProperty(XAnonymousProperty<T> property, T value)
	{
	}

	protected void addPropertyListener(PropertyListenerWrapper listener)
	{
	}
	
	protected void removePropertyListener(PropertyListenerWrapper listener)
	{
	}
	
	public String getSelectionType()
	{
		return "";
	}
	
	public boolean getIsValid()
	{
		// An empty selection stays valid, so code that checks getIsValid before acting still acts
		// on it.
		return true;
	}
	
	public Class<?> getPrimaryType()
	{
		// Reports the general range interface as its primary type.
		return QInternalProjectionRange.class;
	}
	
	public <T> T getProperty(XAnonymousProperty<T> property)
	{
		return null;
	}	
	
	public Set<Class<? >> getAllInterfaces()
	{
		return AdaptableUtilities.defaultGetAllInterfaces(this);
	}	
	
	public <T> T getInterface(Class<T> aClass)
	{
		return AdaptableUtilities.defaultGetInterface(this,aClass);
	}

	public Set<XProperty<?,?>> getBindableProperties()
	{
		// Delegates to the projection, so the properties offered for binding are exactly the
		// projection's.
		return projection.getBindableProperties();
	}
}
