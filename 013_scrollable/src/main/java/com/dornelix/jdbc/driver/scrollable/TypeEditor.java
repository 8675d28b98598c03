/*
 * Combo box fixed to the options yes and no that maps them to the url forms: getValue gives disk
 * for yes and net otherwise, while setValue selects no only for net.
 */
package com.dornelix.jdbc.driver.scrollable;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.util.Arrays;
import java.util.Collection;

public class TypeEditor
	extends ComboBox<String>
	implements IPluginReferencable
{

	public TypeEditor()
	{
		super(null);
		super.setOptions(Arrays.asList("yes","no"));
	}

	// options are fixed; external changes are ignored
	@Override
	public void setOptions(Collection<? extends String> options){}
	@Override
	public String getValue()
	{
		if("yes".equals(super.getValue()))
		{
			return "disk";
		}		
		else
		{
			return "net";
		}
	}
	@Override
	public void setValue(String value)
	{
		if("net".equals(value))
		{
			super.setValue("no");
		}
		else
		{
			// Any value other than net, including null, selects yes.
			super.setValue("yes");
		}
	}
}
