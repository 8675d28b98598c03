/*
 * Registers ScriptViewUI as the UI for every QScriptView: isFactoryForView matches those views,
 * and createUIForView ignores its argument and returns a fresh ScriptViewUI, which gets its view
 * later through wire. created compares classes exactly, so it recognizes ScriptViewUI itself but
 * not subclasses.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.core.iapi.QScriptView;
import com.sytalin.ui.api.view.IViewUIFactory;

public class ScriptViewUIFactory implements IViewUIFactory<ScriptViewUI> {

    public boolean created(Object object) {
        if (object.getClass() == ScriptViewUI.class) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return "Script View Factory";
    }

    public boolean isFactoryForView(QDocumentView view) {
        return view instanceof QScriptView;
    }

    @Override
    public ScriptViewUI createUIForView(QDocumentView model) {
        return create();
    }

    @Override
    public ScriptViewUI create() {
        return new ScriptViewUI();
    }

    public Class<ScriptViewUI> getProducedType() {
        return ScriptViewUI.class;
    }
}
