package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.line.IHasDecorationSize;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.line.XInternalLinePoint;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.canvas.core.iapi.shape.XBracket;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;
import com.dornelix.general.core.internal.xml.XMLTagRegistry;

/**
 * The plug-in for the canvas module
 */
public class Plugin extends IPlugin.Adapter
{
	/**
	 * Also returned by getId().
	 */
	public static final String PLUGIN_ID = "com.dornelix.canvas.core"; //$NON-NLS-1$

	/**
	 * Starts the plug-in
	 */
	public void start() throws Exception
	{
		// xml registry
		XMLableRegistry registry = XMLableRegistry.instance();
		// stop() unregisters by these same string keys, so a key changed here must be changed
		// there too.
		registry.registerRegistry( "com.dornelix.canvas.core.XCanvasObject", XCanvasObject.cRegistry ); //$NON-NLS-1$
		registry.register( "com.dornelix.canvas.core.XCanvas", XCanvas.class, XCanvas.cFactory ); //$NON-NLS-1$
		registry.registerRegistry( "com.dornelix.canvas.core.XLinePoint", XInternalLinePoint.cRegistry ); //$NON-NLS-1$
		registry.register( "com.dornelix.canvas.core.XLine", XLine.class, XLine.cFactory ); //$NON-NLS-1$
		registry.register( "com.dornelix.canvas.core.XShape", XShape.class, XShape.cFactory ); //$NON-NLS-1$
		registry.registerRegistry( "com.dornelix.canvas.core.ILinePointDecoration", ILinePointDecoration.cRegistry ); //$NON-NLS-1$

		// xml tag registry
		XMLTagRegistry tagRegistry = XMLTagRegistry.instance();
		// Tag strings are registered as written and need not match the enum's current class name.
		// For example, XLine.Type is registered under an XInternalLine path. Do not derive them
		// from the class.
		tagRegistry.register( XLine.Type.class, "com.dornelix.canvas.core.iapi.line.XInternalLine$Type" ); //$NON-NLS-1$
		tagRegistry.register( QPageBreak.Type.class, "com.dornelix.general.core.iapi.print.QPageBreak$Type" ); //$NON-NLS-1$
		tagRegistry.register( SnapFrom.Type.class, "com.dornelix.canvas.core.iapi.SnapFrom$Type" ); //$NON-NLS-1$
		tagRegistry.register( XAlignmentMarker.Type.class, "com.dornelix.canvas.core.api.XAlignmentMarker$Type" ); //$NON-NLS-1$
		tagRegistry.register( XInternalCanvasObject.HandleType.class, "com.dornelix.canvas.core.api.ICanvasObject$HandleType" ); //$NON-NLS-1$
		tagRegistry.register( XBracket.BracketStyle.class, "com.dornelix.canvas.core.iapi.shape.XBracket$BracketStyle" ); //$NON-NLS-1$
		tagRegistry.register( IHasDecorationSize.DecorationSize.class, "com.dornelix.general.core.iapi.line.IHasDecorationSize$DecorationSize" ); //$NON-NLS-1$
	}

	/**
	 * Stops the plug-in
	 */
	public void stop() throws Exception
	{
		// xml registry
		XMLableRegistry registry = XMLableRegistry.instance();
		// Must list exactly the keys registered in start(); a missed key stays registered after
		// stop.
		registry.unregister( "com.dornelix.canvas.core.XCanvasObject" ); //$NON-NLS-1$
		registry.unregister( "com.dornelix.canvas.core.XCanvas" ); //$NON-NLS-1$
		registry.unregister( "com.dornelix.canvas.core.XLinePoint" ); //$NON-NLS-1$
		registry.unregister( "com.dornelix.canvas.core.XLine" ); //$NON-NLS-1$
		registry.unregister( "com.dornelix.canvas.core.XShape" ); //$NON-NLS-1$
		registry.unregister( "com.dornelix.canvas.core.ILinePointDecoration" ); //$NON-NLS-1$

		// xml tag registry
		XMLTagRegistry tagRegistry = XMLTagRegistry.instance();
		// Tag entries are removed by class. Every enum registered in start() needs a matching line
		// here.
		tagRegistry.unregister( XLine.Type.class );
		tagRegistry.unregister( QPageBreak.Type.class );
		tagRegistry.unregister( SnapFrom.Type.class );
		tagRegistry.unregister( XAlignmentMarker.Type.class );
		tagRegistry.unregister( XInternalCanvasObject.HandleType.class ); 
		tagRegistry.unregister( XBracket.BracketStyle.class ); 
		tagRegistry.unregister( IHasDecorationSize.DecorationSize.class ); 
	}

	/**
	 * The id of this plugin
	 */
	public String getId()
	{
		return PLUGIN_ID;
	}
}
