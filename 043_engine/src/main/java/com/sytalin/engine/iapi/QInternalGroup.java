package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.category.Group;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

/**
 * Extension of the Sytalin API version of {@link QGroup}.
 *
 */
public interface QInternalGroup
		extends QInternalParentNode, QGroup {

	/**
	 * The singleton factory for obtaining concrete instances of
	 * this interface.
	 */
	public static final Factory cFactory = new Factory();

	/**
	 * Subclass of QGroup.QGroupFactory which adds the ability to
	 * construct concrete types and other related methods.
	 */
	public static class Factory
			extends GenericFactory<QGroup>
			implements QGroup.QGroupFactory {
		/**
		 * Registers Group as the concrete class that the inherited no-argument create() builds.
		 */
		public Factory() {
			super(Group.class);
		}

		/**
		 * The cast assumes the superclass instance implements QInternalGroup. If it does not, this
		 * throws ClassCastException.
		 */
		public QInternalGroup create() {
			return (QInternalGroup) super.create();
		}

		/**
		 * Builds the Group directly so that it starts with the given children.
		 */
		public QInternalGroup create(List<? extends QNode> initialChildren) {
			return new Group(initialChildren);
		}
	}

}
