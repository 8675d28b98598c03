/*
 * Hosts a content component under a transparent glass pane and freezes its painting while a
 * progress panel reports a worker-thread operation. When the operation begins, the current look is
 * snapshotted into a buffer. Until it ends, paint draws only that snapshot and records the union
 * of the requested clip areas, and validation is skipped. At the end the container revalidates if
 * needed and repaints the recorded area. Mouse events land on the glass pane and are re-dispatched
 * to the deepest content component with the frame's session pushed as thread-current. Document
 * listeners swap the contents for a message label when the source view is removed and restore them
 * when it is added again.
 */
package com.sytalin.ui.iapi.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.progress.ProgressNotify;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.role.ISessionProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A layered pane for containing a component. Turns off painting of the specified component during progress bar operations.
 * 
 */
public class ViewerContainer
extends JLayeredPane
implements ISessionProvider {
	private static final long serialVersionUID = -4065625213141078624L;

	/**
	 * True between beginSuppressUpdates and endSuppressUpdates; paint and validate check it.
	 */
	private boolean suppressUpdates = false;
	/**
	 * Union of clip bounds that paint was asked to draw while suppressed; null means none were
	 * recorded, and endSuppressUpdates resets it to null.
	 */
	private Rectangle clipRect = null;
	/**
	 * Snapshot drawn while suppressed; if the container had zero size or was not showing when
	 * suppression began, no snapshot is taken and paint falls back to filling with the background.
	 */
	private BufferedImage buffer = null;
	private QDocumentView source;
	private Component contents;
	private GlassPane glassPane;
	/**
	 * Held in a field so the listener stays reachable for the container's lifetime, since only a
	 * weak-reference wrapper is registered with the owner.
	 */
	private ProgressNotify progressListener = new ProgressNotify() {
		@Override
		public void beginWorkerThreadOperation() {
			beginSuppressUpdates();
		}
		@Override
		public void endWorkerThreadOperation() {
			endSuppressUpdates();
		}
	};
	
	
	/**
	 * Reacts only when the added or removed view is the same instance as source.
	 */
	private QModelDocument.Listener documentListener = new QModelDocument.ListenerAdapter() {
		@Override
		public void documentViewDidAdd(final QModelDocument document, final QDocumentView view) {
			if (view == source) {
				// Posted as a non-significant Change so undoing the view's addition hides the
				// contents again and redoing shows them.
				new Change() {
					public void redo() {
						updateContentsInSwingThread(true);
					}
					public void undo() {
						updateContentsInSwingThread(false);
					}
					public boolean isSignificant() {
						return false;
					}
				}.post();
			}
		}
	
		@Override
		public void documentViewWillRemove(final QModelDocument document, final QDocumentView view) {
			if (view == source) {
				// Mirror of the add case: removal shows the missing-view label, and undoing it
				// restores the contents.
				new Change() {
					public void redo() {
						updateContentsInSwingThread(false);
					}
					public void undo() {
						updateContentsInSwingThread(true);
					}
					public boolean isSignificant() {
						return false;
					}
				}.post();
			}
		}
	};
	/**
	 * Lazily resolved by getModelFrame and cleared in removeNotify.
	 */
	private QModelDocumentFrame frame;
	

	public ViewerContainer(Component contents, ProgressPanel owner, QDocumentView source) {
		setLayout(null);
		setOpaque(true);
		this.source = source;
		this.contents = contents;
		this.glassPane = new GlassPane();

		// Contents sit on the default layer and the glass pane on the modal layer above it, so the
		// glass pane receives mouse events first.
		add(contents, JLayeredPane.DEFAULT_LAYER);
		add(glassPane, JLayeredPane.MODAL_LAYER);

		owner.addListener(WeakReferenceListener.create(progressListener));
		source.getModelDocument().addListener(WeakReferenceListener.create(documentListener));
	}

	@Override
	public void doLayout() {
		Insets insets = getInsets();
		// All children get identical bounds, so glass pane coordinates can be used directly as
		// contents coordinates when redispatching.
		Rectangle r = new Rectangle(insets.left, insets.top, 
			getWidth() - (insets.left + insets.right), 
			getHeight() - (insets.top + insets.bottom));

		// Example: with insets of 2 on every side and a 100x50 container, each child gets bounds
		// (2, 2, 96, 46).
		for (Component c : getComponents())
			c.setBounds(r);
	}

	/**
	 * Transparent layer over the contents that catches every mouse, motion and wheel event and
	 * forwards it.
	 */
	private class GlassPane extends JComponent {
		private GlassPane() {
			MouseAdapter adapter = new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					redispatchMouseEvent(e);
				}
				public void mouseDragged(MouseEvent e) {
					redispatchMouseEvent(e);
				}
				public void mouseEntered(MouseEvent e) {
					redispatchMouseEvent(e);
				}
				public void mouseExited(MouseEvent e) {   
					redispatchMouseEvent(e);
				}
				public void mouseMoved(MouseEvent e) {
					redispatchMouseEvent(e);
				}
				public void mousePressed(MouseEvent e) {
					redispatchMouseEvent(e);
				}
				public void mouseReleased(MouseEvent e) {
					redispatchMouseEvent(e);
				}
				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					redispatchMouseEvent(e);
				}
				};
				// Once it has mouse listeners, the glass pane becomes the target for events over
				// its area, so the contents underneath receive them only through
				// redispatchMouseEvent.
				addMouseListener(adapter);
				addMouseMotionListener(adapter);
				addMouseWheelListener(adapter);
		}

		protected void redispatchMouseEvent(MouseEvent e) {
			// Returns null when the point lies outside the contents, and then the event is
			// dropped.
			Component c = SwingUtilities.getDeepestComponentAt(contents, e.getX(), e.getY());
			if (c != null){
				XSession session = getSession();
				// The frame's session is pushed for the dispatch and popped in finally, so an
				// exception in a handler does not leave it on the thread.
				CurrentSession.pushThreadCurrentSession(session);
				try {
					MouseEvent e1 = SwingUtilities.convertMouseEvent(this, e, c);
					c.dispatchEvent(e1);
					// Carries consumption back to the original event so the glass pane's caller
					// sees it handled.
					if (e1.isConsumed())
						e.consume();
				}
				finally {
					CurrentSession.popThreadCurrentSession(session);
				}
			}
		}
	};

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		blamComponentToNonOpaque(comp);
	}

	private void blamComponentToNonOpaque(Component comp) {
		if (comp instanceof JComponent) {
			JComponent component = (JComponent)comp;
			component.setOpaque(false);
		}
		
		// Recurses through the whole subtree present at add time; components added later to a
		// descendant are not changed.
		if (comp instanceof Container) {
			Container container = (Container)comp;
			for (int ct = 0; ct < container.getComponentCount(); ++ct) {
				Component child = container.getComponent(ct);
				blamComponentToNonOpaque(child);
			}
		}
	}


	public void paint(Graphics g) {
		if (suppressUpdates) {
			if (buffer != null)
				g.drawImage(buffer, 0, 0, getBackground(), null);
			else {
				// fill with the background color
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}

			// Example: clips (0,0,10,10) then (20,0,10,10) accumulate to (0,0,30,10), which is
			// repainted at the end.
			if (clipRect == null) {
				clipRect = g.getClipBounds();
			} else {
				clipRect = clipRect.union(g.getClipBounds());
			}
		} else {
			super.paint(g);
		}
	}

	private void updateBuffer() {
		if (getWidth() > 0 && getHeight() > 0 && isShowing()) {
			buffer = UIUtilities.createScreenCompatibleBufferedImage(getWidth(), getHeight(), false);
			Graphics graphics = buffer.getGraphics();
			// Calls the superclass paint directly, so rendering into the image does not go through
			// the suppression check in paint.
			super.paint(graphics);
			graphics.dispose();
		}
	}

	public void validate() {
		// While suppressed, layout stays invalid and is done in endSuppressUpdates.
		if (!suppressUpdates) {
			super.validate();
		}
	}

	public boolean isValidateRoot() {
		// Makes revalidate calls from descendants stop here, so only this container is laid out
		// again.
		return true;
	}


	public void beginSuppressUpdates() {
		// The snapshot must be taken before the flag is set, while the real contents are still
		// current.
		updateBuffer();
		suppressUpdates = true;
	}

	public void endSuppressUpdates() {
		// Cleared first so the validate and repaint below run normally.
		suppressUpdates = false;

		if (!isValid()) {
			validate();
		}

		if (clipRect != null)
			repaint(clipRect);

		clipRect = null;
	}

	/**
	 * Document notifications can arrive off the event thread, so the swap is passed to the event
	 * dispatch thread.
	 */
	protected void updateContentsInSwingThread(final boolean valid) {
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				updateContents(valid);
			}
		});
	}


	/**
	 * When valid is true, restores the contents and glass pane; when false, replaces everything
	 * with a centered bold 12-point label in the default font family, with no glass pane.
	 */
	protected void updateContents(boolean valid) {
		if (valid) {
			// Removing all children first keeps the contents and glass pane from being added
			// twice.
			removeAll();
			add(contents, BorderLayout.CENTER);
			add(glassPane, JLayeredPane.MODAL_LAYER);

			revalidate();
			repaint();
		} else {
			JLabel label = new JLabel(Messages.getString("ViewerContainer_MissingViewMessage"));
			label.setFont(new Font(FontPreferences.getDefaultFont().getFamily(), Font.BOLD, 12));
			label.setHorizontalAlignment(SwingConstants.CENTER);

			removeAll();
			add(label, BorderLayout.CENTER);

			revalidate();
			repaint();
		}
	}

    @Override
    public void addNotify() {
    	super.addNotify();
    }

    @Override
    public void removeNotify() {
    	super.removeNotify();
    	// Drops the cached frame so the next getSession resolves it again after the container is
    	// re-added.
    	frame = null;
    }

    /**
     * Stays null and is retried on each call while no frame is found for the document.
     */
    private QModelDocumentFrame getModelFrame() {
    	if (frame == null && source != null && source.getModelDocument() != null)
    		frame = QApplicationUI.cInstance.getUIForDocument(source.getModelDocument(), false);

    	return frame;
    }

	/**
	 * Falls back to the default session when there is no frame.
	 */
	public XSession getSession() {
		QModelDocumentFrame frame = getModelFrame();
    	if (frame != null)
    		return frame.getSession();
		else
			return CurrentSession.cDefaultSession;
	}
}
