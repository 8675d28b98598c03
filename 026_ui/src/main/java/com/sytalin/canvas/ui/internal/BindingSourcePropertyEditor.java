/*
 * Property editor for binding sources. When attached to an inspector, it looks up the document
 * frame in the inspector's action context and installs a BindingSourceEditorWidget that parses
 * against that frame's model. The widget exists only after setOwner has run.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;

public class BindingSourcePropertyEditor extends AbstractValueBasedPropertyEditor<IPropertyObject.Mutable> {

	@Override
	public void setOwner(XPropertyInspectorWidget widget) {
		super.setOwner(widget);
		IActionContext context = owner.getContext();
		QModelDocumentFrame frame = AdaptableUtilities.getInterface(context, QModelDocumentFrame.class);
		setWidget(new BindingSourceEditorWidget(frame));
	}
}
