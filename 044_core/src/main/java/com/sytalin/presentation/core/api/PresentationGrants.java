package com.sytalin.presentation.core.api;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.dornelix.general.core.api.permission.IInteractable;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IGrantFactory;

/**
 * Holds the grant factories for presentations. The interaction factory is built from the engine's
 * interaction grant under the key "presentation-interaction".
 */
public class PresentationGrants {
	
	/**
	 * A grant factory which makes grants that control a subject's ability to interact with a presentation
	 */
	public static final IGrantFactory<QModel, IInteractable> cPresentationInteraction =
		new GrantFactory<QModel, IInteractable>(
			SytalinEngineGrants.cInteraction,
			"presentation-interaction", //$NON-NLS-1$
			Messages.getString("PresentationGrants_1")); //$NON-NLS-1$
}
