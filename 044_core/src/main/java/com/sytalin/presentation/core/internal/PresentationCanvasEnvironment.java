/*
 * Provides canvas services for a presentation view by delegating to the PresentationDocumentView
 * given to the constructor, which the base class holds as view. It builds expression document
 * managers bound to the view's slicer, matrix and environment. It also filters pasted canvas
 * objects against the current model's matrices and answers interaction and layout permission
 * checks.
 */
package com.sytalin.presentation.core.internal;

import com.sytalin.canvas.core.iapi.AbstractViewCanvasEnvironment;
import com.sytalin.canvas.core.iapi.DefaultCanvasBackgroundManager;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.canvas.core.iapi.QCellWidget;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.iapi.document.QExpressionDocumentManager;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.IDefaultCanvasBackgroundManager;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.iapi.clipboard.IPasteFilter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

class PresentationCanvasEnvironment extends AbstractViewCanvasEnvironment implements QCanvasEnvironment {
	
	PresentationCanvasEnvironment(final PresentationDocumentView view) {
		super(view);
	}

	
	@Override
	public XDocumentManager createDocumentManager() {
		QExpressionDocumentManager dm = QExpressionDocumentManager.cFactory.create();
		
		// Without a view, the manager is returned unconfigured, since there is no slicer, matrix
		// or environment to bind.
		if (view != null) {
			dm.setup( 
					this.getPresentationView().getCategorySlicer(),
					this.getPresentationView().getMatrix(),
					this.getPresentationView().getEnvironment());
		}
		
		return dm;
	}

	
	public PresentationDocumentView getPresentationView() {
		return (PresentationDocumentView)this.view;
	}
	
	@Override
	public IPasteFilter<XCanvasObject> getPasteFilter() {
		return new IPasteFilter<XCanvasObject>() {
			// A projection-backed object is rejected if its projection is null or its matrix is
			// not in this model. A cell widget is always accepted, but first loses any binding to
			// a matrix outside the model. All other objects pass.
			public boolean accept(final XCanvasObject object) {
				if (object instanceof IHasProjection) {
					final QInternalProjection projection = ((IHasProjection)object).getProjection();
					
					return (projection != null) && getModelDocument().getModel().getMatrices().contains( projection.getMatrix() );
				}
				else if (object instanceof QCellWidget) {
					IHasBindingSource.Single adaptation =
							AdaptableUtilities.getInterface(object, IHasBindingSource.Single.class);
					final QNodeCoordinate coord = (QNodeCoordinate)ObjectUtilities.cast(adaptation.getSource());
					// A null or invalid coordinate leaves the binding as it is.
					if (coord != null && coord.isValid()) {
						if (!getModelDocument().getModel().getMatrices().contains(coord.getMatrix())) {
							adaptation.setSource(null);
						}
 					}
				}

				return true;
			}
		};
	}
	
	@Override
	public QInternalCanvas getSytalinCanvas() {
		return getPresentationView().getSytalinCanvas();
	}
	
	@Override
	public boolean canInteract(final IInteractionCanvasObject model) {
	    return QInternalCanvas.cCanInteract.checkPermission(
	    		getPresentationView().getSytalinCanvas(),
	    		model);
	    
	}
	
	@Override
	public boolean canLayout() {
		// Layout needs both an attached model document and the format permission on the view. A
		// null document returns false without checking the grant.
		if ((getPresentationView().getModelDocument() != null) 
		    &&
		    (IFormatable.cCanFormat.checkPermission(getPresentationView(), null))) {
			return true;
		}
		
		return false;
	}

	public QCategorySlicer getSlicer() {
		return getPresentationView().getCategorySlicer();
	}


	@Override
	public void assertCanLayout() {
		// Unlike canLayout, this skips the model document check and only asserts the format
		// permission.
		IFormatable.cCanFormat.assertPermission(getPresentationView(), null);
	}

	public IDefaultCanvasBackgroundManager getDefaultCanvasBackgroundManager() {
		// Requires an attached model document, because the manager is obtained for that document's
		// model.
		return  DefaultCanvasBackgroundManager.getInstance(getPresentationView().getModelDocument().getModel());
	}
	
}
