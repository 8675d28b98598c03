/*
 * Exposes a canvas text box to scripts, passing text reads and writes straight to the wrapped
 * object kept by the base class, together with the presentation view it belongs to.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.presentation.core.api.QPresentationView;
import com.dornelix.canvas.core.internal.TextBox;

public class TextBoxImpl  extends CanvasObjectImpl<TextBox> implements com.sytalin.scripting.core.sapi.TextBox {

	public TextBoxImpl (QPresentationView view,TextBox obj){
		super(view,obj);
	}

	@Override
	public String getDisplayText() {
		return this.getObject().getDisplayText();
	}

	@Override
	public String getText() {
		return this.getObject().getText();
	}

	@Override
	public void setText(String text) {
		this.getObject().setText(text);
	}

}
