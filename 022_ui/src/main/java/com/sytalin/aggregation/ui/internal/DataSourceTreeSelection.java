/*
 * Wraps the nodes selected in a DataSourcePane so the pane can answer interface lookups and handle
 * clipboard and selection commands for them. Interface lookups depend on how many nodes are
 * selected: a single node that has a source goes to the browser the pane returns for that source,
 * several nodes are wrapped together by AdaptableUtilities, and the selection's own defaults fill
 * any gap. Copy, cut, delete and paste are forwarded to the pane. Copy needs exactly one selected
 * data source, delete also needs the manager to allow its removal, and paste needs the clipboard
 * to hold the data source type and the manager to accept a new source.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IHasSource;
import com.sytalin.aggregation.ui.api.QDataSourceTreeSelection;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DataSourceTreeSelection implements QDataSourceTreeSelection, ICanCopyPaste, ICanSelect
{
	/**
	 * The list passed to the constructor is stored as is, and every check below reads it.
	 */
	final List<?>		selectedNodes;
	final DataSourcePane	pane;

	public DataSourceTreeSelection(final List<?> selected, final DataSourcePane pane)
	{
		selectedNodes = selected;
		this.pane = pane;
	}

	@Override
	public boolean isEmpty()
	{
		return selectedNodes.isEmpty();
	}

	@Override
	public List<?> getSelectedNodes()
	{
		return selectedNodes;
	}

	@Override
	public void makeCurrent()
	{
		pane.setCurrentSelection(this);
	}

	@Override
	public Set<Class<?>> getAllInterfaces()
	{
		final Set<Class<?>> set = CollectionUtilities.createHashSet();

		set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));

		// An empty selection, or a single node without a source, gets only the default interfaces.
		if (selectedNodes.size() == 1 && selectedNodes.get(0) instanceof IHasSource)
		{
			set.addAll(pane.getBrowser(((IHasSource) selectedNodes.get(0)).getSource()).getAllInterfaces((IHasSource) selectedNodes.get(0)));
		}
		else if (selectedNodes.size() > 1)
		{
			set.addAll(AdaptableUtilities.getAllWrapInterfaces(selectedNodes));
		}

		return set;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(final Class<T> clazz)
	{
		T ret = null;

		// For a single node with a source, the browser's answer is used; for several nodes,
		// findOrWrap either finds the interface or wraps the nodes.
		if (selectedNodes.size() == 1 && selectedNodes.get(0) instanceof IHasSource)
		{
			ret = pane.getBrowser(((IHasSource) selectedNodes.get(0)).getSource()).getInterface((IHasSource) selectedNodes.get(0), clazz);
		}
		else if (selectedNodes.size() > 1)
		{
			ret = AdaptableUtilities.findOrWrap(selectedNodes, clazz);
		}

		// Covers an empty selection, a single node without a source, and a delegate that returned
		// null.
		if (ret == null)
		{
			ret = AdaptableUtilities.defaultGetInterface(this, clazz);
		}

		return ret;
	}

	@Override
	public <T> List<T> getObjectsOfClass(final Class<T> clazz)
	{
		// Each selected node is passed, in order, through AdaptableUtilities.getInterface for the
		// requested class.
		return CollectionUtilities.convertToList(selectedNodes, new Converter<Object, T>()                
        {
            @Override
            @SuppressWarnings("unchecked")
            public T convert(Object value)             
            {
                return AdaptableUtilities.getInterface(value, clazz);
            }
        });
	}

	@Override
	public boolean canCopy()
	{
		return selectedNodes.size() == 1 && selectedNodes.get(0) instanceof IAggregatedDataSource;
	}

	@Override
	public boolean canCut()
	{
		// Cut needs both checks to pass; a single data source that the manager refuses to remove
		// can be copied but not cut.
		return canCopy() && canDelete();
	}

	@Override
	public boolean canDelete()
	{
		return selectedNodes.size() == 1 && selectedNodes.get(0) instanceof IAggregatedDataSource && pane.getManager().canRemoveDataSource((IAggregatedDataSource) selectedNodes.get(0));
	}

	@Override
	public boolean canPaste()
	{
		return ApplicationClipboard.instance().isTypeAvailable(DataSourcePane.cDataSourceType) && pane.getManager().canAddDataSource();
	}

	@Override
	public void copy()
	{
		pane.copy();
	}

	@Override
	public void cut()
	{
		// Copy runs before delete so the source is on the clipboard before it is removed.
		copy();
		delete();
	}

	@Override
	public void delete()
	{
		pane.delete();
	}

	@Override
	public void paste()
	{
		pane.paste();
	}

	@Override
	public boolean canSelectAll()
	{
		// Select all is never offered, which is why selectAll has an empty body.
		return false;
	}

	@Override
	public boolean canSelectNone()
	{
		return true;
	}

	@Override
	public void selectAll()
	{
	}

	@Override
	public void selectNone()
	{
		pane.clearSelection();
		// A fresh empty selection is made current, so later checks on the current selection see no
		// nodes.
		pane.setCurrentSelection(new DataSourceTreeSelection(Collections.emptyList(), pane));
	}

	@Override
	public String getDescription()
	{
		return ""; //$NON-NLS-1$
	}
}
