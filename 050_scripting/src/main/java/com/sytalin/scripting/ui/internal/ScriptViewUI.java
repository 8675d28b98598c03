/*
 * Provides the Swing view UI for a script document view. On wire it picks an editor component by
 * the kind of script the view holds and wires it. It also listens on the model frame, so the tab
 * is hidden once the document's script manager reports that scripts cannot be managed. unwire
 * reverses both steps before handing over to the superclass.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.api.QScriptedFunctionSet;
import com.sytalin.scripting.core.iapi.QScriptView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.role.CurrentSession;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ScriptViewUI extends AbstractViewUI {
	/**
	 * Created on the first wire only and reused when the UI is wired again.
	 */
	private AbstractScriptEditorComponent component;
	
    @Override
    public void wire(QDocumentView view) {
        super.wire(view);
        getModelFrame().addListener(frameListener);
        if (component == null) {
            if (getDocumentView().getScript() instanceof QScriptedAction) {
                component = new ScriptedActionEditorComponent(this);
            }
            // Checked after the action test, so a script that is both kinds gets the function-set
            // editor.
            if (getDocumentView().getScript() instanceof QScriptedFunctionSet) {
                component = new ScriptedFunctionSetEditorComponent(this);
            }
        }
        component.wire();
    }

    /**
     * On a role change this only ever hides the view's tab; nothing here makes it visible again
     * when rights return.
     */
    QModelDocumentFrame.Listener frameListener = new QModelDocumentFrame.ListenerAdapter() {
        @Override
        public void roleChanged(QModelDocumentFrame sender) {
            QScriptManager manager = QScriptManager.cFactory.get(sender.getDocument());
            if (!manager.canManageScripts()) {
                final QTabView fv = sender.findUIForView(getDocumentView(), false);
                if (fv != null) {
                    CurrentSession.performInsecurely(new VoidOperation() {
                        @Override
                        public void execute() {
                            fv.setVisible(false);
                        }
                    });
                }
            }
        }
    };
    
    @Override
    public void unwire(boolean dispose) {
        // Undoes wire in reverse: the component first, then the frame listener, then the
        // superclass.
        component.unwire();
        getModelFrame().removeListener(frameListener);
       
        super.unwire(dispose);
    }
    
    public JComponent getComponent_2() {
        return component;
    }
    
    @Override
    public QScriptView getDocumentView() {
        return (QScriptView) super.getDocumentView();
    }

    /**
     * This view offers no selection, so every selection string gives null.
     */
    public IAdaptable getSelection(String selectionString) {
        return null;
    }

    /**
     * The icon depends on the script's kind and uses the 16-pixel size.
     */
    public Icon getBaseIcon() {
        return ScriptToolpane.getIconFor(getDocumentView().getScript(), 16);
    }
}
