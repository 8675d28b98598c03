/*
 * Edits a text object in place, with the editor region set to the object's text bounds mapped into
 * canvas coordinates. startEditing hands the object's text model straight to the editor, setAction
 * sets up nothing, and the editor pops this tool from the canvas component when editing stops.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.CanvasTextEditor;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XTextObjectUI;
import com.dornelix.general.ui.iapi.editors.SubxTextCell;

public class DocumentEditTool extends TextEditTool
{
   public DocumentEditTool(XTextObjectUI object)
   {
      // getTextBounds is mapped by the text object's to-canvas transform, and getBounds2D takes
      // the rectangle enclosing the mapped shape.
      super((XInternalCanvasObjectUI)object, ((XInternalCanvasObject)(object.getTextObject())).getToCanvasTransform().createTransformedShape(object.getTextBounds()).getBounds2D(), null, null);
   }
   
   @Override
   protected SubxTextCell createTextEditor()
   {
      return new CanvasTextEditor(parent.getCanvasComponent(), true)
      {
         @Override
         protected void _stopEditing(boolean cancel)
         {
            // The isEditing check means a second stop call neither stops again nor calls
            // doneWithTool a second time.
            if(isEditing())
            {
               super._stopEditing(cancel);
               ((XInternalCanvasObjectUI)(DocumentEditTool.this.parent.getCanvasUI())).getCanvasComponent().doneWithTool(DocumentEditTool.this);
            }
         }
      };
   }
   
   @Override
   protected void setAction()
   {
      
   }

   @Override
   public void startEditing()
   {
      getEditor().beginEdit((XTextObject)(getObject().getModel()), null);
   }
   
   @Override
   public CanvasTextEditor getEditor()
   {
      // createTextEditor here returns a CanvasTextEditor, which is what this cast expects.
      return (CanvasTextEditor)super.getEditor();
   }

}
