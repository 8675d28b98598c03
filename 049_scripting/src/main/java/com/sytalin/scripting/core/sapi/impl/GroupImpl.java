/*
 * Scripting wrapper for an engine group node, paired with a node range in a projection. Parent,
 * category, insertion, deletion and size calls go through GroupOrItemUtil with the node and the
 * range's projection. Collapse, ungroup, cells-only and number-format calls act on the range
 * directly. Equality adds the range to the inherited comparison, so the same group seen through
 * different ranges gives unequal wrappers.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CategoryOrGroup;
import com.sytalin.scripting.core.sapi.Group;
import com.sytalin.scripting.core.sapi.Item;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GroupImpl extends CategoryOrGroupImpl<QInternalGroup> implements Group {

	/**
	 * Null when the wrapper was built without a projection. In that case getProjection and
	 * findInterface return null, and the range-based calls below need a non-null range.
	 */
	private final QInternalProjectionNodeRange range;

	public GroupImpl(QInternalProjectionNodeRange range, QInternalGroup group) {
		super(group);
		this.range = range;
	}

	public GroupImpl(QProjection projection, QInternalGroup group) {
		super(group);
		// The range runs from the inherited node to itself, covering only that node.
		if (projection != null)
			this.range = (QInternalProjectionNodeRange) projection.createNodeRange(node, node);
		else
			this.range = null;
	}

	@Override
	protected QInternalProjection getProjection() {
		if (this.range != null)
			return range.getProjection();
		else
			return null;
	}

	public boolean isCategory() {
		return false;
	}

	public int getChildIndex() {
		return node.getChildIndex();
	}

	public Category getCategory() {
		return GroupOrItemUtil.getCategory(getProjection(), node);
	}

	@Override
	public CategoryOrGroup getParent() {
		return GroupOrItemUtil.getParent(getProjection(), node);
	}

	@Override
	public boolean canDelete() {
		return GroupOrItemUtil.canDelete(this.node);
	}

	@Override
	public void delete() {
		GroupOrItemUtil.delete(this.node);
	}

	@Override
	protected <T extends IPropertyObject, V> T findInterface(final XProperty<T, V> property) {
		// Property interfaces are looked up on the range by the property's target class.
		if (this.range != null)
			return range.getInterface(property.getTargetClass());
		else
			return null;
	}

	public List<Item> addAfter(Object... items) {
		// The varargs form converts to a list so both overloads share one insertion path.
		return addAfter(Arrays.asList(items));
	}

	public List<Item> addAfter(Collection<? extends Object> items) {
		// New items become siblings placed directly after this group, not children of it.
		return GroupOrItemUtil.addAfter(getProjection(), node, items);
	}

	/**
	 * The single-value and collection forms both end in addAfter and discard the returned items.
	 */
	public void leftShift(Object value) {
		addAfter(Collections.singleton(value));
	}

	public void leftShift(Collection<? extends Object> values) {
		addAfter(values);
	}

	public GroupImpl getCellsOnly() {
		// Uses the same node, but with a range variant built with the cells-only flag set.
		return new GroupImpl(range.createViaSettingCellsOnly(true), this.node);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((this.range == null) ? 0 : this.range.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final GroupImpl other = (GroupImpl) obj;
		if (range == null) {
			if (other.range != null)
				return false;
		}
		else if (!range.equals(other.range))
			return false;
		return true;
	}


	public int getColumnWidth() {
		// Returns -1 unless the group lies on the projection's column axis; getRowHeight likewise
		// needs the row axis.
		return GroupOrItemUtil.getWidth(getProjection(), this.node);
	}


	public int getRowHeight() {
		return GroupOrItemUtil.getHeight(getProjection(), this.node);
	}


	public void setColumnWidth(int width) {
		GroupOrItemUtil.setWidth(getProjection(), node, width);
	}


	public void setRowHeight(int height) {
		GroupOrItemUtil.setHeight(getProjection(), node, height);
	}

	public boolean isCollapsed() {
		// A MultipleValueException is answered with its first value, so a multi-valued result
		// resolves to that value.
		try {
			return range.isCollapsed();
		} catch (MultipleValueException e) {
			return (Boolean) e.getFirstValue();
		}
	}

	public void setCollapsed(boolean flag) {
		if (flag) {
			range.collapse();
		} else {
			range.expand();
		}
	}

	public void ungroup() {
		range.doRemoveGroup();
	}

	/**
	 * Number-format calls reuse the selection helpers, applied to this group's range.
	 */
	public boolean canSetNumberFormat() {
		return AbstractNumberFormattableSelection.Utilities.canSetNumberFormat(range);
	}

	public void setNumberFormatString(String formatString) {
		AbstractNumberFormattableSelection.Utilities.setNumberFormatString(range, formatString);
	}

	public String getNumberFormatString() {
		return AbstractNumberFormattableSelection.Utilities.getNumberFormatString(range);
	}

	public void setToPercentNumberFormat() {
		AbstractNumberFormattableSelection.Utilities.setToPercentNumberFormat(range);
	}

	public void setToCurrencyNumberFormat() {
		AbstractNumberFormattableSelection.Utilities.setToCurrencyNumberFormat(range);
	}

	public void setToAccountingNumberFormat() {
		AbstractNumberFormattableSelection.Utilities.setToAccountingNumberFormat(range);
	}

}
