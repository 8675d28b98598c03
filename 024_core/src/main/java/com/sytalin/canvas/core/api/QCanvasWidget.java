package com.sytalin.canvas.core.api;

import com.sytalin.engine.api.QHasValue;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.factory.AbstractGenericFactoryExtensionRegistry;

/**
 * A QCanvasWidget is a ComponentModelCanvasObject based object that holds a
 * binding pointing to some object.
 * 
 */
public interface QCanvasWidget extends XCanvasObject, QHasValue.SingleMutable {
	/**
	 * Registry of widget factories contributed under the "widgets" extension point in the
	 * com.sytalin.canvas.core namespace; every entry produces QCanvasWidget instances.
	 */
	IFactoryRegistry<QCanvasWidget> cRegistry = new AbstractGenericFactoryExtensionRegistry<QCanvasWidget>() {

		protected String getExtensionPoint() {
			return "widgets"; //$NON-NLS-1$
		}

		protected String getNamespace() {
			return "com.sytalin.canvas.core"; //$NON-NLS-1$
		}

		public Class<QCanvasWidget> getProducedType() {
			return QCanvasWidget.class;
		}
	};

	/** Whether the widget follows the slice, labelled by the canvas ui plug-in */
	XProperty<QCanvasWidget, Boolean> slicing = XProperty.cFactory.create(QCanvasWidget.class, "slicing", Boolean.class);

	boolean isSlicing();

	boolean canSetSlicing();

	void setSlicing(boolean slicing);
}
