package com.sytalin.ui.api.view;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.IConfigurable;

import java.lang.reflect.Constructor;
import java.util.Map;

import javax.swing.Icon;

/**
 * Makes the tool pane of a tool view of the model window. Set up from plugin.xml (the toolPanes
 * point): the attributes id, label, icon (an image path, turned into an icon by the registry) and
 * hint, and the pane class in a <code>&lt;param name="pane" class="..."/&gt;</code> child.
 */
public class ToolPaneFactory implements IFactory<IToolPane>, IConfigurable
{
	/** The class of the panes, made through its no-argument constructor */
	protected Class<?> clazz;
	protected String id;
	protected String label;
	protected String hint;
	protected Icon icon;

	public void configure( final Map<String,Object> map )
	{
		if( map.get( "pane" ) instanceof Class )
			clazz = (Class<?>) map.get( "pane" );
		if( map.get( "id" ) instanceof String )
			id = (String) map.get( "id" );
		if( map.get( "label" ) instanceof String )
			label = (String) map.get( "label" );
		if( map.get( "hint" ) instanceof String )
			hint = (String) map.get( "hint" );
		if( map.get( "icon" ) instanceof Icon )
			icon = (Icon) map.get( "icon" );
	}

	public IToolPane create()
	{
		if( clazz == null )
			throw new IllegalStateException( "Tool pane " + id + " has no pane class" );
		try
		{
			final Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible( true );
			return (IToolPane) constructor.newInstance();
		}
		catch( final ReflectiveOperationException e )
		{
			throw new IllegalStateException( "Cannot create tool pane " + clazz.getName(), e );
		}
	}

	public boolean created( final Object object )
	{
		return object != null && object.getClass() == clazz;
	}

	@SuppressWarnings( "unchecked" )
	public Class<? extends IToolPane> getProducedType()
	{
		return (Class<? extends IToolPane>) clazz;
	}

	/** The title of the tool view, else the id */
	public String getLabel()
	{
		return label != null ? label : id;
	}

	/** The tool view's icon, or null */
	public Icon getIcon()
	{
		return icon;
	}

	/** Where the tool view docks first ("north-west" ... "south-east", or "undock"), or null */
	public String getHint()
	{
		return hint;
	}
}
