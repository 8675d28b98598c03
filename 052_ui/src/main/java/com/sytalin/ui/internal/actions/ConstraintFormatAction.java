/*
 * Acts as a push button that opens the input constraint dialog for a selection whose values can be
 * constrained. The property-action base is given the read and mutable interfaces; this class
 * overrides the context-level setValue so a press opens the dialog instead of writing a value.
 * Enabling requires both the base checks and a projection range in the context.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ConstraintFormatAction extends AbstractSytalinContextPropertyAction<QHasConstrainedValues, QHasConstrainedValues.Mutable, Boolean>
{

	public ConstraintFormatAction()
	{
		super( QHasConstrainedValues.class, QHasConstrainedValues.Mutable.class );
	}

	@Override
	public boolean runInTransaction()
	{
		// False, so the dialog is opened outside any transaction.
		return false;
	}

	@Override
	public boolean runSynchronously()
	{
		return true;
	}

	@Override
	protected Boolean getCurrentValue( QHasConstrainedValues inPropertyObject )
	{
		// The value is constant; whatever value reaches setValue is ignored.
		return false;	// push button
	}

	@Override
	protected boolean isEnabled( IActionContext inContext )
	{
		return super.isEnabled( inContext ) && (inContext.getInterface( QInternalProjectionRange.class ) != null);
	}

	@Override
	protected boolean isEnabled( QHasConstrainedValues.Mutable inMutableObject )
	{
		return inMutableObject.canSetValueConstraints();
	}

	@Override
	public void setValue( IActionContext inContext, Boolean inValue )
	{
		// The read interface is looked up first and then adapted to the mutable one; if either is
		// absent the press does nothing.
		QHasConstrainedValues propertyObject = inContext.getInterface( this.propertyInterface );
		if (propertyObject != null)
		{
			QHasConstrainedValues.Mutable mutableObject = AdaptableUtilities.getInterface( propertyObject, this.mutablePropertyInterface );
			if (mutableObject != null)
			{
				// The range is fetched by its internal interface and cast to the public full-range
				// type the dialog takes.
				SytalinActionUtils.instance.getModelFrame( inContext )
					.showInputConstraintDialog( mutableObject, (QFullProjectionRange) inContext.getInterface( QInternalFullProjectionRange.class ) );
			}
		}
	}

	@Override
	protected void setValue( QHasConstrainedValues.Mutable inMutableObject, Boolean inValue )
	{
		// This action writes no value directly; presses are handled by the context-level setValue
		// above.
		throw new UnsupportedOperationException( "Method should not be called" );
	}
}
