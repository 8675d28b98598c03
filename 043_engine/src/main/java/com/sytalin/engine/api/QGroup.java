/*
 * A parent node that groups child nodes; it is created empty or from a list of nodes, and
 * canUngroup answers whether ungroup may be called.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalGroup;
import com.dornelix.general.core.api.factory.IFactory;

import java.util.List;

public interface QGroup extends QParentNode {

	public static QGroupFactory cFactory = QInternalGroup.cFactory;

	public boolean canUngroup();

	public void ungroup();

	public interface QGroupFactory extends IFactory<QGroup> {

		public QGroup create();

		public QGroup create(List<? extends QNode> children);

	}

}
