/*
 * Builds the Swing editor for a scripted function set: a row with the expander, name field and
 * help button, the help text, and a full-width script editor with the commit button drawn over its
 * top-right corner. Scripts are evaluated without any action context.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptedFunctionSet;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import net.miginfocom.swing.MigLayout;

/**
 * ScriptedFunctionSetEditorComponent defines the ui for the user to create
 * and edit scripted function sets
 * 
 */
public class ScriptedFunctionSetEditorComponent extends AbstractScriptEditorComponent {

	@Override
	public QScriptedFunctionSet getScript() {
		return (QScriptedFunctionSet) super.getScript();
	}

	public ScriptedFunctionSetEditorComponent(final ScriptViewUI ui) {
		super(ui);
		// The first column is fixed at 20 pixels for the expander; the first row gap is 6 pixels
		// on OSX and 0 elsewhere, and the second is always 6.
		setLayout(new MigLayout("insets 0, hidemode 2", "[20!][][]", Printf.format("[]{0}[]{1}", new Object[] { Platform.isOSX() ? "6" : "0", "6" })));

		int commitButtonRightPadding = editorScrollPane.getVerticalScrollBar().getPreferredSize().width + editorScrollPane.getInsets().right;

		if (Platform.isOSX()) {
			commitButtonRightPadding++;
		}

		add(expander, Printf.format("growy {0}", new Object[] { Platform.isOSX() ? ", gapbefore 3" : "" }));
		add(nameField, "growx, pushx, gapright 60%");
		add(helpButton, "wrap");
		add(helpTextArea, Printf.format("spanx, grow, wrap {0}", new Object[] { Platform.isOSX() ? ", gapright 3, gapleft 3" : "" }));
		// Added before the scroll pane so it paints on top, placed left of the vertical scroll bar
		// plus one pixel on OSX.
		add(commitButton, Printf.format("pos n (main.y + {0}) (main.x2 - {1}) n", new Object[] { editorScrollPane.getInsets().top + 1, commitButtonRightPadding }));
		add(editorScrollPane, "grow, push, id main, wrap, spanx");
		update();
	}

	@Override
	protected String getHelpText() {
		return Messages.getString("ScriptedFunctionSetEditorComponent_HelpText"); //$NON-NLS-1$
	}

	@Override
	protected XGroovyContext getContext() {
		// Unlike actions, function sets get a context built from a null action context.
		return XGroovyFactory.cInstance.getGroovyContext(null);
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

}
