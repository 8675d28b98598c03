/*
 * Builds its image panel only once an owner is set, because the panel needs the owner's context;
 * until then the editor has no widget.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

public class ImagePropertyEditor extends AbstractValueBasedPropertyEditor<SubxImage> {

    public ImagePropertyEditor() {
        super(null);
    }

	@Override
	public void setOwner(XPropertyInspectorWidget owner) {
		super.setOwner(owner);
		setWidget(new ImageEditorPanel(this.owner.getContext(), createAction()));
	}

}
