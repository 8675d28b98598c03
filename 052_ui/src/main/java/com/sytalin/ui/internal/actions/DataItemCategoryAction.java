/*
 * Reads and sets, as a Boolean inspector value, whether the category behind a selected projection
 * category is a data-item category. Every method goes through getTarget: with no such selection
 * getValue returns null, setValue does nothing and the action is disabled.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DataItemCategoryAction extends AbstractContextInspectorAction<Boolean>
{

	public DataItemCategoryAction()
	{
	}

	public QInternalProjectionCategory getTarget( IActionContext inContext )
	{
		return inContext.getInterface( QInternalProjectionCategory.class );
	}

	@Override
	public Boolean getValue( IActionContext inContext )
	{
		QInternalProjectionCategory selection = this.getTarget( inContext );
		Boolean value = null;
		if (selection != null)
		{
			// Null stays distinct from false: it means there is no selection to report on.
			value = selection.getCategory().isDataItemCategory();
		}
		return value;
	}

	@Override
	public void setValue( IActionContext inContext, Boolean inValue )
	{
		QInternalProjectionCategory selection = this.getTarget( inContext );
		if (selection != null)
		{
			// The Boolean is passed on exactly as received.
			selection.getCategory().setAsDataItemCategory( inValue );
		}
	}

	@Override
	protected boolean isEnabled( IActionContext inContext )
	{
		if (this.getTarget( inContext ) != null)
		{
			return true;
		}
		return false;
	}

}
