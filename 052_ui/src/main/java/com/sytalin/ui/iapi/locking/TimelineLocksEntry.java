/*
 * Keeps a lock entry only for matrices that have a timeline configuration, and keeps all matrices
 * that share one configuration at the same lock state. A property listener on each matrix of the
 * model adds a child when a configuration first appears and removes the child when it is cleared.
 * When a child is added and the current role lacks this entry's grant, the first peer in the same
 * timeline decides: if the role holds that peer's grant, the new matrix is granted through the
 * session. Setting one child's state copies it to each peer with the same configuration.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.tristate.TriState;

public class TimelineLocksEntry extends MatricesLockEntry {
	
	/**
	 * Attached to every matrix, including those without a timeline, so a matrix that gains a
	 * configuration later becomes a child.
	 */
	IPropertyObject.Mutable.Listener timelineListener = new IPropertyObject.Mutable.ListenerAdapter(){

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {

			if (property == QInternalMatrix.timelineConfiguration) {
				QInternalMatrix matrix = QInternalMatrix.timelineConfiguration.getTargetClass().cast(object);

				// A change from one non-null configuration to another takes neither branch, so the
				// child stays as it is.
				if (oldValue == null) {
					// Calls the superclass version directly so this class's addMatrix does not
					// attach the listener a second time.
					TimelineLocksEntry.super.addMatrix(matrix);

					// if the current role cannot modify this matrix, grant it when it can modify
					// another matrix of the same timeline
					if (!getCurrentRole().can(getGrant())) {
						for (LockEntry<?> peer : children) {
							if (peer.getTarget() != matrix && ((QInternalMatrix)peer.getTarget()).getTimelineConfiguration() == newValue) {
								if (getCurrentRole().can(peer.getGrant())) {
									IGrantFactory<QModel, QInternalMatrix> fact = ObjectUtilities.cast(factory);
									CurrentSession.ensureGranted(fact, context, matrix);
								}
								// Stops after the first peer with the same configuration, whether
								// or not the grant was given.
								break;
							}
						}
					}
				} else if (newValue == null) {
					// timeline configuration was removed
					TimelineLocksEntry.super.removeChildWithTarget(matrix);
				}
			}
		}
	};
	
	/**
	 * A <code>LockEntry</code> which makes sure all timeline entries have the same lock value
	 */
	protected class TimelineLockEntry extends LockEntry<QInternalMatrix> {

		public TimelineLockEntry(QInternalMatrix matrix, IParentGrantFactory<QModel> factory) {
			super(matrix.getModel(), matrix, factory);
		}
		
		@Override
		public void setLocalState(TriState state) {

			// Peers are set through superSetLocalState, not setLocalState; otherwise each peer
			// would loop over its own peers again and call back here without end.
			superSetLocalState(state);
			// coordinate setting to all matrices that are in the same timeline group
			for (LockEntry<?> peer : TimelineLocksEntry.this.children) {
				// The cast relies on every child having been made by createNewChildNode.
				if (peer != this 
						&& ((QInternalMatrix)peer.getTarget()).getTimelineConfiguration() 
							== getTarget().getTimelineConfiguration()) {
					((TimelineLockEntry)peer).superSetLocalState(state);
				}
			}
		}

		protected void superSetLocalState(TriState state) {
			super.setLocalState(state);
		}
	}
	
	@Override
	public TimelineLockEntry createNewChildNode(QInternalMatrix matrix, IParentGrantFactory<QModel> factory) {
		return new TimelineLockEntry(matrix, factory);
	}
	
	@Override
	public void addMatrix(QInternalMatrix matrix) {
		// The listener goes on before the null check so that a matrix without a timeline is still
		// observed.
		matrix.addListener(timelineListener);
		if (matrix.getTimelineConfiguration() != null) {
			super.addMatrix(matrix);
		}
	}

	@Override
	public void addListeners() {
		for (QInternalMatrix matrix : ((QInternalModel) getModelFrame().getModel()).getMatrices(false)) {
			matrix.addListener(timelineListener);
		}
		super.addListeners();
	}

	@Override
	public void removeListeners() {
		for (QInternalMatrix matrix : ((QInternalModel) getModelFrame().getModel()).getMatrices(true)) {
			matrix.removeListener(timelineListener);
		}
		super.removeListeners();
	}

	/**
	 * Also detaches the listener. The listener's own removal path calls the superclass method
	 * instead, so a matrix that leaves its timeline stays observed and can rejoin.
	 */
	@Override
	public void removeChildWithTarget(Object target) {
		((QInternalMatrix)target).removeListener(timelineListener);
		super.removeChildWithTarget(target);
	}
	
}
