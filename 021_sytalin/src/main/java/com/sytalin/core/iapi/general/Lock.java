/*
 * Named lock and permission flags, grouped by prefix into view, selection and model settings; the
 * constants carry no data of their own.
 */
package com.sytalin.core.iapi.general;

public enum Lock
{
	cViewAllowCategoryInsert,
	cViewAllowViewDelete,
	cViewAllowFormulaEdit,
	cViewAllowRenameElements,
	cViewAllowCellValueChange,
	cViewOverrideLockName,
	cViewAllowFormatChange,
	cViewAllowChart,
	cViewAllowCanvas,
	cViewAllowShowCategory,
	cViewAllowCollapse,
	cSelectionAllowInsert,
	cSelectionAllowDelete,
	cSelectionOverrideLockName,
	cSelectionOverrideLockCellValue,
	cModelLockInsertMatrices,
	cModelAllowInsertViews,
	cModelAllowRenameViews,
	cModelLockExport,
	cModelBrowserFolderLock,
}
