/*
 * Collects the offsets of changed cells in one Matrix into arrays of 5000 and hands each full
 * array to a NotificationRunner, which calls notifyCellChanged for each offset inside one batch
 * update. When the model has a model manager, the runner goes on the asynchronous queue and the
 * model counts it as pending until it is delivered; otherwise it runs at once on the calling
 * thread. A partly filled batch is delivered only when flush is called.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.iapi.IModelManager;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.AsynchronousNotificationQueue;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.util.Arrays;

class CellChangedNotificationQueue {

	Matrix table;
	int[] queueing;
	int queueingEnd;

	static final int sBatchSize = 5000;

	CellChangedNotificationQueue(Matrix table) {
		this.table = table;
	}

	protected void flush() {
		// flush reads the table's model, so a model must be set whenever a batch is pending.
		if (queueing != null) {
			IModelManager mm = this.table.getModel().getModelManager();
			if (mm != null) {
				// The model counts the batch until it is delivered, so it knows it is still changing.
				Model model = this.table.getModel();
				model.notificationQueued();
				AsynchronousNotificationQueue.instance().queue(new NotificationRunner(queueing, model));
			} else {
				new NotificationRunner(queueing, null).run();
			}
		}

		// Clearing the field makes the next queue call allocate a fresh array; a runner already
		// handed out keeps the old one.
		queueing = null;
	}

	protected synchronized void queue(Cell cell) {
		if (queueing == null) {
			queueing = new int[sBatchSize];
			// Unused slots stay -1 and the runner stops at the first one, so a batch holding 3
			// offsets delivers exactly 3.
			Arrays.fill(queueing, -1);
			this.queueingEnd = 0;
		}
		queueing[queueingEnd++] = cell.offset;
		if (queueingEnd == queueing.length) {
			flush();
		}
	}

	private class NotificationRunner implements Runnable {
		int[] offsets;
		Model counted;

		NotificationRunner(int[] offsets, Model counted) {
			this.offsets = offsets;
			this.counted = counted;
		}

		public void run() {
			try {
				notifyCells();
			} finally {
				// Released in finally so the model's pending count is balanced even when a
				// notification throws.
				if (counted != null) counted.notificationDelivered();
			}
		}

		private void notifyCells() {
			if (table.getModel() != null) {
				CurrentSession.performInsecurely(new VoidOperation() {
					public void execute() {
						table.beginBatchUpdate(true);
						// One cursor is reused and repointed for each offset instead of allocating
						// a Cell per entry.
						Cell cell = new Cell(table, 0);
						for (int ct = 0; ct < offsets.length; ct++) {
							if (offsets[ct] != -1) {
								cell.offset = offsets[ct];
								table.notifyCellChanged(cell.getLocation());
							} else {
								break;
							}
						}
						table.endBatchUpdate(true);
					}
				});
			}
		}
	}

}
