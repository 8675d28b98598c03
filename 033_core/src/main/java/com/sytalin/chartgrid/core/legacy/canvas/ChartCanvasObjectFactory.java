/*
 * Factory that makes ChartCanvasObject instances, either empty, around a given Chart, or around a
 * new Chart built on a projection, and uses its registered name as its id.
 */
package com.sytalin.chartgrid.core.legacy.canvas;

import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.canvas.core.api.ICanvasObjectFactory;

public class ChartCanvasObjectFactory implements ICanvasObjectFactory<ChartCanvasObject>
{
	private String name;

	@Override
	public ChartCanvasObject create()
	{
		return new ChartCanvasObject();
	}
	
	public String getLabel()
	{
		return Messages.getString( "ChartCanvasObjectFactory_ChartCanvasObjectFactoryLabel" );
	}
	
	public ChartCanvasObject create( Chart chart )
	{
		return new ChartCanvasObject( chart );
	}
	
	public ChartCanvasObject create(QInternalFullProjection projection)
	{
		Chart chart = new Chart( projection );
		return create( chart );
	}
	
	public String getRegisteredName()
	{
		return name;
	}
	
	public void setRegisteredName( String name )
	{
		this.name = name;
	}

	public boolean created( Object object )
	{
		// Only an exact ChartCanvasObject matches; null and subclasses give false.
		if ( object == null )
			return false;
		if ( ChartCanvasObject.class == object.getClass() )
			return true;
		return false;
	}	
	
	public String getId()
	{
		// Null until setRegisteredName has been called.
		return getRegisteredName();
	}

	public Class< ChartCanvasObject > getProducedType()
	{
		return ChartCanvasObject.class;
	}
}
