/*
 * Extends the generic factory so that each decoration it creates is named after the factory's
 * label, which is read from the configuration attributes.
 */
package com.dornelix.canvas.core.api.line;

import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Map;

public class LinePointDecorationFactory extends GenericFactory<ILinePointDecoration> {
    public LinePointDecorationFactory() {
        super();
    }
	/**
	 * @see GenericFactory
	 */
	@Override
	public void configure(Map<String, Object> attributes) {
		super.configure(attributes);
		// The label attribute is cast to String; if the key is absent, the map returns null and
		// the label is null.
		label = (String) attributes.get("label");
	}

    @Override
	public ILinePointDecoration create() {
        ILinePointDecoration deco = super.create();

        // Sets the name after creation, so the decoration reports its factory's label as
        // ILinePointDecoration requires.
        deco.setName(getLabel());
        return deco;
    }
}
