/*
 * Factory that makes empty ChartLegendCanvasObject instances, gives no classification, and uses
 * its registered name as its id.
 */
package com.sytalin.chartgrid.core.legacy.canvas;

import com.dornelix.canvas.core.api.ICanvasObjectFactory;

public class ChartLegendCanvasObjectFactory implements ICanvasObjectFactory<ChartLegendCanvasObject>
{

	private String name;

	@Override
	public ChartLegendCanvasObject create()
	{
		return new ChartLegendCanvasObject();
	}
	
	public String getLabel()
	{
		return Messages.getString( "ChartLegendCanvasObjectFactory_ChartLegendCanvasObjectFactoryLabel" );
	}
	
	public String getClassification()
	{
		return null;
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
		// Only an exact ChartLegendCanvasObject matches; null and subclasses give false.
		if ( object == null )
			return false;
		
		if ( ChartLegendCanvasObject.class == object.getClass() )
			return true;
		
		return false;
	}	
	
	public String getId()
	{
		// Null until setRegisteredName has been called.
		return getRegisteredName();
	}

	public Class<ChartLegendCanvasObject> getProducedType()
	{
		return ChartLegendCanvasObject.class;
	}
}
