package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.SortContext;
import com.sytalin.core.internal.view.spreadsheet.ProjectionColumnAxis;
import com.sytalin.core.internal.view.spreadsheet.ProjectionRowAxis;
import com.sytalin.engine.api.QItem;
import com.sytalin.render.iapi.spreadsheet.SortFilterUtilities;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Images;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.actions.SimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dnd2.IDragSource;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.html.HTMLEditorKit;

import net.miginfocom.swing.MigLayout;

/**
 * A widget used to provide control over multiple column sorts. This pane displays as a popup menu
 * and provides a drag-and-drop means of changing sort priority.
 * 
 * @see SortPanel
 */
public class MultipleColumnSortPane extends UpdatablePanel {

	/**
	 * Maximum number of sorts allowed
	 */
	public static final int MAX_SORTS = 5;

	/**
	 * Shows a popup {@link MultipleColumnSortPane} under the specified {@link Component}.
	 * 
	 * @param parent {@link Component} to show popup under.
	 * @param loc {@link Point} coordinates, relative to {@code parent} to display window.
	 * @param proj {@link QFullProjection} to sort.
	 * @param frame {@link QModelDocumentFrame} to receive sort changes.
	 */
	public static void showPopup (Component parent, Point loc, QFullProjection proj, QModelDocumentFrame frame) {
		MultipleColumnSortPane pane = new MultipleColumnSortPane(proj, frame);
		// This converts the caller's Point in place, so loc is in screen coordinates after this
		// call.
		SwingUtilities.convertPointToScreen(loc, parent);
		SubxPopupWidgetFactory.getSharedInstance().showFocusablePopup(parent, pane, loc, null, pane::keyPressed);
	}

	private final static int CORNER_RADIUS = 10;
	/**
	 * These are read once when the class loads, so a later look-and-feel change does not affect
	 * them.
	 */
	private final static Color STANDARD_BACKGROUND = UIManager.getColor("Panel.background");
	private final static Color HIGHLIGHT_BACKGROUND = UIManager.getColor("panelHighlight");
	private final static Color BORDER_COLOR = UIManager.getColor("borderLightGrey");
	private final static Color EMPTY_TEXT_COLOR = new Color(180, 180, 180);
	/**
	 * This flavor only identifies a sort panel drag inside this JVM; no data travels with it.
	 */
	private final static DataFlavor SORT_PANEL_FLAVOR =
			new DataFlavor(Object.class, "application/x-java-jvm-local-objectref");

	private QInternalFullProjection projection;
	private QModelDocumentFrame frame;
	private SortManagerPanel sortManagerPane;
	private List<QItemContext> columnOptions;
	private List<SortContext> sortedContexts;
	private ProjectionColumnAxis colAxis;
	private boolean displayRemapWarning;

	/**
	 * Tracks whether the initial update() invocation in the constructor has been completed.
	 * Used so that we can still handle updating comboboxes, etc. but don't clear the flag
	 * that a column has been remapped if the initial loading of the sorts triggered it.
	 */
	private boolean afterInitialUpdate = false;

	// The following fields are transient and used during drag/drop processing as a means to
	// pass data between the various drag/drop callbacks.
	private transient boolean isDragging;
	private transient int initialDragIndex;
	private transient int dragIndex;

	private static final int SORT_PANEL_HEIGHT = 40;
	private static final int SORT_PANEL_VERTICAL_GAP = 8;

	/**
	 * Creates the pane.
	 * 
	 * @param proj {@link QFullProjection} to sort. The {@link MultipleColumnSortPane} is created
	 * as part of a pop-up window, so data hooks are unavailable and the initial sorting must be
	 * loaded explicitly into the pane.
	 * @param frame {@link QModelDocumentFrame} used to perform the sort change as an undoable operation.
	 */
	public MultipleColumnSortPane (QFullProjection proj, QModelDocumentFrame frame) {
		projection = (QInternalFullProjection) proj;
		this.frame = frame;
		columnOptions = new ArrayList<>();
		sortedContexts = new ArrayList<>();
		colAxis = (ProjectionColumnAxis) proj.getColumnAxis();
		setLayout(new MigLayout("insets 10, gapy 10, width 400!, wrap", "", "5[]15[]25[]"));
		setBackground(STANDARD_BACKGROUND);

		// There is one option for each leaf column, in column offset order.
		for (int c = 0; c < colAxis.getLeafItemCount(); c++) {
			columnOptions.add(QItemContext.Util.getNodeContext(colAxis.getItemsAtOffset(c)));
		}

		add(new JLabel(Images.SORT_PANEL_DECORATOR));
		add(sortManagerPane = new SortManagerPanel());

		JTextPane userWarning = new JTextPane () {
			@Override
			public void updateUI () {
				super.updateUI();
				// Setting this in updateUI applies it at construction and after every
				// look-and-feel update; it makes the HTML text use the pane's font and its error
				// foreground color.
				putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
			}
		};
		userWarning.setEditorKit(new HTMLEditorKit());
		userWarning.setText(Messages.getString("MultipleColumnSortPane_UserWarningMessage"));
		userWarning.setForeground(UIManager.getColor("Label.errorForeground"));
		userWarning.setEditable(false);

		String moreInfo = "<html><body><p style='width: 350px;'>"
				+ Messages.getString("MultipleColumnSortPane_MoreInfoDialogMessage") + "</p></body></html>";
		String moreInfoTitle = Messages.getString("MultipleColumnSortPane_MoreInfoDialogTitle");
		userWarning.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// The popup's hiding is blocked while the modal dialog is open and unblocked once
				// it returns.
				SubxPopupWidgetFactory.getSharedInstance().blockHide();
				SOptionPane.showMessageDialog(MultipleColumnSortPane.this, moreInfo, moreInfoTitle,
						JOptionPane.INFORMATION_MESSAGE);
				SubxPopupWidgetFactory.getSharedInstance().unblockHide();
			}
		});
		// The warning's visibility follows displayRemapWarning on every update.
		addUpdatable(() -> userWarning.setVisible(displayRemapWarning));
		add(userWarning);

		UpdatablePanel buttonPanel = new UpdatablePanel();
		buttonPanel.setLayout(new MigLayout("insets 0", "[]push[][]", ""));
		buttonPanel.setBackground(STANDARD_BACKGROUND);
		buttonPanel.add(new JButton(new SimpleAction(Messages.getString("MultipleColumnSortPane_AddSortButton"),
				this::addSort, (SimpleAction.Enabler) this::canAddSort)));
		buttonPanel.add(new JButton(new SimpleAction(Messages.getString("MultipleColumnSortPane_OKButton"), this::apply)));
		buttonPanel.add(new JButton(new SimpleAction(Messages.getString("MultipleColumnSortPane_CancelButton"), () -> dismiss(true))));
		add(buttonPanel, "growx");

		// Sorts must be loaded before the first update, because the updaters read sortedContexts
		// by panel index. The flag is set only afterwards, so selection events fired by that
		// update leave the remap warning showing.
		loadSorts();
		update();
		afterInitialUpdate = true;
	}

	/**
	 * Interesting to note about this class: SortManagerPanel is completely unaware of
	 * any sorting that is set, removed, etc. It simply understands that a certain number
	 * of Components exist within itself and handles moving them around when the user
	 * engages in D&D actions. It's up to MultipleColumnSortPane to decide what components
	 * to populate this SortManagerPanel with and how the move operations actually affect
	 * the order of the sort list. In essence, SortManagerPanel just handles shifting
	 * the sort panel components back and forth as the mouse drags them and MultipleColumnSortPane
	 * takes care of everything else.
	 */
	private class SortManagerPanel extends UpdatablePanel implements IDropTarget {
		public SortManagerPanel () {
			setLayout(new MigLayout("insets 0, wrap, gapy " + SORT_PANEL_VERTICAL_GAP));
			SubxDragSupport.setupDropTarget(this, this);
			setBackground(STANDARD_BACKGROUND);
			// Repainting on every update makes the no-sort text appear or disappear as the list
			// empties or fills.
			addUpdatable(this::repaint);	// Initial 'no-sort' display
		}

		@Override
		public DropAction dragEnter (Transferable data, Component source, Point loc, DropAction action) {
			isDragging = true;
			// The drag flag is set first, so the shared dragOver logic hides the gap panel on
			// entry.
			return dragOver(data, source, loc, action);
		}

		@Override
		public void dragExit (Component source) {
			// Restores the hidden gap panel; the update then makes every panel show its unshifted
			// index again.
			getComponent(dragIndex).setVisible(true);
			isDragging = false;
			update();
		}

		@Override
		public DropAction dragOver (Transferable data, Component source, Point loc, DropAction action) {
			int oldIndex = dragIndex;

			// Each row takes the sort panel height plus the vertical gap (48); half the gap (4)
			// is added so the boundary between rows falls in the middle of the gap.
			dragIndex = (loc.y + 4) / 48;
			// A pointer below the last row is clamped to the last panel, so dropping there moves
			// the sort to the end. Example: with the gap midpoint at 44, y 43 gives row 0 and y 44
			// gives row 1.
			if (dragIndex >= getComponentCount()) {
				dragIndex = getComponentCount() - 1;
			}
			
			// If the component that we're dragging currently is hidden and something
			// has changed that would display it elsewhere, make the old one visible again.
			if (!isDragging || oldIndex != dragIndex) {
				if (oldIndex < getComponentCount()) {
					getComponent(oldIndex).setVisible(true);
				}
				update();
			}

			if (isDragging) {
				getComponent(dragIndex).setVisible(false);
			}

			return DropAction.Move;
		}

		@Override
		public boolean drop (Transferable data, Component source, Point loc, DropAction action) {
			// The drag state has to end before the list is reordered, or getIndex would still
			// shift indices; dragIndex and initialDragIndex keep their values for use below.
			dragExit(source);	// Shows the hidden component again and ends the drag state

			// If the proposed index is the same as the original index, we can skip the
			// hassle of rearranging the sort order because it'll be the same.
			if (dragIndex != initialDragIndex) {
				// Example: [A, B, C, D] with initialDragIndex 1 and dragIndex 3 becomes [A, C, D]
				// and then [A, C, D, B], matching the preview getIndex showed during the drag.
				SortContext contextToMove = sortedContexts.remove(initialDragIndex);
				sortedContexts.add(dragIndex, contextToMove);
				displayRemapWarning = false;	// Dragging a sort is a deliberate change to the ordering
				update();
			}
			return true;
		}

		@Override
		public boolean dropActionChanged (Transferable data, Component source, Point loc, DropAction action) {
			return true;
		}

		@Override
		public void paint (Graphics g) {
			super.paint(g);
			// The text is drawn after the children, centred horizontally and 30 pixels below the
			// vertical centre.
			if (sortedContexts.isEmpty()) {
				String text = Messages.getString("MultipleColumnSortPane_NoSortText");
				g.setFont(FontPreferences.getDefaultLabelFont().deriveFont(Font.ITALIC, 16));
				FontUtilities.setupAntialiasing(g, g.getFont());
				g.setColor(EMPTY_TEXT_COLOR);
				FontMetrics fm = g.getFontMetrics();
				Rectangle2D rect = fm.getStringBounds(text, g);
				int x = (int) (getWidth() - rect.getWidth()) / 2;
				int y = (int) (getHeight() - rect.getHeight()) / 2 + 30;
				g.drawString(text, x, y);
			}
		}

		@Override
		public Dimension getPreferredSize () {
			// Room for MAX_SORTS panels: 5 × 40 for the panels plus 4 × 8 for the gaps gives 232.
			return new Dimension(400, 232);
		}
	}

	/**
	 * Sort Panel UI widget which is used to represent a single sort.
	 * 
	 * This component provides a drop-down listing the available columns, a direction toggle
	 * and a remove button. Updates to this component automatically update the SortContexts,
	 * which are then applied if the user chooses 'OK' or discarded if the user chooses 'Cancel'.
	 * 
	 * Each SortPanel is 40 pixels high, which is enforced through the layout constraint
	 * returned by {@link #getHeightConstraint()} when it is added to its parent, so that
	 * it isn't something we have to remember to set explicitly when adding SortPanels.
	 */
	private class SortPanel extends UpdatablePanel implements IDragSource {
		private ComboBox<QItemContext> columnComboBox;
		private JLabel handle;
		private JLabel numberLabel;
		private JLabel directionLabel;

		public SortPanel () {
			// Column combo and direction label use fixed widths so that the rows line up
			setLayout(new MigLayout("insets 8, gap 10", "10[][][][]0[60!][]10", ""));
			setBackground(STANDARD_BACKGROUND);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			add(handle = new JLabel(Images.HANDLE));
			add(numberLabel = createNumberLabel());
			add(createColumnComboBox(), "w 183!");
			add(createDirectionToggleButton());
			add(directionLabel = new Label("", new SimpleUpdater<>(this::getOrderLabel)));
			add(createRemoveSortButton());

			addUpdatable(this::updateTooltips);
			SubxDragSupport.setupDragSource(this, new JComponent[] { handle, numberLabel, directionLabel });
			setDropTarget(null);	// We don't want the sort panel itself to be a drop target
			setOpaque(false);		// So we can paint rounded corner rectangle

			// When mouse hovers over sort panel, anywhere on it, cause it to highlight
			getComponents(this).forEach(comp -> comp.addMouseListener(hoverHighlighter));
		}

		/**
		 * Yields the parent followed by all of its JComponent descendants, depth first; other
		 * children and their subtrees are skipped.
		 */
		private Stream<JComponent> getComponents (JComponent parent) {
			Stream<JComponent> comps = Stream.of(parent);
			if (parent != null) {
				comps = Stream.concat(comps, CollectionUtilities.restrict(Arrays.stream(parent.getComponents()),
						JComponent.class).flatMap(this::getComponents));
			}
			return comps;
		}

		private String getOrderLabel () {
			return sortedContexts.get(getIndex()).getAscending() ?
				Messages.getString("MultipleColumnSortPane_AscendingLabel") :
					Messages.getString("MultipleColumnSortPane_DescendingLabel");
		}

		private Label createNumberLabel () {
			SimpleUpdater<String> labelAction = new SimpleUpdater<>(() -> (getIndex() + 1) + ".");
			Label sortPrecedenceLabel = new Label("", labelAction);
			sortPrecedenceLabel.setSize(50, 50);
			return sortPrecedenceLabel;
		}

		/**
		 * Obtains the index of this SortPanel within the {@link SortManagerPanel}'s components.
		 * This is not a simple get operation because, while the user is dragging a panel, the
		 * panels between the original and the proposed position are shifted by one.
		 * 
		 * @return The index of this SortPanel in the list.
		 */
		private int getIndex () {
			int baseIndex = ArrayUtilities.indexOf(sortManagerPane.getComponents(), this);
			// While a drag is in progress no panel is moved; each panel reports the index of the
			// context it will hold after the drop, and the panel at dragIndex is hidden as the
			// gap. Example: with four sorts, initialDragIndex 1 and dragIndex 3, panels 1 and 2
			// read contexts 2 and 3 and panel 3 is hidden, which previews the order 0, 2, 3, 1.
			if (isDragging) {
				if (initialDragIndex < dragIndex && baseIndex >= initialDragIndex && baseIndex < dragIndex) {
					baseIndex++;
				} else if (initialDragIndex > dragIndex && baseIndex > dragIndex && baseIndex <= initialDragIndex) {
					baseIndex--;
				}
			}
			return baseIndex;
		}

		@SuppressWarnings("unchecked")
		private ComboBox<QItemContext> createColumnComboBox () {
			ValueAction<QItemContext> contextAction = new ValueAction<>(() -> sortedContexts.get(getIndex()),
				v -> sortedContexts.set(getIndex(), new SortContext(projection, v, sortedContexts.get(getIndex()).getAscending())),
				() -> getColumnOptions(getIndex() >= 0 ? sortedContexts.get(getIndex()) : null));
			columnComboBox = new ComboBox<>(contextAction, true, false, false);
			columnComboBox.setLabelProvider(this::getItemContextLabel);
			columnComboBox.addPopupMenuListener(popupListener);
			columnComboBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			columnComboBox.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String currentlySelectedText = getItemContextLabel((QItemContext) e.getItem());
					// The full label is shown as a tooltip only when it is longer than 17
					// characters; shorter labels have none.
					columnComboBox.setToolTipText(currentlySelectedText.length() > 17 ? currentlySelectedText : null);
					// Selections made while the constructor loads the sorts must not hide the
					// remap warning; only later changes by the user clear it.
					if (afterInitialUpdate) {
						displayRemapWarning = false;
					}
				}
			});
			return columnComboBox;
		}

		private String getItemContextLabel (QItemContext context) {
			// An empty context has no label
			if (context.size() == 0) {
				return null;
			}
			// Joins with ':' the names of the context's items, in column axis category order;
			// categories without an item are skipped.
			return colAxis.getCategories().stream().map(context::getContextItem).filter(Objects::nonNull)
					.map(item -> item.getMinimalName(projection.getMatrix(), true)).collect(Collectors.joining(":"));
		}

		private JToggleButton createDirectionToggleButton () {
			JToggleButton sortOrder = new JToggleButton(new SimpleAction(this::toggleDirection));
			sortOrder.setIcon(Images.SORT_TOGGLE_DESCENDING);
			sortOrder.setSelectedIcon(Images.SORT_TOGGLE_ASCENDING);
			sortOrder.setRolloverIcon(Images.SORT_TOGGLE_DESCENDING_HOVERED);
			sortOrder.setRolloverSelectedIcon(Images.SORT_TOGGLE_ASCENDING_HOVERED);
			sortOrder.setContentAreaFilled(false);	// Makes button transparent
			sortOrder.setFocusable(false);	// Prevents rolling over the button from cancelling the popup window
			sortOrder.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Selected means ascending, which matches the ascending icons set as the selected
			// icons.
			addUpdatable(() -> sortOrder.setSelected(sortedContexts.get(getIndex()).getAscending()));
			return sortOrder;
		}

		private void toggleDirection () {
			// A new SortContext is built from the current one with the direction flipped; the
			// update refreshes the toggle button and the label.
			sortedContexts.set(getIndex(), new SortContext(projection, sortedContexts.get(getIndex()),
					!sortedContexts.get(getIndex()).getAscending()));
			if (afterInitialUpdate) {
				displayRemapWarning = false;
			}
			update();
		}

		private JButton createRemoveSortButton () {
			SimpleAction action = new SimpleAction(() -> {
				// The context and its panel are removed together so that list positions and
				// component positions keep matching for every remaining panel.
				sortedContexts.remove(getIndex());
				tearDownDragSupport();
				sortManagerPane.remove(this);
				displayRemapWarning = false;	// Removing a sort is a deliberate change to the sorts
				sortManagerPane.revalidate();
				sortManagerPane.repaint();
				update();
			});
			JButton removeSort = new JButton(action);
			removeSort.setContentAreaFilled(false);
			removeSort.setFocusable(false);
			removeSort.setBorder(new EmptyBorder(2, 2, 2, 2));
			removeSort.setMargin(new Insets(0, 0, 0, 0));
			removeSort.setIcon(Images.REMOVE_BUTTON);
			removeSort.setRolloverIcon(Images.REMOVE_BUTTON_HOVER);
			removeSort.setPressedIcon(Images.REMOVE_BUTTON_PRESSED);
			removeSort.setToolTipText(Messages.getString("MultipleColumnSortPane_RemoveColumnTooltip"));
			removeSort.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			return removeSort;
		}

		public void tearDownDragSupport () {
			SubxDragSupport.teardownDragSource(this, new JComponent[] { handle, numberLabel, directionLabel });
		}

		@Override
		public JComponent getDragSourceComponent () {
			return this;
		}

		@Override
		public SubxTransferHandler createTransferHandler () {
			return new SubxTransferHandler() {
				@Override
				protected Transferable createTransferable (JComponent c) {
					return new Transferable() {
						@Override
						public Object getTransferData (DataFlavor flavor)
								throws UnsupportedFlavorException, IOException {
							// The payload is never read; the drop target takes the positions from
							// the pane's fields.
							return new Object();
						}

						@Override
						public DataFlavor[] getTransferDataFlavors () {
							return new DataFlavor[] { SORT_PANEL_FLAVOR };
						}

						@Override
						public boolean isDataFlavorSupported (DataFlavor flavor) {
							// An identity check is enough because this one flavor instance is the
							// only flavor offered.
							return flavor == SORT_PANEL_FLAVOR;
						}
					};
				}

				@Override
				public int getSourceActions (JComponent c) {
					return TransferHandler.MOVE;
				}

				@Override
				public Image getDragImage () {
					// Paints this SortPanel into an image of its own size, which is used as the
					// drag image.
					BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics graphics = image.getGraphics();
					paint(graphics);
					graphics.dispose();
					return image;
				}

				@Override
				public Point computeImageOffset (JComponent c, InputEvent e) {
					if (e instanceof MouseEvent) {
						MouseEvent me = (MouseEvent) e;
						Point p = SubxSwingUtilities.convertPoint(me.getComponent(), me.getPoint(), c);
						Dimension d = c.getSize();
						// The pointer offset is clamped to the panel's bounds; on macOS it is used
						// with the opposite sign.
						Point ret = new Point(Math.max(0, Math.min(p.x, d.width)), Math.max(0, Math.min(p.y, d.height)));
						if (Platform.isOSX()) {
							ret.x = -ret.x;
							ret.y = -ret.y;
						}
						return ret;
					} else {
						return super.computeImageOffset(c, e);
					}
				}
			};
		}

		@Override
		public boolean shouldInitiateDrag (InputEvent event) {
			if (event.getID() == MouseEvent.MOUSE_PRESSED) {
				// The starting index is recorded when the mouse is pressed, before any drop
				// callback reads it; only a press can start a drag.
				initialDragIndex = getIndex();
				return true;
			}
			return false;
		}

		@Override
		protected void paintComponent (Graphics g) {
			super.paintComponent(g);
			// One pixel is subtracted so the border stroke stays inside the component's bounds.
			int width = getWidth() - 1, height = getHeight() - 1;
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(getBackground());
			g2.fillRoundRect(0, 0, width, height, CORNER_RADIUS, CORNER_RADIUS);
			g2.setColor(BORDER_COLOR);
			g2.drawRoundRect(0, 0, width, height, CORNER_RADIUS, CORNER_RADIUS);
		}

		/**
		 * Highlights the SortPanel while the mouse is over it or any of its child components, so we
		 * don't have to track which child component has the hover state. The highlight is kept while
		 * the column combo box popup is open.
		 */
		private MouseListener hoverHighlighter = new MouseAdapter () {
			@Override
			public void mouseEntered (MouseEvent e) {
				setBackground(HIGHLIGHT_BACKGROUND);
			}
			@Override
			public void mouseExited (MouseEvent e) {
				if (!columnComboBox.isPopupVisible()) {
					setBackground(STANDARD_BACKGROUND);
				}
			}
		};

		/**
		 * Keeps the SortPanel highlighted while the column combo box popup is open, and removes the
		 * highlight when the popup closes with the mouse outside the SortPanel, since no exit event
		 * reaches hoverHighlighter in that case.
		 */
		private PopupMenuListener popupListener = new PopupMenuListener () {
			@Override
			public void popupMenuWillBecomeVisible (PopupMenuEvent e) {
				setBackground(HIGHLIGHT_BACKGROUND);
			}
			@Override
			public void popupMenuWillBecomeInvisible (PopupMenuEvent e) {
				Point panelLoc = getLocationOnScreen();
				Point mouseLoc = MouseInfo.getPointerInfo().getLocation();
				if (mouseLoc.x < panelLoc.x || mouseLoc.x > panelLoc.x + getWidth() ||
						mouseLoc.y < panelLoc.y || mouseLoc.y > panelLoc.y + getHeight()) {
					setBackground(STANDARD_BACKGROUND);
				}
			}
			@Override
			public void popupMenuCanceled (PopupMenuEvent e) {
			}
		};

		/**
		 * 40 plus the 8 pixel vertical gap gives the 48 pixel row pitch that dragOver uses to
		 * convert y into an index.
		 */
		public String getHeightConstraint () {
			return "height 40!";
		}

		private void updateTooltips () {
			// With no explanation text, the tooltip is cleared.
			String tooltip = SortFilterUtilities.getSortPrecedenceExplanationText(getIndex()).orElse(null);
			setToolTipText(tooltip);
			handle.setToolTipText(tooltip);
			directionLabel.setToolTipText(tooltip);
			numberLabel.setToolTipText(tooltip);
		}
	}

	/**
	 * Using the given projection, construct the initial sorts and populate them into the 'UI'
	 */
	private void loadSorts () {
		((ProjectionRowAxis) projection.getRowAxis()).getSortContexts().stream()
				.map(context -> {
					if (!columnOptions.contains(context)) {
						// The context no longer matches a column; remap it onto the column axis, using
						// each missing category's first item
						displayRemapWarning = true;
						// Items follow the column axis category order; the context keeps its item
						// where it has that category and the category's first item is used where
						// it does not.
						QItem[] items = projection.getColumnAxis().getCategories().stream().map(cat ->
								context.getContextCategories().contains(cat) ? context.getContextItem(cat) : cat.getFirstItem()).toArray(QItem[]::new);
						return new SortContext(projection, QItemContext.cFactory.create(items), context.getAscending());
					}
					return context;
				})
				.distinct()
				.forEach(context -> {
					SortPanel panel = new SortPanel();
					sortManagerPane.add(panel, panel.getHeightConstraint());
					// The panel must be added before getIndex is called; its index then equals the
					// current list size, so the context is appended in the same position as its
					// panel.
					sortedContexts.add(panel.getIndex(), context);
				});
	}

	/**
	 * Returns whether this pane can support adding another sort. If {@link #MAX_SORTS} have
	 * been added, or every column is already sorted, this method will return {@code false}
	 * to indicate another sort cannot be added.
	 * 
	 * @return {@code true} if another {@link SortPanel} can be added to this {@link MultipleColumnSortPane}.
	 */
	private boolean canAddSort () {
		// Example: with 3 columns at most 3 sorts are allowed, and with 10 columns at most 5.
		return sortedContexts.size() < Math.min(MAX_SORTS, columnOptions.size());
	}

	private void addSort () {
		if (canAddSort()) {
			// This list is never empty here: sorts stay distinct, so canAddSort leaves at least
			// one column without a sort.
			sortedContexts.add(new SortContext(projection, getColumnOptions(null).get(0), true));
			SortPanel panel = new SortPanel();
			sortManagerPane.add(panel, panel.getHeightConstraint());
			displayRemapWarning = false;
			sortManagerPane.revalidate();
			sortManagerPane.repaint();
			update();
		}
	}

	/**
	 * Returns the columns not yet used by a sort, always including {@code ensurePresent}.
	 */
	private List<QItemContext> getColumnOptions (QItemContext ensurePresent) {
		// A column counts as used when some sort context equals it; the caller's own context is
		// always kept so its combo box can still show its current selection.
		return columnOptions.stream()
				.filter(option -> Objects.equals(option, ensurePresent) || !sortedContexts.contains(option))
				.collect(Collectors.toList());
	}

	/**
	 * Handles key presses forwarded by the popup through {@link SubxPopupWidgetFactory};
	 * {@code ENTER} causes the {@link #apply()} step to be performed immediately.
	 * 
	 * @param keyCode The key code to respond to.
	 */
	private void keyPressed (int keyCode) {
		if (keyCode == KeyEvent.VK_ENTER) {
			apply();
		}
	}

	private void dismiss (boolean cancel) {
		// Drag support on every panel and the drop target are torn down before the popup is
		// hidden, on both OK and Cancel.
		CollectionUtilities.restrict(Arrays.stream(sortManagerPane.getComponents()), SortPanel.class)
				.forEach(SortPanel::tearDownDragSupport);
		SubxDragSupport.teardownDropTarget(sortManagerPane);

		// The popup is hidden only when one is showing; cancel tells the factory whether this is a
		// cancel.
		if (SubxPopupWidgetFactory.getSharedInstance().isCurrentlyShowingAPopup()) {
			SubxPopupWidgetFactory.getSharedInstance().hidePopup(cancel);
		}
	}

	/**
	 * Invoked when the user chooses to apply changes and perform the sort.
	 */
	private void apply () {
		// The new order is applied as one undoable operation under a localized name, and the pane
		// is dismissed afterwards.
		frame.perform(Messages.getString("MultipleColumnSortPane_MultipleColumnSortUndoName"),
				(VoidOperation) () -> ((ProjectionRowAxis) projection.getRowAxis()).setSortContexts(sortedContexts));
		dismiss(false);
	}
}
