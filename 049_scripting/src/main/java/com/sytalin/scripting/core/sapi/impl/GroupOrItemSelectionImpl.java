/*
 * Scripting selection over a node range of a projection, covering groups or items. Formatting
 * inherited from AbstractNumberFormattableSelection acts on the range as target object. Values are
 * read and written through HasValuesImpl on the range's projection and region. Collapse, size and
 * delete calls go to the range, with sizes routed via GroupOrItemUtil. Equality and hash depend
 * only on the range.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.scripting.core.sapi.Group;
import com.sytalin.scripting.core.sapi.GroupOrItemSelection;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.region.XRange;

import java.util.List;

public class GroupOrItemSelectionImpl extends AbstractNumberFormattableSelection implements GroupOrItemSelection {

	private final QInternalProjectionNodeRange range;


	public GroupOrItemSelectionImpl(final QProjectionNodeRange range) {
		// The range must be the internal implementation, or the cast throws ClassCastException.
		this.range = (QInternalProjectionNodeRange) range;
	}


	@Override
	protected Object getTargetObject() {
		return range;
	}


	public QInternalProjectionNodeRange getNodeRange() {
		return range;
	}

	@Override
	protected QInternalProjection getProjection() {
		return this.range.getProjection();
	}

	private XRange getRange() {
		return this.range.getRange();
	}

	public List<Object> getValues() {
		final QProjection projection = getProjection();
		// Values are readable only from a full projection; any other projection, including null,
		// gives null.
		if (projection instanceof QInternalFullProjection)
			return HasValuesImpl.getValues((QInternalFullProjection) projection, getRange());
		return null;
	}

	public void setValues(final Object value) {
		// Writes are skipped silently when the range has no projection.
		if (getProjection() != null)
			HasValuesImpl.setValues(getProjection(), getRange(), value);
	}

	public Object getValue() {
		final QProjection projection = getProjection();
		if (projection instanceof QInternalFullProjection)
			return HasValuesImpl.getValue((QInternalFullProjection) projection, getRange().getMinCoordinate());
		return null;
	}

	public void setValue(final Object value) {
		// Writes to the same minimum coordinate that getValue reads.
		HasValuesImpl.setValue(getProjection(), getRange().getMinCoordinate(), value);
	}

	public GroupOrItemSelection getCellsOnly() {
		// Returns a new selection over the range rebuilt with the cells-only flag set.
		return new GroupOrItemSelectionImpl(range.createViaSettingCellsOnly(true));
	}

	public Group group() {
		// Inserting the group yields a new range whose target start node is cast to the new group.
		// The wrapper pairs that node with the new range.
		QInternalProjectionNodeRange newSelection = range.doInsertGroup();
		return new GroupImpl(newSelection, (QInternalGroup) newSelection.getTargetStartNode());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((range == null) ? 0 : range.hashCode());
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

		final GroupOrItemSelectionImpl other = (GroupOrItemSelectionImpl) obj;
		if (range == null) {
			if (other.range != null)
				return false;
		}
		else if (!range.equals(other.range))
			return false;
		return true;
	}

	@Override
	public String toString() {
		String modifier = "";
		// Cells-only wins over nodes-only if both flags are set. A cells-only range prints as
		// "|<view>::<range text>*|", a nodes-only one ends with "^", and others carry no mark.
		if (range.isCellsOnly()) {
			modifier = "*";
		} else if (range.isNodesOnly()) {
			modifier = "^";
		}
		return new StringBuilder("|").append(getViewName()).append("::").append(range.getStringRepresentation()).append(modifier).append("|").toString();
	}

	/**
	 * @return true if this selection is collapsed, else false
	 */
	@Override
	public boolean isCollapsed() {
		try {
			// As in GroupImpl, a MultipleValueException resolves to its first value.
			return range.isCollapsed();
		} catch (MultipleValueException e) {
			return (Boolean) e.getFirstValue();
		}
	}

	/**
	 * collapse or expand this selection
	 * @param flag if true collapse, else expand
	 */
	@Override
	public void setCollapsed(boolean flag) {
		if (flag) {
			range.collapse();
		} else {
			range.expand();
		}
	}

	@Override
	public int getRowHeight() {
		return GroupOrItemUtil.getRowHeight(range);
	}

	@Override
	public void setRowHeight(int height) {
		GroupOrItemUtil.setRowHeight(range, height);
	}

	@Override
	public int getColumnWidth() {
		return GroupOrItemUtil.getColumnWidth(range);
	}

	@Override
	public void setColumnWidth(int width) {
		GroupOrItemUtil.setColumnWidth(range, width);
	}

	@Override
	public void delete() {
		range.delete();
	}

}
