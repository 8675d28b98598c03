/*
 * Cleans a model document when it activates. It first collects the hidden dummy matrices whose
 * names parse as integers. It then spares any matrix that a presentation view's canvas slicer is
 * associated with, and removes the rest from the model.
 */
package com.sytalin.presentation.core.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.util.HashSet;
import java.util.Set;

public class ModelCleaner extends ILifecycleObject.ListenerAdapter implements IPluginReferencable{

	public ModelCleaner() {
		super();
	}

	@Override
	public void objectDidActivate(ILifecycleObject sender) {
	  QInternalModelDocument doc = (QInternalModelDocument)sender;
	  Set<QMatrix> matricesToScrub = new HashSet<QMatrix>();
	  for(QInternalMatrix matrix : doc.getModel().getMatrices(true)) {
		  if(matrix.isHidden() && matrix.isDummy()) {
			try{
				// Only whether the parse succeeds matters: a name like "12" qualifies, while
				// "Sheet1" throws and is skipped.
				Integer.parseInt(matrix.getName());
				matricesToScrub.add(matrix);
			}
			catch(NumberFormatException e) {
				//Expected for names that aren't numbers
			}
		  }
	  }
	  for(QDocumentView view : doc.getViews()) {
		  if(view instanceof QInternalPresentationView) {
			  matricesToScrub.remove(
					  ((QInternalPresentationView)view).getSytalinCanvas().getSlicer().getAssociatedMatrix());
		  }
	  }
	  //Anything's left in matricesToScrub is not on a presentation
	  for(QMatrix matrix : matricesToScrub) {
		  // Removal happens only after both scans, so the model's matrices are not removed while
		  // getMatrices(true) is being iterated.
		  doc.getModel().removeMatrix(matrix);
	  }
	}
}
