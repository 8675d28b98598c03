package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * An action for Application that exports the active ModelFrame.
 * Can be set up to export to Excel format or CSV format.
 * 
 */
public class AppExportAction extends AbstractAppAction
{
	/**
	 * The Action should export to an Excel file.
	 */
	public static final int cExportExcel = 1;
	
	/**
	 * The Action should export to a CSV file.
	 */
	public static final int cExportCSV = 2;
	
	/**
	 * Meant to hold cExportExcel or cExportCSV, read from the "export-type" setting. It stays 0
	 * when the setting is missing.
	 */
	protected int type;
	
	public static final String cExportType = "export-type";
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#performAction(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		// The ModelFrame lookup may give null; it is passed to the Application as it is, together
		// with the type.
		app.doExport(SytalinActionUtils.instance.getModelFrame(ctx), type);
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#setup(com.dornelix.general.ui.api.actions.XAction, java.util.Map)
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException
	{
		super.setup(action, settings);
		if (settings.containsKey(cExportType))
		{
			// Read after super.setup, and only when the key is present; any integer is stored
			// unchanged.
			type = ObjectUtilities.getIntegerValue(settings.get(cExportType));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.internal.actions.AbstractAppAction#isEnabled(com.sytalin.ui.internal.Application, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	protected boolean isEnabled(Application app, IActionContext ctx)
	{
		// Enabling depends on the Application's view of the current frame, which may be null.
		return app.canExport(SytalinActionUtils.instance.getModelFrame(ctx));
	}
}
