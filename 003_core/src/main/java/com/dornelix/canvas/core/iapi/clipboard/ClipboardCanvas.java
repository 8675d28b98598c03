package com.dornelix.canvas.core.iapi.clipboard;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.CanvasObjectFactoryRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to contain all of the data from the canvas itself
 * It functions as a temporary canvas for pasting objects to a different
 * canvas
 */
public class ClipboardCanvas 
{
	/**
	 * Writes and reads the copied list as "items", each entry an "item" resolved through the
	 * canvas object factory registry.
	 */
	public static XMLTag sClipboardCanvasTag = XMLObjectArrayTag.createRegisteredObjectArrayTag( 
			"items", CanvasObjectFactoryRegistry.instance(), "item", true );

	/** contains the XML for the canvas itself. */
	String canvasXML;
	
	/** We clone one time when creating the object,
	 * then clone again when asked for a real set of objects to paste. This list is the
	 * one clone that is made when created. */
	private List<XCanvasObject> clonedObjects;
	
	/**
	 * Canvas the content was copied from, handed back by getSource.
	 */
	private XInternalCanvas source;
	
	public ClipboardCanvas( XInternalCanvas clipboardSource, List<XCanvasObject> selection )
	{
		writeData( clipboardSource, selection );
	}

	public XInternalCanvas getSource()
	{
		return source;
	}
	
	private void writeData( XInternalCanvas clipboardSource, List<XCanvasObject> selection )
	{
		canvasXML = new String();
		source = clipboardSource;
		
		List<? extends XCanvasObject> selected ;

		// A null selection copies every object on the source canvas.
		if( selection != null )
		{
			selected = selection;
		}
		else
		{
			selected = source.getCanvasObjects();
		}
		
		ArrayList<XCanvasObject> objects = new ArrayList<XCanvasObject>();
		
		for( XCanvasObject member : selected )
		{
			if( member instanceof XInternalLine )
			{
				XInternalLine rCandidateLink = (XInternalLine) member;
				
				// These calls to Adaptable will be nulled out in the exceptional case
				XCanvasObject firstLinkage =
					AdaptableUtilities.getInterface( rCandidateLink.getFirstLinePoint(), XCanvasObject.class );
				
				XCanvasObject secondLinkage =
					AdaptableUtilities.getInterface( rCandidateLink.getLastLinePoint(), XCanvasObject.class );
				
				
				// If the linkage is 'null', this indicates that it is a coordinate point
				boolean coordinateStart = ( firstLinkage != null && 
						!selected.contains( firstLinkage ) );
				
				
				boolean coordinateEnd = ( secondLinkage != null &&
						!selected.contains( secondLinkage ) );
				
				// Only a line attached to an object outside the selection is cloned and changed,
				// so the live line on the source canvas keeps its links.
				if( coordinateStart || coordinateEnd )
				{
					XInternalLine rClonableLink = rCandidateLink.clone();
					if( coordinateStart )
					{
						// The clone's end becomes a coordinate point, so the copy no longer points
						// at an object that is not being copied.
						rClonableLink.replacePointWithCoordinatePoint( (AbstractLinePoint) rClonableLink.getFirstLinePoint() );
					}
					
					if( coordinateEnd )
					{
						rClonableLink.replacePointWithCoordinatePoint( (AbstractLinePoint) rClonableLink.getLastLinePoint() );
					}
					
					objects.add( rClonableLink );
				}
				else
				{
					// Lines that are free or attached only within the selection are copied as they
					// are.
					objects.add( rCandidateLink );
				}
			}
			else
			{
				objects.add( member );
			}
		}

		
		// clone data from the selected objects into the clipboard
		
		{
			// Save all the selected objects clones in case they move before we clone again
			XCloneContext.cInstance.begin();
			
			// The clone context is shared, so end() sits in finally and a failing clone cannot
			// leave it open.
			try
			{
				// These clones serve pastes onto the same canvas; the XML below serves pastes onto
				// a distinct canvas.
				clonedObjects = new ArrayList<XCanvasObject>( objects.size() );
				
				for( XCanvasObject object : objects )
				{
					clonedObjects.add( (XCanvasObject) XCloneContext.cInstance.clone( object ) );
				}

			}
			finally
			{
				XCloneContext.cInstance.end();
			}

		}
		
		
		// Save all the selected objects (and their children)
		
		{
			StringWriter dest = new StringWriter();
			
			// Make a file reader/writer for this context so that we don't try
			// to save these bidirectional references
			
			// This brings us back at a different context, one that is only used
			// for file writing
			XMLInternalContext copyContext = new XMLInternalContext();
			
			XMLFileWriter writer = new XMLFileWriter();
			
			writer.setXMLContext( copyContext );
			
			
			// The XML holds the same objects as the clones, including lines whose outside links
			// were replaced.
			writer.write( objects, dest, sClipboardCanvasTag );
			
			canvasXML = dest.toString();
		}
	}


	/**
	 * Returns a clone of the objects in this canvas clipboard
	 * @param target the canvas paste target
	 * @param distinctCanvas whether the target is in a distinct context from the source
	 * @return clone of the objects in the clipboard
	 */
	public ArrayList<XCanvasObject> getObjects( XInternalCanvas target, boolean distinctCanvas )
	{
		ArrayList<XCanvasObject> pasted;
		
		// Re-cloning the stored clones on every paste leaves them untouched, so one copy can be
		// pasted many times.
		if( !distinctCanvas )
		{
			// Get a re-clone of the clipboard so that we can use clones of each
			// of the bound state for pasting.  This way we can paste more than
			// once.  We need to do the cloning within the context for this to work
			// properly.
			// 
			pasted = new ArrayList<XCanvasObject>( clonedObjects.size() );
			
			XCloneContext.cInstance.begin();
			
			try
			{
				for( XCanvasObject object : clonedObjects )
				{
					pasted.add( (XCanvasObject) XCloneContext.cInstance.clone( object ) );
				}
			}
			finally
			{
				XCloneContext.cInstance.end();
			}
		}
		else
		{
			// Reload from an XML file
			
			XMLFileReader fReader = new XMLFileReader();
			// Each distinct-canvas paste parses the saved XML again and so yields a new set of
			// objects.
			XMLInternalContext xmlContext = new XMLInternalContext();
			fReader.setXMLContext( xmlContext );
	
			// Push the canvas so we can access it when linking up linelinks
			xmlContext.push( "com.dornelix.draw.core.Canvas", target );
	        
			// The cast expects the reader to return an ArrayList for this tag.
			pasted = (ArrayList<XCanvasObject>) ObjectUtilities.cast( 
					fReader.read( sClipboardCanvasTag.getDataReader(), new StringReader( canvasXML ) ) );
		}

		return pasted;
	}
}
