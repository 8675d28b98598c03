package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Locale;

/**
 * Super class for all number format actions (number format, percent, etc).
 * Knows how to get the default locale for the given context.
 * 
 *
 */
public abstract class AbstractNumberFormatAction<V> extends
		AbstractSytalinContextPropertyAction<IHasNumberFormat, IHasNumberFormat.Mutable, V>
{
	/**
	 * Set by update from the model document of the current ModelFrame. It is null before the first
	 * update and keeps its previous value when no frame or document is found.
	 */
	protected Locale modelLocale;

	/**
	 * Create the Action with the appropriate IHasNumberFormat and IHasNumberFormat.Mutable
	 * classes to use.
	 */
	public AbstractNumberFormatAction()
	{
		super(IHasNumberFormat.class, IHasNumberFormat.Mutable.class);
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#update(com.dornelix.general.ui.api.actions.XAction, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void update(XAction action, IActionContext ctx)
	{
		ModelFrame f = SytalinActionUtils.instance.getModelFrame(ctx);
		
		if(f != null && f.getModelDocument() != null)
			modelLocale = f.getModelDocument().getDefaultLocale();
		
		// The locale is refreshed before super.update, so anything reached from there already sees
		// the current value.
		super.update(action,ctx);
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractSytalinContextPropertyAction#isEnabled(com.dornelix.general.core.api.property.IPropertyObject.Mutable)
	 */
	@Override
	protected boolean isEnabled(IHasNumberFormat.Mutable mutableObject)
	{
		return mutableObject.canSetNumberFormat();
	}
}
