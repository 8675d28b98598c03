/*
 * Sets the background image of the current selection through an image dialog. isEnabled needs a
 * selection that can take a background image and a model frame to own the dialog. performAction
 * opens the dialog with the current image and stores whatever it returns. Runs synchronously.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.swing.ImageDialog;

public class ImagelinkAction extends AbstractContextAction
{
    protected IHasBackgroundImage getSelection(IActionContext context)
    {
	return context.getInterface(IHasBackgroundImage.class);
    }
    
    /**
     * When the selection holds differing images, the MultipleValueException becomes null, so the
     * dialog opens with no initial image.
     */
    protected SubxImage getCurrentImage (IHasBackgroundImage selection)
    {	
	try
	{
	    return selection.getBackgroundImage();
	} catch (MultipleValueException e)
	{
	    return null;
	}	
    }
    
    protected boolean isEnabled (IActionContext context)
    {
	IHasBackgroundImage selection = getSelection(context);
	if ( selection != null && selection.canSetBackgroundImage() && SytalinActionUtils.instance.getModelFrame(context) != null )
	{
	    return true;
	}	
	return false;
    }
    
    public void performAction(IActionContext context, XActionEvent event)
    {
	try
	{
	    IHasBackgroundImage selection = getSelection(context);
	    
	    SubxImage result = ImageDialog.showImgDialog(SytalinActionUtils.instance.getModelFrame(context), getCurrentImage(selection));
	    
	    // If OperationCanceledException is thrown first, this store is skipped and the image stays
	    // as it was. Otherwise the returned value is stored as is.
	    selection.setBackgroundImage(result);
	} catch (OperationCanceledException e)
	{
	    // dialog canceled: leave the image unchanged
	}	
    }
    
    public boolean runSynchronously()
    {
	return true;
    }
}
