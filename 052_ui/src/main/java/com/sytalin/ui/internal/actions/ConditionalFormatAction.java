/*
 * Opens the conditional format dialog for a selection that can take a conditional format, seeded
 * with its current format. Both isEnabled and performAction require a model frame in the context
 * as well as a mutable selection. The grid selection is passed to the dialog alongside, and may be
 * null.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.spreadsheet.ConditionalFormatDialog;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ConditionalFormatAction extends AbstractContextAction
{

	public void performAction( IActionContext ioContext, XActionEvent inEvent )
	{
		QHasConditionalFormat.Mutable selection = this.getSelection( ioContext );
		if (selection != null && SytalinActionUtils.instance.getModelFrame( ioContext ) != null)
		{
			QConditionalFormat format = null;
			try
			{
				format = selection.getConditionalFormat();
			}
			catch ( MultipleValueException e )
			{
				format = (QConditionalFormat) e.getFirstValue();
			}
			// The model frame is fetched again here; the check above guarantees it is not null.
			ConditionalFormatDialog.showConditionalFormatDialog( SytalinActionUtils.instance.getModelFrame( ioContext ), format, getUISelection( ioContext ), selection );
		}
	}

	@Override
	protected boolean isEnabled( IActionContext inContext )
	{
		QHasConditionalFormat.Mutable selection = this.getSelection( inContext );
		return (SytalinActionUtils.instance.getModelFrame( inContext ) != null) && (selection != null) && selection.canSetConditionalFormat();
	}

	/**
	 * Null when the context holds no grid selection; the dialog receives it as is.
	 */
	protected MatrixGridUISelection getUISelection( IActionContext inContext )
	{
		return inContext.getInterface( MatrixGridUISelection.class );
	}

	protected QHasConditionalFormat.Mutable getSelection( IActionContext inContext )
	{
		return inContext.getInterface( QHasConditionalFormat.Mutable.class );
	}

	@Override
	public boolean runSynchronously()
	{
		return true;
	}
}
