/*
 * Keeps the selected slice of each category in step across the showing views of one model document
 * that offer a category slicer. The shared state is one map from category to selected item, which
 * is also stored on the document as a property. When a wired slicer changes, its selections are
 * copied into the map and pushed onto every other showing slicer. Slicers that meet a category the
 * map lacks seed it with their own selection. Docking events queue a full resync on the Swing
 * event queue, and document view events attach or detach the slicer listener. Nothing is
 * synchronized unless the document's enable property is true.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.general.QViewSynchronizer;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

/**
 * Synchronize category slices values between model
 * views (tabs) in the same project
 */
public class ViewSynchronizer implements QViewSynchronizer {
	/**
	 * Wrapper for synchronization enabled state - for
	 * Undoable behavior
	 */
	private static final XAnonymousProperty<Boolean> sEnableSyncProperty = XAnonymousProperty.cFactory.get
		("sychronize-categories", Boolean.class);

	/**
	 * Model property holding synchronization state. 
	 */
	private static final XAnonymousProperty<Map<QCategory, QItem>> sSynchronizerStateProperty = XAnonymousProperty.cFactory.get
		("synchronize-state", CollectionUtilities.getClassForMap(QCategory.class, QItem.class));

	// Model frame this view synchronizer is associated with
	private ModelFrame modelFrame;

	/**
	 * Weak keys let entries drop out once a category is no longer strongly referenced elsewhere;
	 * wire replaces this map with a fresh instance.
	 */
	private WeakHashMap<QCategory, QItem> synchronizedState;

	/**
	 * A view added after wiring is aligned with the shared state at once, while one about to be
	 * removed only loses the slicer listener.
	 */
	private QModelDocument.Listener modelListener = new QModelDocument.ListenerAdapter() {
		public void documentViewDidAdd(QModelDocument source, QDocumentView view) {
			wire(view, true);
		}
		public void documentViewWillRemove(QModelDocument source, QDocumentView view) {
			unwire(view);
		}
	};

	/**
	 * Resynchronize slices when window containing category slice is
	 * hidden or restored
	 */
	private class ViewWindowListener extends DockingWindowAdapter {

		/**
		 * Set while a resync is queued, so a burst of docking events yields a single pass.
		 */
		private transient boolean firingVisibilityChanged = false;

		@Override
		public void windowDocked(DockingWindow window) {
			windowVisibilityChanged(window);
		}

		@Override
		public void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow) {
			windowVisibilityChanged(addedWindow);
		}

		@Override
		public void windowHidden(DockingWindow window) {
			windowVisibilityChanged(window);
		}

		@Override
		public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
			windowVisibilityChanged(removedWindow);
		}

		@Override
		public void windowRestored(DockingWindow window) {
			windowVisibilityChanged(window);
		}

		@Override
		public void windowShown(DockingWindow window) {
			windowVisibilityChanged(window);
		}

		@Override
		public void windowUndocked(DockingWindow window) {
			windowVisibilityChanged(window);
		}

		@Override
		public void windowClosed(DockingWindow window) {
			windowVisibilityChanged(window);
		}

		/**
		 * Only docking changes that involve a SytalinView, directly or in a child window, cause a
		 * resync.
		 */
		private void windowVisibilityChanged(DockingWindow window) {
			SytalinView view = findSytalinView(window);
			if (view != null) {
				viewVisibilityChanged();
			}
		}

		/**
		 * Resynchronized view when Uis have been restored or hidden
		 */
		private void viewVisibilityChanged() {
			// Deferring the resync lets the showing check in synchronizeWith see the layout after
			// the current event has been handled.
			if (!this.firingVisibilityChanged) {
				this.firingVisibilityChanged = true;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Cleared before syncing, so docking events raised during this pass can
						// queue another.
						ViewWindowListener.this.firingVisibilityChanged = false;
						// A null master copies no selections and just pushes the stored state onto
						// every showing slicer.
						synchronizeWith(null);
					}
				});
			}
		}

		/**
		 * Recursively search the given window and its children
		 * for a sytalin view
		 */
		private SytalinView findSytalinView(DockingWindow window) {
			if (window instanceof SytalinView) {
				return (SytalinView)window;
			}
			SytalinView view = null;
			// The search is depth first and stops at the first match.
			for (int i = 0; i < window.getChildWindowCount() && view == null; i += 1) {
				view = findSytalinView(window.getChildWindow(i));
			}
			return view;
		}
	}

	// Flag indicating that we are in the process of synchronizing
	private transient boolean synchronizing = false;

	/**
	 * Any node, slice or category change on a wired slicer makes that slicer the master, whose
	 * selections become the state.
	 */
	private QCategorySlicer.Listener listener = new QCategorySlicer.ListenerAdapter() {
		@Override
		public void categoryNodesDidChange(QCategorySlicer sender,
				QCategory category) {
			synchronizeWith(sender);
		}

		public void slicerSliceChanged(QCategorySlicer sender,	QCategory category, QItem slice) {
			synchronizeWith(sender);
		}
		

		public void didAddCategory(QHasCategories axis, QCategory category, int index) {
			synchronizeWith((QCategorySlicer)axis);
		}
	};

	public ViewSynchronizer(ModelFrame frame) {
		this.modelFrame = frame;
		// Docking changes can show or hide tabs, which changes which slicers the resync touches.
		this.modelFrame.editorRootWindow.addListener(new ViewWindowListener());
		this.wire(this.modelFrame.getModelDocument());
	}

	public Map<QCategory, QItem> getState() {
		return this.synchronizedState; 
	}

	/**
	 * Merges rather than replaces: categories absent from the given map keep their stored items
	 * before the resync.
	 */
	public void setState(Map<QCategory, QItem> map) {
		if (map != null) {
			this.synchronizedState.putAll(map);
		}
		this.synchronizeWith(null);
	}

	/**
	 * The document's stored map is copied into a fresh one, and that new instance is set back on
	 * the document, so getState and the document property share one object. Existing views are
	 * wired without syncing because the final synchronizeWith(null) covers them all in one pass.
	 */
	public void wire(QModelDocument document) {
		Map<QCategory, QItem> map = document.get(sSynchronizerStateProperty);
		this.synchronizedState = new WeakHashMap<QCategory, QItem>();
		if (map != null) {
			this.synchronizedState.putAll(map);
		}
		document.set(sSynchronizerStateProperty, this.synchronizedState);

		for (QDocumentView view : document.getViews()) {
			this.wire(view, false);
		}

		document.addListener(this.modelListener);
		synchronizeWith(null);
	}

	/**
	 * The synchronizing flag keeps slice changes made by synchronizeSlicer from re-entering
	 * synchronizeWith through the listener just added.
	 */
	protected void wire(QDocumentView view, boolean synchronize) {
		QHasCategorySlicer hasSlicer = view.getInterface(QHasCategorySlicer.class);
		if (hasSlicer != null) {
			hasSlicer.getCategorySlicer().addListener(this.listener);
			if (!view.isHidden() && synchronize) {
				this.synchronizing = true;
				try {
					this.synchronizeSlicer(hasSlicer.getCategorySlicer());
				}
				finally {
					this.synchronizing = false;
				}
			}
		}
	}

	public void unwire(QModelDocument document) {
		document.removeListener(this.modelListener);
		for (QDocumentView view : document.getViews()) {
			// Unwire from all listeners
			this.unwire(view);
		}
	}

	protected void unwire(QDocumentView view) {
		QHasCategorySlicer hasSlicer = view.getInterface(QHasCategorySlicer.class);
		if (hasSlicer != null) {
			hasSlicer.getCategorySlicer().removeListener(this.listener);
		}		
	}

	/**
	 * Boolean.TRUE.equals treats an unset property, and a missing document, as disabled.
	 */
	public boolean isEnabled() {
		if (this.modelFrame.getModelDocument() != null) {
			if (Boolean.TRUE.equals(this.modelFrame.getModelDocument().get(sEnableSyncProperty))) {
				return true;
			}
		}
		return false;
	}

	public void setEnabled(boolean newEnabled) {
		if (isEnabled() != newEnabled) {
			// The old value is read before the change is built; set is the callback that writes
			// the enable property on the document.
			new ValueChange<Boolean>(isEnabled(), newEnabled) {
				@Override
				protected void set(Boolean value) {
					ViewSynchronizer.this.modelFrame.getModelDocument().set(sEnableSyncProperty, value);
				}
			}.post();

			// Only enabling resyncs; disabling leaves slicers where they are.
			if (newEnabled) {
				this.synchronizeWith(null);
			}
		}
	}

	/**
	 * Returns at once when disabled or already inside a sync, so listener callbacks fired by
	 * setSelectedItem during the loop are dropped. Views with no UI tab or a tab not on screen are
	 * skipped and catch up on a later docking-triggered resync.
	 */
	protected void synchronizeWith(QCategorySlicer master) {
		if (!this.isEnabled()) {
			return;
		}

		if (!this.synchronizing) {
			this.synchronizing = true;
			try {
				if (master != null) {
					// Save selected slices of master used to
					// synchronize UIs. 
					for (QCategory category : master.getCategories()) {
						this.synchronizedState.put(category, master.getSelectedItem(category));
					}
				}

				for (QDocumentView view : this.modelFrame.getModelDocument().getViews()) {
					QTabView tab = this.modelFrame.findUIForView(view, false);
					if (tab != null && tab.getComponent_2().isShowing()) {
						QHasCategorySlicer hasSlicer = view.getInterface(QHasCategorySlicer.class);
						if (hasSlicer != null) {
							QCategorySlicer slicer = hasSlicer.getCategorySlicer();
							// The master is skipped because its selections are the state just
							// recorded.
							if (slicer != master) {
								this.synchronizeSlicer(slicer);
							}
						}
					}
				}
			}
			finally {
				this.synchronizing = false;
			}
		}
	}

	/**
	 * Items are compared by identity. For example, if the state holds item A for a category and
	 * the slicer shows item B, the slicer is moved to A with setSelectedItem. If the state has no
	 * entry, or holds an item of another category, the slicer's current item becomes the entry and
	 * the slicer is left unchanged.
	 */
	private void synchronizeSlicer(QCategorySlicer slicer) {
		for (QCategory category : slicer.getCategories()) {
			QItem slice = this.synchronizedState.get(category);
			if (slice == null || slice.getCategory() != category) {
				// add current slices as the base
				// for future synchronization
				this.synchronizedState.put(category, slicer.getSelectedItem(category));
				continue;
			}

			if (slice != slicer.getSelectedItem(category)) {
				slicer.setSelectedItem(slice, true);
			}
		}
	}
}
