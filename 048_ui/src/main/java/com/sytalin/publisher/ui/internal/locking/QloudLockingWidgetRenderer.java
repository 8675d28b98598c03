/*
 * Decorates lock entries in a tri-state tree whose grant is in a shared static set, giving them a
 * blue cloud icon, the Qloud colour and an explanatory tooltip. The set is filled when the class
 * loads and can grow later through addQloudGrant. The same set serves every renderer instance and
 * isQloudSupported. Nodes that are not lock entries, and entries whose grant is not in the set,
 * are left as the tree configured them.
 */
package com.sytalin.publisher.ui.internal.locking;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.datalink.core.api.DataLinkGrants;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.presentation.core.api.PresentationGrants;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriStateCheckBox;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.UIManager;

/**
 * Renders Qloud-supported grants distinctively from others in locking widgets
 */
public class QloudLockingWidgetRenderer implements TriStateTree.TriStateTreeRendererDelegate {

	/**
	 * Read once at class load from the look-and-feel defaults; UIManager returns null when no
	 * colour is defined under that key.
	 */
	public static final Color QLOUD_COLOR = UIManager.getColor("secondaryBlue");

	private static Set<IParentGrantFactory<?>> GRANTS = new HashSet<>();

	static {
		GRANTS.add(SytalinEngineGrants.cInputCells);
		GRANTS.add(SytalinEngineGrants.cNotes);
		GRANTS.add(SytalinEngineGrants.cNodeDeletions);
		GRANTS.add(SytalinEngineGrants.cNodeInsertions);
		GRANTS.add(SytalinEngineGrants.cNodeNames);
		GRANTS.add(SytalinCoreGrants.cOpenComponents);
		GRANTS.add(SytalinCoreGrants.cFormat);
		GRANTS.add(SytalinCoreGrants.cMoveTiles);
		GRANTS.add(SytalinCoreGrants.cExport);
		GRANTS.add(SytalinCoreGrants.cSwitchPerspectives);
		GRANTS.add(PresentationGrants.cPresentationInteraction);
		GRANTS.add(DataLinkGrants.cDataLink);

		GRANTS.add(DataLinkGrants.cUpdateDataLinks);
		GRANTS.add(SytalinEngineGrants.cNodeDeletions);
		GRANTS.add(SytalinEngineGrants.cNodeInsertions);
		GRANTS.add(SytalinEngineGrants.cNodeNames);
		GRANTS.add(SytalinCoreGrants.cSwitchPerspectives);
	}

	/**
	 * Adding a grant already in the set leaves it unchanged. Because the set is checked at render
	 * time, a grant added later affects rows rendered afterwards.
	 */
	public static void addQloudGrant(IParentGrantFactory<?> qloudGrant) {
		GRANTS.add(qloudGrant);
	}

	@Override
	public void setupRenderer(AbstractTriStateTreeNode node, TriStateCheckBox renderer) {
		if (node instanceof LockEntry) {
			LockEntry<?> entry = (LockEntry<?>) node;
			IParentGrantFactory<QModel> grantFactory = entry.getGrantFactory();
			if (isQloudSupported(grantFactory)) {
				renderer.setIcon(Images.INSTANCE.getIcon("Cloud_16x16_Blue.png"));
				renderer.setForeground(QLOUD_COLOR);
				renderer.setToolTipText(Messages.getString("QloudLockingWidgetRenderer.QloudPermissionTooltip"));
			}
		}
	}

	public static boolean isQloudSupported(IParentGrantFactory<QModel> grantFactory) {
		// Membership uses the grant factories' equals and hashCode, so any equal factory object
		// also matches.
		return GRANTS.contains(grantFactory);
	}
}
