/*
 * Builds the filter tool UI: a header label above a scroll pane holding a task-pane container with
 * three collapsible sections (hide empty, cell filters, category item filters), each wrapping its
 * own child panel. setTarget passes one filterable to all three child panels and listens for its
 * name changes. Those changes are posted through SingletonAfterChange to update, which rewrites
 * the header. The nested task pane and UI classes replace the SwingX default look with a flat
 * border, no title background or focus ring, optional right-hand title text, and a two-layer
 * triangle indicator drawn at the left or right. setTarget relies on the child panels the
 * constructor builds, so it can only be called after construction.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.iapi.view.filter.IFilterable;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.preferences.SubxLabsPreferences;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.SubxTaskPaneContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.TaskPaneUI;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneUI;

/**
 * The UI for filters tool/task panes.
 */
public class FiltersPanel extends UpdatablePanel {

	private QModelDocumentFrame frame;

	/**
	 * Filterable currently shown, or null. targetListener is registered on it, and setTarget
	 * removes the listener from the old target before adding it to the new one.
	 */
	private IFilterable.Single targetFilterable;

	/**
	 * The three task panes are created as field initialisers, before the constructor runs, so
	 * buildPanel can style and fill them.
	 */
	private FilterSubxTaskPane hideEmptyTaskPane = new FilterSubxTaskPane(Messages.getString("FiltersToolPane_HideEmpty")); //$NON-NLS-1$

	private FilterSubxTaskPane cellFiltersTaskPane = new FilterSubxTaskPane(Messages.getString("FiltersToolPane_CellFilters")); //$NON-NLS-1$

	private FilterSubxTaskPane categoryItemFiltersTaskPane = new FilterSubxTaskPane(Messages.getString("FiltersToolPane_CategoryItemFilters")); //$NON-NLS-1$

	private CellFiltersPanel cellFiltersPanel;

	private HideEmptyPanel hideEmptyPanel;

	private CategoryItemFiltersPanel categoryItemFiltersPanel;

	private JLabel header;

	/**
	 * Kept as one instance so every post to SingletonAfterChange hands over the same Runnable, not
	 * a new lambda each time.
	 */
	private Runnable op = this::update;

	/**
	 * Reacts only to the name property, because the header is the only thing this panel takes from
	 * the target directly. Other property changes are ignored here.
	 */
	private IPropertyObject.Mutable.Listener targetListener = new IPropertyObject.Mutable.Listener() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			if (property == IHasName.name) {
				updateInChange();
			}
		}
	};

	/**
	 * Defers the header refresh through SingletonAfterChange instead of calling update inside the
	 * property-change callback.
	 */
	private void updateInChange() {
		SingletonAfterChange.post(op, false);
	}

	public FiltersPanel(QModelDocumentFrame frame) {
		this.frame = frame;

		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap")));  //$NON-NLS-1$

		buildPanel();
	}

	private void buildPanel() {
		header = new JLabel();
		// The minimum width of 0 in "width 0:100%" lets the header shrink with the pane. The
		// horizontal scrollbar below is never shown, so nothing can scroll sideways to reveal long
		// text.
		add(header, "gap 12 10 7 2, width 0:100%, wrap, growx"); //$NON-NLS-1$

		final SubxTaskPaneContainer rc = createTaskPane();

		// The title font is plain and 5 points larger than this panel's own font. For example, a
		// 12pt panel font gives 17pt section titles.
		Font f = hideEmptyTaskPane.getFont().deriveFont(Font.PLAIN, getFont().getSize() + 5f);
		hideEmptyTaskPane.setFont(f);
		cellFiltersTaskPane.setFont(f);
		categoryItemFiltersTaskPane.setFont(f);

		cellFiltersTaskPane.setLayout(new MigLayout("insets 0")); //$NON-NLS-1$
		// The cell and category item panels receive their task pane as well as the frame.
		// HideEmptyPanel gets only the frame.
		cellFiltersPanel = new CellFiltersPanel(frame, cellFiltersTaskPane);
		cellFiltersTaskPane.add(cellFiltersPanel, "pushx, growx"); //$NON-NLS-1$

		hideEmptyTaskPane.setLayout(new MigLayout("insets 0")); //$NON-NLS-1$
		hideEmptyPanel = new HideEmptyPanel(frame);
		hideEmptyTaskPane.add(hideEmptyPanel, "pushx, growx, gap 0 0 5 2"); //$NON-NLS-1$

		categoryItemFiltersTaskPane.setLayout(new MigLayout("insets 0")); //$NON-NLS-1$
		categoryItemFiltersPanel = new CategoryItemFiltersPanel(frame, categoryItemFiltersTaskPane);
		categoryItemFiltersTaskPane.add(categoryItemFiltersPanel, "pushx, growx"); //$NON-NLS-1$

		rc.add(hideEmptyTaskPane, "pushx, growx, gap 0 0 0 2"); //$NON-NLS-1$
		rc.add(cellFiltersTaskPane, "pushx, growx, gap 0 0 0 2"); //$NON-NLS-1$
		rc.add(categoryItemFiltersTaskPane, "pushx, growx, gap 0 0 0 2"); //$NON-NLS-1$

		JPanel contentPanel = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
		contentPanel.add(rc, "push, grow, gap 2 2 9 0");  //$NON-NLS-1$

		SubxScrollPane scrollPane = new SubxScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// When the experimental UX preference is on, the scroll pane's border is removed.
		if (SubxLabsPreferences.getPreferences().isUseExperimentalUX()) {
			scrollPane.setBorder(null);
		}
		add(scrollPane, "push, grow"); //$NON-NLS-1$
	}

	/**
	 * Public and static so other code can build containers with the same one-column layout. The
	 * painter fills the whole container with FilterSubxTaskPane.BACKGROUND.
	 */
	public static SubxTaskPaneContainer createTaskPane() {
		SubxTaskPaneContainer rc = new SubxTaskPaneContainer();
		rc.setLayout(new MigLayout("insets 0, wrap 1")); //$NON-NLS-1$
		rc.setBackgroundPainter(new Painter<JXTaskPaneContainer>() {
			@Override
			public void paint(Graphics2D g, JXTaskPaneContainer target,
					int width, int height) {
				g.setColor(FilterSubxTaskPane.BACKGROUND);
				g.fillRect(0, 0, width, height);
			}
		});
		return rc;
	}

	public void setTarget(IFilterable.Single filterable) {
		// An identity check makes re-selecting the same filterable a no-op, so listeners are not
		// added twice.
		if (filterable == targetFilterable) {
			return;
		}

		if (targetFilterable != null) {
			targetFilterable.removeListener(targetListener);
		}

		targetFilterable = filterable;

		// Child panels are retargeted even when filterable is null, which clears them.
		hideEmptyPanel.setTarget(filterable);
		cellFiltersPanel.setTarget(filterable);
		categoryItemFiltersPanel.setTarget(filterable);

		if (filterable != null) {
			filterable.addListener(targetListener);
		}

		// The header is refreshed immediately, not deferred, because the target itself just
		// changed.
		update();
	}

	@Override
	public void update() {
		// With a null target the header keeps whatever text it last had. Only the base update
		// runs.
		if (targetFilterable != null) {
			header.setText(MessageFormat.format(Messages.getString("FiltersToolPane_Header"), targetFilterable.getName())); //$NON-NLS-1$
		}

		super.update();
	}

	/**
	 * Task pane whose background and content pane use the shared panel colour, and which always
	 * paints through FilterSubxTaskPaneUI.
	 */
	public static class FilterSubxTaskPane extends JXTaskPane {

		/**
		 * Read once from the UIManager when the class loads.
		 */
		public static final Color BACKGROUND = UIUtilities.getColorFromUIManager("panelBackground"); //$NON-NLS-1$

		public FilterSubxTaskPane(String text) {
			super(text);
			this.setBackground(BACKGROUND);
			this.getContentPane().setBackground(BACKGROUND);
		}

		@Override
		public void setUI(final TaskPaneUI ui) {
			// Ignores the UI passed in and installs a fresh FilterSubxTaskPaneUI. Look-and-feel
			// refreshes that call setUI therefore keep the custom painting.
			super.setUI(new FilterSubxTaskPaneUI());
		}
	}

	public static class FilterSubxTaskPaneUI extends BasicTaskPaneUI {
		/**
		 * Colour of the outer indicator triangle.
		 */
		private final Color HIGHLIGHT = UIUtilities.getColorFromUIManager("toolbarButtonText"); //$NON-NLS-1$

		private boolean indicatorLeft = false;

		/**
		 * Right-hand title text. It is painted only when its measured width is non-zero, so an
		 * empty text leaves the whole title width to the main label.
		 */
		private JLabel labelR = new JLabel();

		public FilterSubxTaskPaneUI() {
			// These values are set in the constructor, before the base UI installs the pane,
			// giving a 20px title bar with square corners.
			titleHeight = 20;
			roundHeight = 0;
			labelR = new JLabel();
			labelR.setOpaque(false);
		}

		/**
		 * These setters only store values. Nothing here triggers a repaint.
		 */
		public void setRightTitleText(String title) {
			labelR.setText(title);
		}

		public void setIndicatorLeft(boolean isLeft) {
			this.indicatorLeft = isLeft;
		}

		@Override
		protected Border createContentPaneBorder() {
			return new EmptyBorder(0, 0, 0, 0);
		}

		private SubxPaneBorder border = null;

		@Override
		protected Border createPaneBorder() {
			border = new SubxPaneBorder();
			return border;
		}

		protected class SubxPaneBorder extends PaneBorder {
			public SubxPaneBorder() {
				super();

				// A preferred width of 0 stops a long title from widening the pane. paintTitle
				// sets the real bounds at paint time.
				label
				.setPreferredSize(new Dimension(0, label
						.getPreferredSize().height));
			}

			@Override
			protected void paintTitleBackground(JXTaskPane group, Graphics g) {
			}

			@Override
			public Insets getBorderInsets(Component c) {
				// The top inset is the title height, so content starts below the title bar. The
				// other sides get a 1px edge.
				return new Insets(getTitleHeight(c), 1, 1, 1);
			}

			@Override
			protected void paintTitle(JXTaskPane group, Graphics g,
					Color titleColor, int x, int y, int width,
					int height) {
				// In left-indicator mode the title shifts 21px right, clearing the triangle drawn
				// at x = 7.
				int xOffset = indicatorLeft ? 21 : 0;

				configureLabel(group);
				label.setForeground(getForgroundColor(group));
				FontUtilities.setupAntialiasing(g, label.getFont());
				FontMetrics fm = g.getFontMetrics();

				// Width in pixels of the right-hand text, measured with the Graphics object's
				// current font metrics. It is 0 for empty text.
				int rightW = fm.stringWidth(labelR.getText());

				int space = 15;

				// Example: with width 200 and rightW 40, the main label gets 200 - 55 = 145 px,
				// and the right text is drawn starting at x = 145.
				int labelWidth = rightW != 0 ? width - (rightW + space) : width;

				// Each translate is undone right after painting, so later border painting sees the
				// original origin.
				g.translate(x + xOffset, y);
				label.setBounds(0, 0, labelWidth, height);
				label.paint(g);
				g.translate(-(x + xOffset), -y);

				if (rightW != 0) {
					labelR.setFont(label.getFont());
					g.translate(width - (rightW + space), y);
					// labelR is given the full width. Only its start position, set by the
					// translate above, places it at the right.
					labelR.setBounds(0, 0, width, height);
					labelR.paint(g);
					g.translate(-(width - (rightW + space)), -y);
				}
			}

			protected Color getForgroundColor(JXTaskPane group) {
				return titleForeground;
			}

			@Override
			protected void paintFocus(Graphics g, Color titleColor, int x,
					int y, int width, int height) {
			}

			/**
			 * Paints the expand/collapse indicator as an outlined triangle.
			 */
			@Override
			protected void paintExpandedControls(JXTaskPane group, Graphics g,
					int x, int y, int width, int height) {
				// Fills a 10x6 triangle in HIGHLIGHT, then fills an 8x4 triangle in the pane
				// background shifted by 1 to 2px. Only an outline edge of the larger triangle
				// stays visible. The colour and antialiasing hint are saved here and restored at
				// the end.
				Graphics2D g2 = (Graphics2D) g;

				int[] xs;
				int[] ys;
				int arrow_width = 8;
				int arrow_height = 4;

				Color oldColor = g.getColor();

				Object oldAntialisingHint = g2
						.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

				g.setColor(HIGHLIGHT);

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				int offset = 2;

				if (indicatorLeft) {
					// The passed x is replaced by a fixed 7, pinning the arrow to the left edge. y
					// moves down 2px.
					x = 7;
					y += 2;
					if (group.isCollapsed()) {
						// Right arrow
						arrow_width = 10;
						arrow_height = 6;

						// Example: y becomes 2, width and height are 20, x is 7. Then top = 7, bot
						// = 17, right = 23, xs = {15, 15, 21}, ys = {7, 17, 12}. The inner pass
						// with x = 6 gives xs = {14, 14, 18}, ys = {8, 16, 12}.
						int top = y + height / 2 - arrow_width / 2;
						int bot = y + height / 2 + arrow_width / 2;
						int right = x + width / 2 + arrow_height;

						xs = new int[] { x + width / 2 - offset,
								x + width / 2 - offset, right - offset };

						ys = new int[] { top, bot, y + height / 2 };
						g.fillPolygon(xs, ys, 3);

						x = x - 1;

						arrow_width = 8;
						arrow_height = 4;

						g.setColor(group.getBackground());

						right = x + width / 2 + arrow_height;
						top = y + height / 2 - arrow_width / 2;
						bot = y + height / 2 + arrow_width / 2;

						xs = new int[] { x + width / 2 - offset,
								x + width / 2 - offset, right - offset };

						ys = new int[] { top, bot, y + height / 2 };
						g.fillPolygon(xs, ys, 3);

					} else {
						// Down arrow
						arrow_width = 10;
						arrow_height = 6;

						// Here bot holds the smaller y, which is the flat upper edge, and top
						// holds the apex below it. Example: y = 2, height 20 gives 9 and 15. The
						// inner pass after y -= 2 gives 8 and 12.
						int bot = y + (height - arrow_height) / 2;
						int top = y + (height + arrow_height) / 2;

						xs = new int[] { x + (width - arrow_width) / 2,
								x + (width + arrow_width) / 2, x + (width / 2) };
						ys = new int[] { bot, bot, top };

						g.fillPolygon(xs, ys, 3);

						y -= 2;

						arrow_width = 8;
						arrow_height = 4;

						g.setColor(group.getBackground());

						bot = y + (height - arrow_height) / 2;
						top = y + (height + arrow_height) / 2;

						xs = new int[] { x + (width - arrow_width) / 2,
								x + (width + arrow_width) / 2, x + (width / 2) };
						ys = new int[] { bot, bot, top };

						g.fillPolygon(xs, ys, 3);
					}
				} else {
					// Right-indicator mode keeps the passed x but shifts it 9px left. Here
					// collapsed draws an upward arrow: ys = {top, top, bot} puts the apex at the
					// smaller y.
					x -= 9;
					if (group.isCollapsed()) {
						// Up arrow
						arrow_width = 10;
						arrow_height = 6;

						int bot = y + (height - arrow_height) / 2;
						int top = y + (height + arrow_height) / 2;

						xs = new int[] { x + (width - arrow_width) / 2,
								x + (width + arrow_width) / 2, x + (width / 2) };
						ys = new int[] { top, top, bot };

						g.fillPolygon(xs, ys, 3);

						arrow_width = 8;
						arrow_height = 4;

						// The inner triangle moves 2px down, so the outline shows along the
						// arrow's upper sides.
						y += 2;

						g.setColor(group.getBackground());

						bot = y + (height - arrow_height) / 2;
						top = y + (height + arrow_height) / 2;

						xs = new int[] { x + (width - arrow_width) / 2,
								x + (width + arrow_width) / 2, x + (width / 2) };
						ys = new int[] { top, top, bot };

						g.fillPolygon(xs, ys, 3);

					} else {
						// Down arrow
						arrow_width = 10;
						arrow_height = 6;

						int bot = y + (height - arrow_height) / 2;
						int top = y + (height + arrow_height) / 2;

						xs = new int[] { x + (width - arrow_width) / 2,
								x + (width + arrow_width) / 2, x + (width / 2) };
						ys = new int[] { bot, bot, top };

						g.fillPolygon(xs, ys, 3);

						arrow_width = 8;
						arrow_height = 4;

						y -= 2;

						g.setColor(group.getBackground());

						bot = y + (height - arrow_height) / 2;
						top = y + (height + arrow_height) / 2;

						xs = new int[] { x + (width - arrow_width) / 2,
								x + (width + arrow_width) / 2, x + (width / 2) };
						ys = new int[] { bot, bot, top };

						g.fillPolygon(xs, ys, 3);
					}
				}

				// Restores the colour and antialiasing hint so later painting on the shared
				// Graphics is unaffected.
				g.setColor(oldColor);

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						oldAntialisingHint);

			}

			@Override
			protected boolean isMouseOverBorder() {
				// Always reports the mouse as over the title, so any base-class painting that
				// checks this is always in its hovered state.
				return true;
			}

		}

	}
}
