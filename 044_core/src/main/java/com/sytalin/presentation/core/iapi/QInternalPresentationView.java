package com.sytalin.presentation.core.iapi;

import com.sytalin.canvas.core.iapi.QCanvasViewModel;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.iapi.IReferencesMatrices;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.IHasMatrix;
import com.sytalin.presentation.core.api.QPresentationView;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;

import java.util.List;

/**
 * An internal-only interface which exposes any '_i' methods for internal use
 * only by Sytalin.  
 * 
 * This interface is not part of the public API.
 * 
 * Interfaces found in iapi.* packages should be considered internal to Sytalin.
 * The use of classes or interface in the .iapi.* packages is not supported and
 * code which does so maybe broken in future releases.  Any external usage which
 * is found may be moved or removed without notice.
 */
public interface QInternalPresentationView
	extends QPresentationView,
		IHasMatrix,
		IPageFormatSource,
		QHasCategorySlicer,
		IReferencesMatrices,
		QCanvasViewModel,
		ObjectBroker.BrokeredType {
	
	/**
	 * This is an interface field, so it is implicitly public, static and final, like cFactory
	 * below. It is one constant shared by every implementation.
	 */
	public String cIcon = "PresentationViewIcon"; //$NON-NLS-1$
	
	/** 
	 * The factory which creates PresentationViews (internal API)
	 */
	public PresentationViewFactory cFactory = 
		new PresentationViewFactory();
	
	/**
	 * Fetches the plain QCanvas decoration for this view.
	 * 
	 * @return the QCanvas owned by this view.
	 */
	public QInternalCanvas getSytalinCanvas();
	
	/**
	 * Returns a List of QInternalMatrixCanvasObject which are owned by the contained SytalinCanvas.
	 * 
	 * @return the List of matrix canvas objects owned by this view.
	 */
	public List<QInternalMatrixCanvasObject> getMatrixViewObjects();
	
	/**
	 * Declared here so that the setter can be called on the internal view type;
	 * IPageFormatSource has no setter.
	 */
	void setPageFormat(QPageFormat aFormat);
	
	/**
	 * Notified when a presentation's page format changes. sender is the view and newFormat is the
	 * format that was set.
	 */
	public interface Listener extends IListener {
		void presentationPageFormatChanged(QInternalPresentationView sender, QPageFormat newFormat);
	}
	
	/**
	 * An implementation that does nothing, so a listener can override only the callbacks it needs.
	 */
	public static class ListenerAdapter implements Listener {
		@Override
		public void presentationPageFormatChanged(QInternalPresentationView sender, QPageFormat newFormat){}
	};
}
