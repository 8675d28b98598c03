/*
 * A tool pane that shows which model grants one selected role holds, as a tree of tri-state lock
 * entries, with a checkbox below it for the input-cells grant on the frame's selected node range.
 * setup ties the pane to a model frame: it builds the entry tree's root, a toolbar with
 * expand/collapse buttons and a role selector, and an updatable that picks the role again and
 * retargets the checkbox. Role listeners pass each grant change to the root entry. Document
 * listeners refresh the pane when roles are added or removed. Call setup first, because update,
 * allow, disallow and later role changes all use root and frame.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.role.RoleUtilities;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.tristate.AbstractTriStateTreeNode;
import com.dornelix.general.ui.iapi.tristate.TriState;
import com.dornelix.general.ui.iapi.tristate.TriStateCheckBox;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class LockingWidget extends AbstractToolPane {
	/**
	 * Added to the current role by setRole. Each callback first hands the grant to root so the
	 * tree's states follow the role. It refreshes the whole pane, including the checkbox, only
	 * when the grant relates to the model's input-cells grant.
	 */
	private final IListener listener = new XRole.Listener() {
		@Override
		@SuppressWarnings("unchecked")
		public void grantGranted(XRole sender, XGrant<?, ?> grant) {
			// The unchecked cast treats every grant of the role as a grant on the model.
			root.grantGranted((XGrant<QModel, ?>) grant);
			if (appliesToSpecialCase(grant)) {
				update();
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void grantRevoked(XRole sender, XGrant<?, ?> grant) {
			root.grantRevoked((XGrant<QModel, ?>) grant);
			if (appliesToSpecialCase(grant)) {
				update();
			}
		}

		// Checks implication in both directions, so a grant that the model-wide input-cells grant
		// covers counts, and so does a grant that covers it.
		private boolean appliesToSpecialCase(XGrant<?, ?> grant) {
			XGrant<QInternalModel, ?> cellsGrant = SytalinEngineGrants.cInputCells
				.create(frame.getModel());
			if (cellsGrant.implies(grant) || grant.implies(cellsGrant))
				return true;
			return false;
		}
	};
	/**
	 * Refreshes on role additions and removals so the selector's options and the chosen role
	 * follow the document's role list.
	 */
	private final IListener docListener = new QModelDocument.ListenerAdapter() {
		@Override
		public void roleAdded(QModelDocument source, XRole role) {
			update();
		}

		@Override
		public void roleRemoved(QModelDocument source, XRole role) {
			update();
		}
	};

	/**
	 * Adjusts how the lock trees show their entries; registered by another part, null for none.
	 */
	private static TriStateTree.TriStateTreeRendererDelegate renderDelegate;

	private ModelFrame frame;
	private TriStateTree lockTree;
	/**
	 * The role whose grants the tree and checkbox show and change. It is null until setup calls
	 * setRole.
	 */
	private XRole role;
	private ComboBox<XRole> combobox;
	private InputCellsCheckBox cellsBox;
	/**
	 * Root of the entry tree, made by LockEntryRegistry for the frame's model in setup.
	 */
	private LockEntry<?> root;

	/**
	 * Shows whether the current role holds the input-cells grant on target, and grants or revokes
	 * that grant when the user toggles the box.
	 */
	private class InputCellsCheckBox extends TriStateCheckBox {
		private QNodeRange target;
		private String prefix;

		public InputCellsCheckBox(String prefix) {
			setCheckBoxBorder(null);
			this.prefix = prefix;
		}

		@SuppressWarnings("hiding")
		@Override
		public void setState(final TriState state) {
			// The box shows the new state at once. The role changes only if it may toggle this
			// grant, through a named operation on the model frame. MIXED leaves the role
			// unchanged.
			final XGrant<QModel, QNodeRange> grant = getGrant();
			super.setState(state);
			if (role != null && role.canToggleGrant(grant)) {
				getModelFrame().perform(Messages.getString("LockEntry_OperationName"),
					new VoidOperation() {
						@Override
						public void execute() {
							switch (state) {
								case SELECTED:
									role.grant(grant);
									break;
								case UNSELECTED:
									// Goes through revoke, which also splits range grants that
									// only partly overlap the target.
									revoke(grant);
									break;
								default:
									break;
							}
						}
					});
			}
		}

		/**
		 * A null target hides the box. The state, text and enabled flag are refreshed only when a
		 * role is set.
		 */
		public void setTarget(QNodeRange newTarget) {
			target = newTarget;
			if (target != null && role != null) {
				XGrant<QModel, QNodeRange> grant = getGrant();
				// Calls super.setState so the box only shows the state; this class's setState
				// would also grant or revoke.
				super.setState(currentlySet(grant));
				setText(prefix + target.toString(true));
				// The box can be toggled only in the professional or plus edition, and only when
				// the role may toggle the grant.
				setEnabled(Application.instance().isProfessionalOrPlusEdition()
					&& role.canToggleGrant(grant));
			}
			setVisible(target != null);
		}

		private XGrant<QModel, QNodeRange> getGrant() {
			return SytalinEngineGrants.cInputCells.create(target);
		}
	}

	public LockingWidget() {
		// A single full-width column; wrap 1 puts each added component on its own row.
		setLayout(new MigLayout("insets 0, gap 2, wrap 1", "[100%!]"));
	}

	/**
	 * Holding this grant decides whether the role selector and its label are visible.
	 */
	private XGrant<QInternalModel, XGrant.NullTarget> getRoleModificationGrant() {
		return XRole.cFactory.createRoleModificationGrant(frame.getModel());
	}

	@Override
	public void setup(QModelDocumentFrame frame) {
		// The cast expects the frame to be a ModelFrame.
		this.frame = (ModelFrame) frame;
		// Runs before root exists. This works because role is still null here, and setRole touches
		// root only when it replaces a role that is not null.
		setRole(frame.getModelDocument().getModelerRole());
		root = LockEntryRegistry.createNewTreeRoot(frame.getModel());
		root.setup(this);

		ToolBar toolbar = new ToolBar("locking-widget");
		toolbar.setLayout(new MigLayout("gap 1, insets 0"));

		combobox = new ComboBox<XRole>(new AbstractInspectorAction<XRole>() {
			{
				// The instance initializer loads the document's roles when the selector is built;
				// the updatable reloads them later.
				setCurrentOptions(getModelFrame().getModelDocument().getRoles());
			}

			@Override
			protected void performAction(ActionEvent e) {
				setRole(getCurrentValue());
			}

			@Override
			public boolean isVisible() {
				if (super.isVisible())
					return CurrentSession.hasGrant(getRoleModificationGrant());
				else
					return false;
			}
		});

		cellsBox = new InputCellsCheckBox(Messages.getString("LockingWidget_CheckBoxLabel"));
		TriStateTree tree = new TriStateTree((AbstractTriStateTreeNode) root);
		lockTree = tree;
		// The delegate is read only here, so a delegate registered later affects only trees that
		// are set up afterwards.
		if (renderDelegate != null)
			tree.addRendererDelegate(renderDelegate);
		JButton expandAll = new JButton("+");
		// Asks look-and-feels that honor this client property to draw a small button.
		expandAll.putClientProperty("JComponent.sizeVariant", "small");
		expandAll.setFont(expandAll.getFont().deriveFont(Font.BOLD));
		expandAll.setToolTipText(Messages.getString("LockingWidget_ExpandAllTooltip"));
		// The buttons are not focusable, so clicking them leaves focus where it was.
		expandAll.setFocusable(false);
		JButton collapseAll = new JButton("-");
		collapseAll.putClientProperty("JComponent.sizeVariant", "small");
		collapseAll.setFont(collapseAll.getFont().deriveFont(Font.BOLD));
		collapseAll.setToolTipText(Messages.getString("LockingWidget_CollapseAllTooltip"));
		collapseAll.setFocusable(false);
		// The shared sizegroup gives both buttons the same size.
		toolbar.add(expandAll, "sizegroup expandCollapseButtons");
		toolbar.add(collapseAll, "sizegroup expandCollapseButtons");
		toolbar.add(new JLabel(Messages.getString("LockingWidget_Label")) {
			@Override
			public boolean isVisible() {
				if (super.isVisible())
					return CurrentSession.hasGrant(getRoleModificationGrant());
				else
					return false;
			}
		}, "alignx right, push, gapx 4 4");
		toolbar.add(combobox);
		combobox.setSelectedItem(role);
		add(toolbar, "growx");
		add(new JScrollPane(tree), "push, grow");
		// Fixes the checkbox row at the box's preferred height as it is now. For example, a height
		// of 20 gives "gaptop 2, height 20!".
		add(cellsBox, Printf.format("gaptop 2, height {0}!", cellsBox.getPreferredSize().height));

		expandAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getRowCount is read on every pass, and expanding a row adds the rows of its
				// children. So the loop also reaches rows it has just revealed and expands the
				// whole tree.
				for (int i = 0; i < tree.getRowCount(); i++) {
					tree.expandRow(i);
				}
			}
		});
		collapseAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Collapses from the last row upward, so collapsing a row does not shift the index
				// of any row still to be visited.
				for (int i = tree.getRowCount() - 1; i >= 0; i--) {
					tree.collapseRow(i);
				}
			}
		});

		addUpdatable(new IUpdatable() {
			public void update() {
				boolean roleEditVisible = CurrentSession
					.hasGrant(getRoleModificationGrant());
				// Falls back to the current thread session's role when there is no role, the
				// session may not modify roles, or the role has left the document.
				if ((role == null) || !roleEditVisible
					|| !getModelFrame().getModelDocument().getRoles().contains(role)) {
					setRole(CurrentSession.getThreadCurrentSession().getRole());
				}
				new NotifyChange() {
					public void change() {
						combobox.setSelectedItem(role);
						QProjectionNodeRange selection = getModelFrame()
							.getInterface(QProjectionNodeRange.class);
						// With no selection the range is null, and the checkbox hides.
						QNodeRange range = (selection == null ? null : selection.getNodeRange());
						cellsBox.setTarget(range);
					}
				}.post();
				new InsignificantAfterChange() {
					public void after() {
						combobox.getInspectorAction().setCurrentOptions(
							getModelFrame().getModelDocument().getRoles());
					}
				}.post();
			}
		});
		// Each context change of the frame, such as a new selection, reruns update.
		frame.addListener(new IActionContext.Listener() {
			@Override
			public void contextChanged(IActionContext context) {
				update();
			}
		});
		frame.getModelDocument().addListener(docListener);
		// The first update sets the selector and checkbox; root is activated only after all
		// listeners are in place.
		update();
		root.activate();
	}

	@Override
	public boolean canShow(QModelDocumentFrame frame) {
		if (super.canShow(frame)) {
			// Only enable locking for professional users
			if (((Application) frame.getApplication()).isProfessionalOrPlusEdition())
				return true;
		}
		return false;
	}

	/**
	 * Lets delegate adjust how the entries of lock trees set up from now on are shown (null: as
	 * they are).
	 */
	public static void registerRenderDelegate(TriStateTree.TriStateTreeRendererDelegate delegate) {
		renderDelegate = delegate;
	}

	/**
	 * The tree of lock entries, null until setup.
	 */
	public TriStateTree getLockTree() {
		return lockTree;
	}

	public XRole getRole() {
		return role;
	}

	public void setRole(XRole newRole) {
		// properly update listeners if role changed.
		if (role != newRole) {
			if (role != null) {
				role.removeListener(listener);
				role = newRole;
				root.flushAllStateCaches();
				update();
			} else
				role = newRole;
			role.addListener(listener);
		}
	}

	@Override
	public JComponent getContentPane() {
		return this;
	}

	public QModelDocumentFrame getModelFrame() {
		return frame;
	}

	public XRole getCurrentRole() {
		return role;
	}

	/**
	 * Example: the target range is R. A same-id grant on part P of R leaves R minus P uncovered
	 * and sets MIXED. A second grant on exactly R minus P empties the list, giving SELECTED. Any
	 * grant that implies the whole grant returns SELECTED at once. Same-id grants that don't
	 * overlap R keep UNSELECTED. Only coordinate ranges are compared.
	 */
	private TriState currentlySet(XGrant<QModel, QNodeRange> grant) {
		// Determines whether the role grants the whole range, only a part of it, or none of it
		TriState state = TriState.UNSELECTED;
		List<XRange> uncoveredRanges = CollectionUtilities
			.singletonList(grant.getTarget().getCoordinateRange());
		for (XGrant<?, ?> xgrant : role.getGrants()) {
			if (xgrant.implies(grant))
				return TriState.SELECTED;
			else if (xgrant.getId().equals(grant.getId())) {
				if (xgrant.getTarget() instanceof QNodeRange) {
					XRange range = ((QNodeRange) xgrant.getTarget()).getCoordinateRange();
					// Pieces left after a subtraction are collected apart and added after the
					// loop, so the list is not grown while it is being iterated.
					List<XRange> newRanges = CollectionUtilities.createArrayList();
					Iterator<XRange> it = uncoveredRanges.iterator();
					while (it.hasNext()) {
						XRange uncovered = it.next();
						if (uncovered.overlaps(range)) {
							it.remove();
							newRanges.addAll(uncovered.subtract(range));
							state = TriState.MIXED;
						}
					}
					uncoveredRanges.addAll(newRanges);
				}
			}
		}
		return (uncoveredRanges.isEmpty() ? TriState.SELECTED : state);
	}

	private void revoke(XGrant<QModel, QNodeRange> grant) {
		XRange range = grant.getTarget().getCoordinateRange();
		QMatrix matrix = grant.getTarget().getMatrix();
		// Iterates a copy because role.revoke and role.grant change the role's grants during the
		// loop.
		for (XGrant<?, ?> xgrant : CollectionUtilities.createArrayList(role.getGrants())) {
			if (xgrant.getId().equals(grant.getId())) {
				if (xgrant.getTarget() instanceof QNodeRange) {
					XRange grantRange = ((QNodeRange) xgrant.getTarget()).getCoordinateRange();
					// Example: the role holds range G and P, a part of G, is revoked. G is
					// revoked, and each piece of G minus P is granted again as a grant derived on
					// the target's matrix. Grants that don't overlap are kept.
					if (grantRange.overlaps(range)) {
						// Revoke the whole overlapping grant and grant again the parts
						// that lie outside the revoked range.
						role.revoke(xgrant);
						List<XRange> rangeList = grantRange.subtract(range);
						for (XRange newRange : rangeList) {
							role.grant(grant.deriveGrant(matrix.getNodeRange(newRange)));
						}
					}
				}
			}
		}
	}

	/**
	 * Paints within the session context of the model frame.
	 */
	@Override
	public void paint(final Graphics g) {
		RoleUtilities.runInSessionContext(getModelFrame(), new Runnable() {
			public void run() {
				LockingWidget.super.paint(g);
			}
		});
	}

	public XSession getActualSession() {
		return frame.getSession();
	}

	/**
	 * Both allow and disallow only delegate to the root entry.
	 */
	public void allow(XGrant<QModel, ?> grant) {
		root.allow(grant);
	}

	public void disallow(XGrant<QModel, ?> grant) {
		root.disallow(grant);
	}
}
