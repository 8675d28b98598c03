/*
 * Edits a paint through a paint combo box. Its popup chooser is built once the owner is known,
 * because whether no fill and gradient fills are allowed comes from the IHasBackground.Mutable
 * interface of the owner's context.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.widgets.PaintChooserPanel;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;

public class PaintPropertyEditor extends
		AbstractValueBasedPropertyEditor<SubxPaint> {

    public PaintPropertyEditor() {
        super(new PaintComboBox(null, false, false));
        // The action is set here, before setOwner passes it to the popup panel.
        widget.setInspectorAction(createAction());
    }

	@Override
	public void setOwner(XPropertyInspectorWidget owner) {
		super.setOwner(owner);

        IHasBackground.Mutable context = owner.getContext()
                .getInterface(IHasBackground.Mutable.class);

        PaintComboBox paintEditor = (PaintComboBox) widget;
		paintEditor.setPopupBody(new PaintChooserPanel(
				widget.getInspectorAction(), paintEditor,
				context.allowNoFill(), context.allowGradientFill()));
	}

}
