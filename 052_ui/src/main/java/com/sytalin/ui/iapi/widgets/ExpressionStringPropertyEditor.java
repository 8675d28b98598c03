/*
 * Property editor that edits expression string values through an ExpressionStringEditorWidget.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.core.api.expression.QExpressionString;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;

/**
 * A property editor for expression strings.
 */
public class ExpressionStringPropertyEditor extends AbstractValueBasedPropertyEditor<QExpressionString> {
	public ExpressionStringPropertyEditor() {
		super(new ExpressionStringEditorWidget());
	}
}
