package com.dornelix.canvas.core.iapi.find;

import com.dornelix.canvas.core.api.IHasTitleBar;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalTextObject;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.find.FindResultSet;
import com.dornelix.general.core.iapi.find.FindVisitor;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.find.IFindLocation;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.core.iapi.property.IHasLabels;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A {@link FindVisitor} that iterates over a {@link XInternalCanvas}
 * 
 */
public class CanvasFindVisitor extends FindVisitor<XInternalCanvasObject>
{
	/** The 'element' that the canvas is */
	public static final String CANVAS_CONTEXT = Messages.getString( "CanvasFindVisitor_CanvasContext" ); //$NON-NLS-1$

	/** The objects to be searched */
	protected List<XCanvasObject> objects;

	/**
	 * Constructor
	 * 
	 * @param inCanvas
	 *            The canvas to search
	 */
	public CanvasFindVisitor( XInternalCanvas inCanvas, IFindContext inView )
	{
		this( inCanvas.getCanvasObjects(), inView );
	}

	/**
	 * Constructor
	 * 
	 * @param inObjects
	 *            The objects to search
	 */
	public CanvasFindVisitor( List<? extends XCanvasObject> inObjects, IFindContext inView )
	{
		super( inView );

		// Copies the caller's list, so later changes to that list do not change what this visitor
		// searches.
		objects = new ArrayList<>( inObjects );
	}

	/**
	 * Searches the objects for the given string and sorts the results by location
	 */
	public XFindResultSet find( String inFindString, XFindOptions inFindOptions )
	{
		FindResultSet results = new FindResultSet( inFindString, getContext() );

		// add text results
		if( inFindOptions.isTypeActive( XFindOptions.OTHER_TEXT_TYPE ) )
		{
			// Only OTHER_TEXT_TYPE is searched; with it inactive the result set stays empty but is
			// still sorted and returned.
			find( objects, inFindString, inFindOptions, results );
		}

		// Orders results top to bottom, then left to right. XYComparator casts every context
		// object to XCanvasObject.
		results.sort( new XYComparator() );

		return results;
	}

	/**
	 * Does the actual find recursively with the given list of internal
	 * canvasObjects
	 * 
	 * @param inObjects
	 *            List of canvas objects
	 * @param inFindString
	 *            find string
	 * @param inFindOptions
	 *            find options
	 * @param inResults
	 *            The result set that the {@link IFindLocation}s will be added
	 *            to
	 */
	@SuppressWarnings("cast")
	protected void find( List<? extends XCanvasObject> inObjects, String inFindString, XFindOptions inFindOptions, FindResultSet inResults )
	{
		try
		{
			// Each recursion level opens its own task, sized to that level's list. The finally
			// block closes it even when checkCanceled throws.
			TaskProgress.beginTask( MessageFormat.format( Messages.getString( "CanvasFindVisitor_CanvasSearchProgress" ), getContext().getName() ), inObjects.size() ); //$NON-NLS-1$

			for( XCanvasObject s : inObjects )
			{
				// Every object, children included, must be an XInternalCanvasObject, or this cast
				// throws ClassCastException.
				XInternalCanvasObject obj = (XInternalCanvasObject) s;

				// check for cancellation
				ThreadProgressManager.getCurrent().checkCanceled();

				// These checks are not exclusive, so one object can add text, title and label
				// results.
				if( obj instanceof XInternalTextObject )
				{
					XInternalTextObject textObj = (XInternalTextObject) obj;
					inResults.addAllResults( textObj, textObj::getText, inFindOptions, XFindOptions.OTHER_TEXT_TYPE, CANVAS_CONTEXT, CanvasFindVisitor::canSetText, CanvasFindVisitor::setText );
				}

				if( obj instanceof IHasTitleBar.Single )
				{
					IHasTitleBar.Single hasTitle = (IHasTitleBar.Single) obj;
					inResults.addAllResults( hasTitle, hasTitle::getDisplayTitle, inFindOptions, XFindOptions.OTHER_TEXT_TYPE, CANVAS_CONTEXT, CanvasFindVisitor::canSetTitle, CanvasFindVisitor::setTitle );
				}

				if( obj instanceof IHasLabel.Single )
				{
					inResults.addAllResults( obj, ((IHasLabel.Single) obj )::getLabel, inFindOptions, XFindOptions.OTHER_TEXT_TYPE, CANVAS_CONTEXT, CanvasFindVisitor::canSetLabel, CanvasFindVisitor::setLabel );
				}

				if( obj instanceof IHasLabels )
				{
					IHasLabels hasLabels = (IHasLabels) obj;
					for( String label : hasLabels.getLabels() )
					{
						// Labels from IHasLabels are find-only: can-set is always false and the
						// setter does nothing. Each lambda captures its own label.
						inResults.addAllResults( obj, () -> label, inFindOptions, XFindOptions.OTHER_TEXT_TYPE, CANVAS_CONTEXT, ( a, b ) -> false, ( a, b ) -> {} );
					}
				}

				// if the canvasObject is a canvasParent, recurse
				if( obj instanceof XCanvasParent )
				{
					// Children are searched before this object's increment, and they do not count
					// toward this level's total.
					find( ((XCanvasParent) obj).getCanvasObjects(), inFindString, inFindOptions, inResults );
				}

				TaskProgress.increment();
			}
		}
		finally
		{
			TaskProgress.endTask();
		}
	}

	/**
	 * inner class that knows how to compare two {@link XCanvasObject}s based on
	 * their y-coordinates and then their x-coordinates
	 */
	private static class XYComparator implements Comparator<IFindLocation<?>>
	{
		/**
		 * Compares under the assumption that the contextObjects in each of the find locations are {@link XCanvasObject}s
		 * 
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare( IFindLocation<?> o1, IFindLocation<?> o2 )
		{
			SubxPoint loc1 = ((XCanvasObject) o1.getContextObject()).getCanvasLocation();
			SubxPoint loc2 = ((XCanvasObject) o2.getContextObject()).getCanvasLocation();

			if( loc1.y() == loc2.y() )
			{
				// Equal y falls back to x, so (5,10) sorts before (2,20) and (2,10) before (5,10).
				return loc1.x() - loc2.x();
			}

			return loc1.y() - loc2.y();
		}
	}

	// assignable lambdas for getting/setting values

	// @formatter:off
    private static boolean canSetText( XInternalTextObject inObj, String inNewText ) { return inObj.canSetText();                }
    private static void setText( XInternalTextObject inObj, String inNewText )       {        inObj.setText( inNewText );       }
    /**
     * A title is editable only if the object is also IHasTitleBar.Mutable and allows source-title
     * changes.
     */
    private static boolean canSetTitle( IHasTitleBar.Single inObj, String inNewTitle ) { return (inObj instanceof IHasTitleBar.Mutable) && ((IHasTitleBar.Mutable) inObj).canSetSourceTitle(); }
    private static void setTitle( IHasTitleBar.Single inObj, String inNewTitle )     {        ((IHasTitleBar.Mutable) inObj ).setSourceTitle( inNewTitle ); }
    /**
     * Label editability follows canLayout, not any label-specific check.
     */
    private static boolean canSetLabel( XInternalCanvasObject inObj, String inNewLabel ) { return inObj.canLayout(); }
    /**
     * Casts to IHasLabel, not IHasLabel.Single, so any IHasLabel setter is used.
     */
    private static void setLabel( XInternalCanvasObject inObj, String inNewLabel ) {         ((IHasLabel)inObj).setLabel( inNewLabel ); }
	// @formatter:on
}
