/*
 * Wraps a legacy Chart as a canvas object and keeps this object's name in step with the chart's
 * name through a listener that setChart attaches. It can show a matrix view under the chart. The
 * view is created lazily on the same projection and saved through an extra "matrix-view" XML tag.
 * On reading, resolveObject replaces this legacy object with a ChartGridCanvasObject built from
 * the chart, and moves bounds, name, global references, grants and the matrix view's settings and
 * parent over to the replacement. Background color is read from and written to the chart
 * definition's chart type.
 */
package com.sytalin.chartgrid.core.legacy.canvas;

import com.sytalin.canvas.core.api.QMatrixViewCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.chart.core.api.ChartGrants;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.core.internal.ChartGrid;
import com.sytalin.chartgrid.core.internal.canvas.ChartGridCanvasObject;
import com.sytalin.chartgrid.core.internal.canvas.DataMatrixCanvasObject;
import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.engine.api.QModel;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class ChartCanvasObject extends ChartMemberCanvasObject
	implements IXMLableAdapter< IComponentModelCanvasObject >
{
	/**
	 * Matrix view shown with the chart; it stays null until first shown or read from XML, and is
	 * kept after hiding so a later show reuses it.
	 */
	QInternalMatrixViewCanvasObject myMatrix = null;
	
	public ChartCanvasObject() 
	{
		this( null );
	}
	
	public ChartCanvasObject( Chart chart )
	{
		super( chart );
	}
	
	public String getType()
	{
		return "Chart";
	}
	
	/**
	 * Reacts only to name changes on the chart, copying the chart's new name onto this object;
	 * setChart adds it to and removes it from charts.
	 */
	protected IPropertyObject.Mutable.Listener chartListener;
	@Override
	protected void createListeners()
	{
		super.createListeners();
		chartListener = new IPropertyObject.Mutable.Listener()
		{
			@Override
			public < T extends IPropertyObject.Mutable, V > void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
				if ( property == IHasName.name )
					setName( chart.getName() );
			}
		};
	}
	
	@Override
	public void setChart( Chart value )
	{
		// Detaching from the old chart before super replaces the field stops the old chart from
		// renaming this object later.
		if ( chart != null )
		{
			chart.removeListener( chartListener );
		}
		super.setChart( value );
		if ( chart != null )
		{
			// The name is copied once here because the listener only fires on later changes.
			setName( chart.getName() );
			chart.addListener( chartListener );
		}
	}

	public boolean canShowMatrixView()
	{
		// Both checks need a canvas that can lay out and differ only in the current visibility.
		if( getCanvas() != null && getCanvas().canLayout() && !isMatrixViewVisible() )
			return true;
		return false;
	}
	
	public boolean canHideMatrixView()
	{
		if( getCanvas() != null && getCanvas().canLayout() && isMatrixViewVisible() )
			return true;
		return false;
	}
	
	public void setMatrixViewVisible( boolean value )
	{
		// Hiding removes the matrix from the canvas but keeps the field, so showing again re-adds
		// the same object.
		if (value)
		{
			 // A matrix that exists but is off its canvas is placed and added again; one still on
			 // a canvas is only made visible.
			 if( myMatrix == null || myMatrix.getCanvas() == null )
			 {
				 
				 if( myMatrix == null )
				 {
					 // Created on this chart's projection so the matrix works on the same
					 // projection as the chart.
					 myMatrix = QInternalMatrixViewCanvasObject.cFactory.create();
					 myMatrix.setProjection( getProjection(), true );
				 }
				 myMatrix.setScrollable(false);
				 CurrentSession.performInsecurely( new VoidOperation()
				 {
					public void execute()
					 {
						myMatrix.getProjection().setHideCategoryTiles(false);
					 }
				 });
				 // place the matrix view directly below the chart
				 SubxRectangle bounds = getObjectBounds();
				 SubxPoint location = getLocation();
				 // For a chart at y 40 that is 200 high, the matrix lands at y 240 with the
				 // chart's x.
				 location.y += bounds.height;
				 myMatrix.setLocation( location );				 
				 getCanvas().addCanvasObject( myMatrix ); 				 
			 }
			 myMatrix.setVisible(true);
		}
		else if( myMatrix != null )
			getCanvas().removeCanvasObject( myMatrix );
	}
	
	public boolean isMatrixViewVisible()
	{
		// True only when a matrix exists, sits on a canvas and is flagged visible; a matrix
		// removed from its canvas counts as hidden whatever its flag says.
		if( myMatrix != null && myMatrix.getCanvas() != null && myMatrix.isVisible())
			return true;
		return false;
	}
	
	/**
	 * Global object tag built from the matrix view factory, so a "matrix-view" element is read
	 * back through that factory.
	 */
	private static final XMLTag sMatrixTag = XMLObjectTag.createGlobalObjectTag( "matrix-view", (IFactory)QMatrixViewCanvasObject.cFactory );
	
	@Override
	public List< XMLTag > getXMLTags()
	{
		List< XMLTag > tags = super.getXMLTags();
		tags.add( sMatrixTag );
		return tags;
	}
	
	@Override
	public Object getXMLTagValue( XMLTag tag )
	{
		// Null when no matrix was ever shown or read.
		if( tag == sMatrixTag )
			return myMatrix;
		return super.getXMLTagValue( tag );
	}
	
	@Override
	public void setXMLTagValue( XMLTag tag, Object value )
	{
		if( tag == sMatrixTag )
		{
			// Values of any other type are ignored and the current matrix is kept.
			if(value instanceof QInternalMatrixViewCanvasObject)
				myMatrix = (QInternalMatrixViewCanvasObject)value;
		}
		else
			super.setXMLTagValue( tag, value );
	}
	
	@Override
	public IComponentModelCanvasObject resolveObject()
	{		
		// A fresh ChartGrid converted from the chart backs the replacement, and this object's
		// bounds, location and the chart's name are copied onto it.
		ChartGridCanvasObject object = new ChartGridCanvasObject();
		
		ChartGrid chartGrid = new ChartGrid();
		chartGrid.convertFromChart( chart );
		
		object.setChartGrid( chartGrid, true );
		object.setObjectBounds( getObjectBounds() );
		object.setLocation( getLocation() );
		object.setName( chart.getName() );
		
		int tagVersion = XMLContext.getCurrentContext().getTagVersion();
		// Only tag versions from 3000 up to but not including 3700 set the legend bounds flag;
		// 3500 sets it, while 2999 and 3700 do not.
		if( tagVersion >= 3000 && tagVersion < 3700 )
		{			
			object.set( QInternalChartGridCanvasObject.cAdjustBoundsForLegend, true );
		}
		
		// Swapping global id and lock references makes anything in the document that points at
		// this object point at the replacement instead.
		XMLInternalContext.getCurrentContext().swapGlobalIdReference( this, object );
		LockSettingXMLContext.swapGlobalReferences( this, object );
		if( myMatrix != null )
		{
			// The replacement's own data matrix takes over the old matrix's scrolling, projection
			// properties, visibility, bounds and location.
			final DataMatrixCanvasObject myNewMatrix = object.getDataMatrix();
			myNewMatrix.setScrollable( myMatrix.isScrollable() );			
			myNewMatrix.synchronizeProperties( myMatrix.getProjection() );
			myNewMatrix.setVisible( myMatrix.isVisible() );
			myNewMatrix.setObjectBounds( myMatrix.getObjectBounds(), true );
			myNewMatrix.setLocation( myMatrix.getLocation() );
			
			XMLInternalContext.getCurrentContext().swapGlobalIdReference( myMatrix, myNewMatrix );
			// The old matrix hands its parent to the new one now, or, if reading has not set a
			// parent yet, in the completion listener once reading ends.
			if( myMatrix.getParent() != null )
			{
				XInternalCanvasParent parent = myMatrix.getParent();
				myMatrix.setParent( null );
				myNewMatrix.setParent( parent );
			}
			else
			{
				// parent is not known yet; move it over once reading is done
				XMLContext.getCurrentContext().addCompletionListener( new IXMLCompletionListener()
				{
					public void readDidComplete( Object rootObject )
					{
						XInternalCanvasParent parent = myMatrix.getParent();
						myMatrix.setParent( null );
						myNewMatrix.setParent( parent );
					}
				});
			}
		}
		
		// When the chart definition holds a true "allow-chart" anonymous property, the charts
		// grant for the new object is added on the model kept in the current XML context.
		if (Boolean.TRUE.equals(  chart.getChartDefinition().get( XAnonymousProperty.cFactory.get( "allow-chart", Boolean.class, false, false ) ))) {
			QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
			LockSettingXMLContext.addGrant( model, ChartGrants.cCharts, object);
		}
		return object;
	}

	public boolean canSetBackgroundColor()
	{
		// Permission comes from the chart definition; with no chart the color cannot be set.
		if( chart != null && chart.getChartDefinition().canFormatChart() )
			return true;
		return false;
	}
	
	@Override
	public SubxPaint getBackgroundColor()
	{
		if( chart != null )
			return chart.getChartDefinition().getChartType().getBackgroundColor();
		// Without a chart, white is reported and setBackgroundColor does nothing.
		return SubxColor.WHITE;
	}
	
	@Override
	public void setBackgroundColor( SubxPaint paint )
	{
		if( chart != null )
			chart.getChartDefinition().getChartType().setBackgroundColor( paint );
	}
	
	@Override
	public ChartCanvasObject clone()
	{
		// Begin and end bracket one clone session, so this object and its matrix are cloned in the
		// same context; finally ends the session even if cloning throws.
		XCloneContext.cInstance.begin();
		try
		{
			ChartCanvasObject clone = (ChartCanvasObject) XCloneContext.cInstance.clone( this, (ChartCanvasObject) super.clone() );
			if( myMatrix != null )
				clone.myMatrix = (QInternalMatrixViewCanvasObject) XCloneContext.cInstance.clone( myMatrix );
			return clone;
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}
}
