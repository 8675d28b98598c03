package com.sytalin.canvas.core.api;

import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QModel;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * A canvas belonging to a Sytalin model.
 * 
 */
public interface QCanvas extends IXMLable, IAdaptable, SubxPublicCloneable,
		IPropertyObject.Mutable, ILifecycleObject, IHasName.Single {
	/**
	 * Shared factory, supplied by the internal canvas implementation.
	 */
	static final Factory cFactory = QInternalCanvas.cFactory;

	/**
	 * Prefer create(QModel), which ties the canvas to its model; the no-argument create is
	 * deprecated.
	 */
	public interface Factory extends IFactory<QCanvas> {
		/**
		 * Creates an empty {@link QCanvas}
		 * 
		 * @return new {@link QCanvas}
		 */
		@Deprecated
		QCanvas create();

		/**
		 * Creates an empty {@link QCanvas}
		 * 
		 * @param inModel the model the canvas belongs to
		 * @return new {@link QCanvas}
		 */
		QCanvas create(QModel inModel);
	}

	QModel getModel();

	XCanvas getXCanvas();

	List<? extends QMatrixCanvasObject> getMatrixViewObjects();

	QEnvironment getEnvironment();

	/**
	 * Covariant return so callers get a QCanvas from clone without a cast.
	 */
	QCanvas clone();
}
