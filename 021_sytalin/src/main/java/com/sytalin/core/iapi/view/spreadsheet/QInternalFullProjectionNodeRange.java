/*
 * Declares the node ranges of a full projection: word-wrap state, lists of filtered formatted
 * values, and derived ranges that each change one setting such as scope, nodes-only, cells-only or
 * inclusion of descendants.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.range.QFullProjectionNodeRange;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.view.filter.QPickFilter;

import com.dornelix.general.core.api.property.MultipleValueException;
import java.util.List;

public interface QInternalFullProjectionNodeRange extends QInternalFullProjectionRange, 
	QInternalProjectionNodeRange, QFullProjectionNodeRange
	{
	/**
	 * The result is boxed, and MultipleValueException is declared, so callers must handle both a
	 * value and the exception case.
	 */
	Boolean isWordWrap() throws MultipleValueException;

	boolean canSetWordWrap();

	void setWordWrap(Boolean wordWrap);

	/**
	 * Takes a list as an in-out argument and returns a list of formatted values for the given
	 * filter.
	 */
	List<QPickFilter.FormattedValue> getFilteredValuesList(
        ISpreadsheetFilter in_filter, List<QPickFilter.FormattedValue> inout_values);
    
    QInternalFullProjectionNodeRange createViaSettingNodesOnly();
    QInternalFullProjectionNodeRange createViaSettingCellsOnly(boolean in_cellsOnly);
    QInternalFullProjectionNodeRange createViaSettingIncludesDescendants(boolean in_includes);
    QInternalFullProjectionNodeRange createViaSettingScope(QProjectionNodeRange.Scope in_scope);
    QInternalFullProjectionNodeRange createCompleteRange();
	
	/**
	 * Declares no members; cFactory holds one shared instance of it.
	 */
	static class Factory
		{
		}
	
	static Factory cFactory = new Factory();
	}
