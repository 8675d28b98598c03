/*
 * Searches the script shown in a script view for a find string and collects each match together
 * with a setter, so a replace writes the new text back into the script. Nothing is searched unless
 * the document's script manager can manage scripts and the script scope is active. Names are
 * searched when view names are selected. Body text is searched when other text is selected: a
 * scripted action outside expert editor mode is searched as separate perform and enablement
 * bodies, and any other script as its full text.
 */
package com.sytalin.scripting.core.iapi;

import com.sytalin.core.iapi.QFindableTypes;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.internal.Plugin;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.iapi.find.FindResultSet;
import com.dornelix.general.core.iapi.find.FindVisitor;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;

public class ScriptFindVisitor extends FindVisitor<QScript> {

	/**
	 * Localized context labels that tell the user which part of the script a match came from.
	 */
	public static final String SCRIPT_NAME_CONTEXT = Messages.getString("ScriptFindVisitor_ScriptNameContext"); //$NON-NLS-1$

	public static final String SCRIPT_CONTEXT = Messages.getString("ScriptFindVisitor_ScriptBodyContext"); //$NON-NLS-1$

	public static final String ACTION_PERFORM_CONTEXT = Messages.getString("ScriptFindVisitor_ScriptPerformContext"); //$NON-NLS-1$
	
	public static final String ACTION_ENABLEMENT_CONTEXT = Messages.getString("ScriptFindVisitor_ScriptEnablementContext"); //$NON-NLS-1$
	

	public ScriptFindVisitor(QScriptView view) {
		super(view);
	}

	@Override
	public QScriptView getContext() {
		return (QScriptView) super.getContext();
	}

	public XFindResultSet find(String findString, XFindOptions options) {
		FindResultSet results = new FindResultSet(findString, getContext());

		QScriptView view = getContext();
		QInternalScriptManager manager = QInternalScriptManager.cFactory.get(view.getModelDocument());
		if ( manager.canManageScripts() && (options.isScopeActive(Plugin.SCRIPT_SCOPE)) ) {
			QScript script = view.getScript();

			if ( options.isTypeActive(QFindableTypes.VIEW_NAMES_TYPE) ) {
				// The name getter and setter are passed as callbacks, and the filter (o,s)->true
				// accepts every match that is found.
				results.addAllResults(script, ((IHasName.Single)script)::getName, options, QFindableTypes.VIEW_NAMES_TYPE,
										SCRIPT_NAME_CONTEXT, (o,s)->true, ScriptFindVisitor::setName);
				
			}
			if ( options.isTypeActive(XFindOptions.OTHER_TEXT_TYPE) ) {
				// Outside expert editor mode, an action's perform and enablement scripts are
				// searched and replaced separately. In expert mode the combined script text is
				// searched as one.
				if ( script instanceof QScriptedAction && !manager.isInExpertEditorMode() ) {
					QScriptedAction action = (QScriptedAction)script;
					results.addAllResults(action, action::getPerformScript, options, XFindOptions.OTHER_TEXT_TYPE, ACTION_PERFORM_CONTEXT,
										  (o,s)->true, ScriptFindVisitor::setScriptPerformBody);
					// The enablement body is searched only when the user has defined one.
					if ( action.hasUserEnablementScript() ) {
						results.addAllResults(action, action::getEnablementScript, options, XFindOptions.OTHER_TEXT_TYPE, ACTION_ENABLEMENT_CONTEXT,
											  (o,s)->true, ScriptFindVisitor::setScriptEnablementBody);
					}
				} else {
					results.addAllResults(script, script::getScript, options, XFindOptions.OTHER_TEXT_TYPE, SCRIPT_CONTEXT,
										  (o,s)->true, ScriptFindVisitor::setScript);
				}
			}
		}
		return results;
	}

	private static void setName(QScript script, String newName) {
		script.setName(newName);
	}
	
	private static void setScript(QScript script, String newScriptText) {
		script.setScript(newScriptText);
	}

	private static void setScriptPerformBody(QScriptedAction action, String newBody) {
		// Passes null for the enablement body so that only the perform body is given as new text.
		setScriptBodies(action, newBody, null);
	}


	private static void setScriptEnablementBody(QScriptedAction action, String newBody) {
		setScriptBodies(action, null, newBody);
	}
	
	/**
	 * The action's setter declares checked exceptions that the replace callback cannot throw, so
	 * they are rethrown wrapped in a RuntimeException.
	 */
	private static void setScriptBodies(QScriptedAction action, String perform, String enablement) {
		try {
			action.setScriptBodies(perform, enablement);
		} catch ( Exception e ) {
			throw new RuntimeException(e);
		}
	}
}
