package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A class used to adapt the canvas to the Find API. Allows the SuBX find to
 * function on canvas objects.
 */
public class CanvasFindVisitor extends FindVisitor
{
	XInternalCanvas		canvas;
	List<XCanvasObject>	objects;

	public CanvasFindVisitor(XInternalCanvas aCanvas, String aSourceNounKey)
	{
		this(aCanvas, aCanvas.getCanvasObjects(), aSourceNounKey);
	}

	public CanvasFindVisitor(XInternalCanvas aCanvas, List<? extends XCanvasObject> aCanvasObjects, String aSourceNounKey)
	{
		super(aSourceNounKey);
		canvas = aCanvas;
		// The list is copied so that indices stored in find locations stay stable if the canvas
		// list changes later.
		objects = new ArrayList<>(aCanvasObjects);
	}

	public IFindLocation findNext(IFindLocation aGlobalContext, String aFindString, XFindOptions aFindOptions, boolean aChangeSelection)
	{
		// Canvas text is searched only when the options include the "other" find type.
		if (!aFindOptions.getTypes().contains(IFindable.cOtherType))
		{
			return null;
		}

		FindLocation c = null;

		if (aGlobalContext instanceof FindLocation)
		{
			c = (FindLocation) aGlobalContext;
		}
		else
		{
			c = new FindLocation();
		}

		//start out at the first index. if these are changing out from under
		//us, our approach will get weird
		int index = 0;

		// The context object is the Integer index of the last matched object; the search resumes
		// there, one character past the last offset, so the same hit is not returned twice.
		if (c.getContextObject() != null)
		{
			//if we have an object in the context, start with that object
			index = ((Integer) c.getContextObject()).intValue();
		}

		while (index < objects.size())
		{
			XCanvasObject member = objects.get(index);

			// Objects that are not text objects are skipped; for text objects, the context string
			// is replaced with their current text.
			if (member instanceof XTextObject)
			{
				c.setContextString(((XTextObject) member).getText());
			}
			else
			{
				index++;
				continue;
			}
			boolean hasText = c.getContextString() != null && c.getContextString().length() > 0;

			if (hasText)
			{
				//look for the next instance of the string
				c.setOffset(FindUtilities.match(c.getContextString(), aFindString, c.getOffset() + 1, aFindOptions));

				//an offset < 0 means no instance found in this context, continue to next object
				if (c.getOffset() >= 0)
				{
					//the current object is hit, so it becomes the object in context
					//rather than bumping the index, we'll just bump the object
					//thereby continuing the search
					c.setContextObject(new Integer(index));
					return c;
				}
			}

			index++;
		}

		//no match in the remaining objects
		return null;
	}

	public XInternalTextObject getObjectForContext(IFindLocation aLocalContext)
	{
		// The context must be a FindLocation whose context object is an Integer index set by
		// findNext.
		Integer index = (Integer) ((FindLocation) aLocalContext).getContextObject();
		XCanvasObject member = objects.get(index);

		if (member instanceof XInternalTextObject)
		{
			return (XInternalTextObject) member;
		}

		return null;
	}

	public IFindLocation replace(IFindLocation aLocalContext, int aLength, String aReplaceString, XFindOptions aFindOptions, boolean aChangeSelection)
	{
		XInternalTextObject object = getObjectForContext(aLocalContext);

		if (object != null)
		{
			// assertCanLayout runs before the text is changed.
			object.assertCanLayout();
			String newString = FindUtilities.replace(object.getText(), aReplaceString, aLocalContext.getOffset(), aLength);
			object.setText(newString);
			FindLocation c = (FindLocation) aLocalContext;
			c.setContextString(newString);
			// The offset moves to the last inserted character; findNext resumes one past it, so the
			// next search does not match inside the replacement.
			c.setOffset(c.getOffset() + aReplaceString.length() - 1);
			return aLocalContext;
		}

		return null;
	}

	public boolean canReplace(IFindLocation aLocalContext, int aLength, String aReplaceString, XFindOptions aFindOptions)
	{
		XInternalTextObject object = getObjectForContext(aLocalContext);

		if (object != null && object.canLayout())
		{
			return true;
		}

		return false;
	}
}
