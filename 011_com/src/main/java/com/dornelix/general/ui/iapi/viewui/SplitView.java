/*
 * A Swing container that stacks a top and a bottom component with a horizontal divider between
 * them. In the Normal state the divider's offset is the fraction position times the height left
 * after insets and divider. The two collapsed states instead give the top or the bottom pane zero
 * height. Dragging the divider changes position, snapping near either end and collapsing on
 * release. The divider's two arrow buttons step the state between collapsed and normal. Each
 * change calls update, which revalidates so SplitViewLayoutManager recomputes bounds from the
 * shared state and position fields, then refreshes the divider cursor.
 */
package com.dornelix.general.ui.iapi.viewui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SplitView extends JComponent
{
	private static final long	serialVersionUID	= 5844278079427136606L;

	/**
	 * CollapsedMinimum lays out the top pane with zero height, CollapsedMaximum lays out the
	 * bottom pane with zero height, and Normal places the divider by position.
	 */
	public static enum State
	{
		CollapsedMinimum, CollapsedMaximum, Normal
	}

	JComponent top, bottom;
	/**
	 * Pixel size converted into the lowest and highest allowed position fractions by
	 * getMinimumPosition and getMaximumPosition.
	 */
	int minimumPaneSize = 40;
	SplitPaneDivider divider;
	private boolean showBottomPane = true;
	State state = State.Normal;
	/**
	 * Fraction of getCalculationHeight at which the divider's top edge sits; the layout reads it
	 * only in the Normal state.
	 */
	double position = 0.75;

	/**
	 * The layout manager reads top, bottom and divider from fields rather than tracking added
	 * children, so the order of add calls does not affect placement.
	 */
	public SplitView()
	{
		divider = new SplitPaneDivider();
		add(divider);

		setLayout(new SplitViewLayoutManager());
	}

	/**
	 * Replaces and removes any previous top component, and a null argument leaves no top pane; no
	 * revalidate is done here, so a change after display shows at the next layout.
	 */
	public void setTopComponent(JComponent newTop)
	{
		if (top != null)
			remove(top);

		top = newTop;
		if (top != null)
			add(top);
	}

	public void setBottomComponent(JComponent newBottom)
	{
		if (bottom != null)
			remove(bottom);

		bottom = newBottom;
		if (bottom != null)
			add(bottom);
	}

	/**
	 * Hiding removes the bottom child, hides the divider and forces CollapsedMaximum, so the top
	 * pane fills the view; showing with a null bottom takes the same hiding branch.
	 */
	public void setShowBottomPane(boolean show)
	{
		showBottomPane = show;

		if (show && bottom != null)
		{
			divider.setVisible(true);
			add(bottom);
			state = State.Normal;
		}
		else {
			divider.setVisible(false);
			state = State.CollapsedMaximum;
			if (bottom != null)
				remove(bottom);
		}

		revalidate();
		repaint();
	}

	/**
	 * Revalidation reruns SplitViewLayoutManager; the cursor is refreshed because the state may
	 * have changed.
	 */
	private void update()
	{
		revalidate();
		divider.updateCursor();
	}

	public boolean isDividerCollapsedMinimum()
	{
		if (state == State.CollapsedMinimum) {
			return true;
		}

		return false;
	}

	public boolean isDividerCollapsedMaximum()
	{
		if (state == State.CollapsedMaximum) {
			return true;
		}
		return false;
	}

	public boolean isDividerNormal()
	{
		if (state == State.Normal) {
			return true;
		}
		return false;
	}

	/**
	 * Reports sizes by summing child heights and taking the widest child, since the panes are
	 * stacked vertically.
	 */
	private class SplitViewLayoutManager implements LayoutManager
	{
		@Override
		public void addLayoutComponent(String name, Component comp)
		{
		}

		@Override
		public void removeLayoutComponent(Component comp)
		{
		}

		private void merge(Dimension d, Dimension componentDimension)
		{
			d.height += componentDimension.height;
			d.width = Math.max(d.width, componentDimension.width);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension d = new Dimension(0, 0);
			if (top != null)
				merge(d, top.getPreferredSize());
			merge(d, divider.getPreferredSize());
			if (bottom != null)
				merge(d, bottom.getPreferredSize());

			return d;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent)
		{
			Dimension d = new Dimension(0, 0);
			if (top != null)
				merge(d, top.getMinimumSize());
			merge(d, divider.getMinimumSize());
			if (bottom != null)
				merge(d, bottom.getMinimumSize());

			return d;
		}

		@Override
		public void layoutContainer(Container parent)
		{
			Insets insets = parent.getInsets();
			Rectangle inside = new Rectangle(0 + insets.left, 0 + insets.top, parent.getWidth() - insets.left - insets.right, parent.getHeight() - insets.top - insets.bottom);
			// Top pane gets zero height, the divider sits at the top edge and the bottom pane
			// takes everything below it.
			if (state == State.CollapsedMinimum)
			{
				if (top != null)
					top.setBounds(inside.x, inside.y, inside.width, 0);

				int height = divider.getPreferredSize().height;
				divider.setBounds(inside.x, inside.y, inside.width, height);
				if (bottom != null)
					bottom.setBounds(inside.x, inside.y + height, inside.width, inside.height - height);
			}

			else if (state == State.CollapsedMaximum)
			{
				// Bottom pane gets zero height at the bottom edge, the divider sits just above it
				// and the top pane takes the rest.
				if (bottom != null)
					bottom.setBounds(inside.x, inside.y + inside.height, inside.width, 0);

				int height = divider.getPreferredSize().height;
				divider.setBounds(inside.x, inside.y + inside.height - height, inside.width, height);
				if (top != null)
					top.setBounds(inside.x, inside.y, inside.width, inside.height - height);
			}
			else {
				// Example: height 200, no insets, divider 11 gives a calculation height of 189;
				// position 0.75 gives location round(141.75) = 142, so the bottom pane gets 200 -
				// 142 - 11 = 47.
				int location = (int)Math.round(position * getCalculationHeight());
				if (top != null)
					top.setBounds(inside.x, inside.y, inside.width, location);

				int height = divider.getPreferredSize().height;
				divider.setBounds(inside.x, inside.y + location, inside.width, height);
				if (bottom != null)
					bottom.setBounds(inside.x, inside.y + location + height, inside.width, inside.height - location - height);
			}
		}
	}

	/**
	 * The divider height is subtracted so that position 1.0 puts the divider's bottom edge exactly
	 * at the inner bottom edge.
	 */
	private double getCalculationHeight()
	{
		return getHeight() - getInsets().top - getInsets().bottom - getDividerSize();
	}

	/**
	 * Example: height 200 gives 40/200 = 0.2; at height 60 the ratio 0.667 is capped to 0.5 so the
	 * minimum never passes the middle.
	 */
	private double getMinimumPosition()
	{
		return Math.min((double)minimumPaneSize / getHeight(), 0.5);
	}

	/**
	 * Mirror of the minimum: height 200 gives 0.8, and the result never drops below 0.5.
	 */
	private double getMaximumPosition()
	{
		return Math.max(1.0 - (double)minimumPaneSize / getHeight(), .5);
	}

	static final Cursor cNormalCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	/**
	 * The resize cursor is shown only in the Normal state; see updateCursor.
	 */
	static final Cursor cResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

	private class SplitPaneDivider extends JComponent
	{
		private static final long serialVersionUID = -487755176232578863L;
		JButton leftButton, rightButton;

		public SplitPaneDivider()
		{
			// These 2-pixel insets add to the 7-pixel button height, giving the divider its height
			// of 11.
			setBorder(new EmptyBorder(2, 2, 2, 2));
			setLayout(new DividerLayout());

			leftButton = createLeftOneTouchButton();
			if (leftButton != null)
			{
				leftButton.addActionListener(new OneTouchActionHandler(true));

			}
			rightButton = createRightOneTouchButton();
			if (rightButton != null)
			{
				rightButton.addActionListener(new OneTouchActionHandler(false));
			}

			add(leftButton);
			add(rightButton);

			// Only dy is used; it is turned into a fraction of the calculation height and added to
			// position.
			addMouseListener(new MouseDragger(new IDragClient() {
				@Override
				public void beginDrag()
				{
				}

				@Override
				public void drag(int dx, int dy)
				{
					// Example: calculation height 189 and dy 19 moves position by about 0.1005.
					position += (double)dy / getCalculationHeight();

					// Past a bound, position snaps to the bound or, if more than halfway toward
					// the end, to 0 or 1.0; with bounds 0.2/0.8, 0.08 becomes 0, 0.15 becomes 0.2
					// and 0.95 becomes 1.0.
					if (position < getMinimumPosition())
					{
						if (position < getMinimumPosition() / 2)
							position = 0;
						else
							position = getMinimumPosition();
					}
					else if (position > getMaximumPosition())
					{
						if (position > (1.0 + getMaximumPosition()) / 2)
							position = 1.0;
						else
							position = getMaximumPosition();
					}

					SplitView.this.update();
				}

				@Override
				public void endDrag()
				{
					// A drag that snapped to an end finishes collapsed, with position reset to the
					// bound so a later return to Normal shows that pane at its minimum size.
					if (position < getMinimumPosition())
					{
						position = getMinimumPosition();
						state = State.CollapsedMinimum;
					}
					else if (position > getMaximumPosition())
					{
						position = getMaximumPosition();
						state = State.CollapsedMaximum;
					}

					SplitView.this.update();
					// The grip dots are painted only in Normal, so the divider must repaint after
					// a state change.
					divider.repaint();
				}
			}));

			updateCursor();
		}

		public void updateCursor()
		{
			if (state == State.Normal)
				setCursor(cResizeCursor);
			else
				setCursor(cNormalCursor);
		}

		/**
		 * The left button (toMinimum) goes from CollapsedMaximum to Normal and otherwise to
		 * CollapsedMinimum; the right button does the opposite, and position is untouched, so
		 * Normal restores the last divider spot.
		 */
		private class OneTouchActionHandler implements ActionListener
		{
			private boolean toMinimum;

			OneTouchActionHandler(boolean toMinimum)
			{
				this.toMinimum = toMinimum;
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (toMinimum) {
					if (state == State.CollapsedMaximum) {
						state = State.Normal;
					}
					else {
						state = State.CollapsedMinimum;
					}
				}
				else if (state == State.CollapsedMinimum) {
					state = State.Normal;
				}
				else {
					state = State.CollapsedMaximum;
				}

				SplitView.this.update();
			}
		}

		/**
		 * Draws an upward triangle 2*blockSize wide and blockSize high; setBorder is overridden to
		 * do nothing, so no border can be installed on the button.
		 */
		protected JButton createLeftOneTouchButton()
		{
			JButton b = new JButton() {
				@Override
				public void setBorder(Border b)
				{
				}

				@Override
				public void paint(Graphics g)
				{
					int[] xs = new int[3];
					int[] ys = new int[3];
					g.setColor(getBackground());
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(Color.gray);
					// Capped at ONE_TOUCH_SIZE, so the triangle is at most 14 by 7 pixels.
					int blockSize = Math.min(getHeight(), ONE_TOUCH_SIZE);
					xs[0] = blockSize;
					xs[1] = 0;
					xs[2] = blockSize << 1;
					ys[0] = 0;
					ys[2] = blockSize;
					ys[1] = blockSize;
					g.drawPolygon(xs, ys, 3);
					g.fillPolygon(xs, ys, 3);
				}

				@Override
				public boolean isFocusable()
				{
					return false;
				}
			};
			b.setMinimumSize(new Dimension(ONE_TOUCH_SIZE, ONE_TOUCH_SIZE));
			b.setCursor(cNormalCursor);
			b.setFocusPainted(false);
			b.setBorderPainted(false);
			b.setRequestFocusEnabled(false);
			return b;
		}

		protected JButton createRightOneTouchButton()
		{
			// Same as the left button but the triangle points downward, and it is filled without
			// an outline.
			JButton b = new JButton() {
				@Override
				public void setBorder(Border border)
				{
				}

				@Override
				public void paint(Graphics g)
				{
					int[] xs = new int[3];
					int[] ys = new int[3];
					g.setColor(getBackground());
					g.fillRect(0, 0, getWidth(), getHeight());
					int blockSize = Math.min(getHeight(), ONE_TOUCH_SIZE);
					xs[0] = blockSize;
					xs[1] = blockSize << 1;
					xs[2] = 0;
					ys[0] = blockSize;
					ys[2] = 0;
					ys[1] = 0;
					g.setColor(Color.gray);
					g.fillPolygon(xs, ys, 3);
				}

				@Override
				public boolean isFocusable()
				{
					return false;
				}
			};
			b.setMinimumSize(new Dimension(ONE_TOUCH_SIZE, ONE_TOUCH_SIZE));
			b.setCursor(cNormalCursor);
			b.setFocusPainted(false);
			b.setBorderPainted(false);
			b.setRequestFocusEnabled(false);
			return b;
		}

		/**
		 * In Normal, draws a grip of two rows of sDotCount gray dots, each repeated in white one
		 * pixel down and right; at width 200 the first dot is at x = (200 - 16) / 2 = 92.
		 */
		@Override
		public void paint(Graphics g)
		{
			super.paint(g);
			if (isDividerNormal())
			{
				int y = (getHeight() - 2) / 2;
				int x = (getWidth() - (sDotCount << 1)) / 2;
				g.setColor(Color.gray);
				for (int ct = 0; ct < sDotCount; ct++)
					g.fillRect(x + (ct << 1), y, 1, 1);
				for (int ct = 0; ct < sDotCount; ct++)
					g.fillRect(x + (ct << 1), y + 2, 1, 1);
				y += 1;
				x += 1;
				g.setColor(Color.white);
				for (int ct = 0; ct < sDotCount; ct++)
					g.fillRect(x + (ct << 1), y, 1, 1);
				for (int ct = 0; ct < sDotCount; ct++)
					g.fillRect(x + (ct << 1), y + 2, 1, 1);
			}
		}

		private static final int sDotCount = 8;

		private static final int sDotSpacing = 0;
		private static final int ONE_TOUCH_SIZE = 7;
		private static final int ONE_TOUCH_OFFSET = 2;

		/**
		 * Places both one-touch buttons side by side at the right end of the divider, vertically
		 * centered.
		 */
		private class DividerLayout implements LayoutManager
		{
			@Override
			public void layoutContainer(Container c)
			{
				if (leftButton != null && rightButton != null && c == SplitPaneDivider.this)
				{
					Insets insets = SplitPaneDivider.this.getInsets();
					int extraX = insets != null ? insets.left : 0;
					int blockSize = SplitPaneDivider.this.getHeight();
					if (insets != null)
					{
						blockSize -= insets.top + insets.bottom;
						blockSize = Math.max(blockSize, 0);
					}
					blockSize = Math.min(blockSize, ONE_TOUCH_SIZE);
					// Example: width 200 and right inset 2 give 170, so the left button spans 172
					// to 186 and the right button 186 to 200.
					extraX = SplitPaneDivider.this.getWidth() - (insets != null ? insets.right : 0) - 2 * (ONE_TOUCH_SIZE << 1);
					// Example: height 11 and blockSize 7 give y = 2.
					int y = (c.getSize().height - blockSize) / 2;
					leftButton.setBounds(extraX + ONE_TOUCH_OFFSET, y, blockSize << 1, blockSize);
					rightButton.setBounds(extraX + ONE_TOUCH_OFFSET + (ONE_TOUCH_SIZE << 1), y, blockSize << 1, blockSize);
				}
			}

			/**
			 * Height is the button's minimum height plus the vertical insets (7 + 4 = 11) and at
			 * least that button height; width is 1, so the view's width comes from the panes.
			 */
			@Override
			public Dimension minimumLayoutSize(Container c)
			{
				if (c != SplitPaneDivider.this)
					return new Dimension(0, 0);

				Dimension buttonMinSize = leftButton != null ? leftButton.getMinimumSize() : new Dimension();
				Insets insets = SplitPaneDivider.this.getInsets();
				int width = Math.max(buttonMinSize.height, 2);
				int height = width;
				int size = 0 + buttonMinSize.height;
				if (insets != null)
				{
					size += insets.top + insets.bottom;
				}
				height = Math.max(height, size);

				width = 1;
				return new Dimension(width, height);
			}

			@Override
			public Dimension preferredLayoutSize(Container c)
			{
				return minimumLayoutSize(c);
			}

			@Override
			public void removeLayoutComponent(Component c)
			{
			}

			@Override
			public void addLayoutComponent(String string, Component c)
			{
			}
		}
	}

	/**
	 * Demo showing two labels in a 200-pixel-square frame.
	 */
	public static void main(String[] args) throws Exception
	{
		JFrame frame = new JFrame();
		SplitView split = new SplitView();
		split.setTopComponent(new JLabel("TOP"));
		split.setBottomComponent(new JLabel("BOTTOM"));

		frame.setContentPane(split);
		frame.setBounds(100, 100, 200, 200);
		frame.setVisible(true);

	}

	public int getDividerSize()
	{
		return divider.getPreferredSize().height;
	}

	public int getMinimumPaneSize()
	{
		return minimumPaneSize;
	}

	/**
	 * Takes effect at the next drag, since the bounds are computed from it on demand; no relayout
	 * is triggered.
	 */
	public void setMinimumPaneSize(int minimumPaneSize)
	{
		this.minimumPaneSize = minimumPaneSize;
	}

	/**
	 * Ignored while the bottom pane is hidden, which keeps CollapsedMaximum; it does not
	 * revalidate or update the cursor.
	 */
	public void setState(State value)
	{
		if (showBottomPane)
			state = value;
	}

	public State getState()
	{
		return state;
	}

	/**
	 * Clamps to 0..1 only, not to the minimum/maximum positions, and has an effect only in the
	 * Normal state at the next layout.
	 */
	public void setSplitterPosition(double position)
	{
		if (position < 0.0) position = 0.0;
		if (position > 1.0) position = 1.0;
		this.position = position;
	}

	public double getSplitterPosition()
	{
		return position;
	}
}
