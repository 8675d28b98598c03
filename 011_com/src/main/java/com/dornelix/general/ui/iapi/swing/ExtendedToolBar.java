package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * An extended toolbar that can hold more components than would fit in the size of the toolbar. Components that do
 * not fit are hidden and made accessible through a "more" button, which shows them in a popup. This type of toolbar
 * has built in layout behavior.
 */
public class ExtendedToolBar extends ToolBar {
	/**
	 * Components that did not fit in the last layout pass. Every layout pass that is not frozen
	 * rebuilds this list, and the "more" popup shows it.
	 */
	List<JComponent> extraButtons = new ArrayList<>();
	JButton moreButton;
	/**
	 * True while the popup is open. The hidden components then belong to the popup toolbar, so
	 * this toolbar must neither lay out nor change size until restoreButtons runs.
	 */
	boolean freezeLayout=false;
	private int spacing = 2;

	/**
	 * Creates a new extended toolbar with the input name.
	 * 
	 * @param name the name of the toolbar, given to the super-class.
	 */
	public ExtendedToolBar(String name) {
		super(name);
		setLayout(new ExtendedToolBarLayoutManager());
		moreButton = new InspectorToolBarButton(new MoreAction());
		// The more button is an ordinary child, so it is laid out with the others. It is excluded
		// from every size sum.
		add(moreButton);
	}

	private class MoreAction extends AbstractInspectorAction<Void> {
		MoreAction() {
			setTooltip(Messages.getString("ToolBarV6.MoreActions"));
			setIcon(Images.instance().getIcon("MoreIconsElipsis.png"));
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void performAction(ActionEvent e) {
			showActionPopup();
		}

		private void showActionPopup() {
			freezeLayout=true;
			JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
			toolbar.setBackground(ExtendedToolBar.this.getBackground());
			toolbar.setFloatable(false);
			toolbar.setAlignmentX(Component.CENTER_ALIGNMENT);
			toolbar.setBorder(new EmptyBorder(2, 4, 2, 4));
			for (JComponent comp : extraButtons) {
				// Adding to the popup toolbar takes comp out of this toolbar, since a component
				// has only one parent.
				toolbar.add(comp);
				comp.setAlignmentX(Component.CENTER_ALIGNMENT);
				if (comp instanceof JButton) {
					JButton button = (JButton) comp;
					button.updateUI();
				}
			}

			JComponent contents = new SubxComponent();
			contents.setLayout(new BorderLayout());
			contents.add(toolbar, BorderLayout.CENTER);
			contents.setBorder(LineBorder.createGrayLineBorder());	// FIXME How to use theme color?
			Point p = new Point(0, 0); 
			SwingUtilities.convertPointToScreen(p, moreButton);
			// the hidden components are moved back into this toolbar when the popup closes
			SubxPopupWidgetFactory.getSharedInstance().showPopup(
					moreButton, contents, p.x, p.y, true, x->restoreButtons(), null);
		}
	}
	/**
	 * Components lent to the popup keep their actions; they come back when it closes.
	 */
	@Override
	protected void unwire(Component component) {
		if (!freezeLayout)
			super.unwire(component);
	}

	/**
	 * Hidden components are always a trailing run, so appending them in list order restores their
	 * original order.
	 */
	void restoreButtons() {
		for (JComponent button : extraButtons) {
			add(button);
		}
		freezeLayout=false;
	}

	private class ExtendedToolBarLayoutManager implements LayoutManager {
		@Override
		public void addLayoutComponent(String name, Component comp) {}

		@Override
		public void removeLayoutComponent(Component comp) {}

		@Override
		public Dimension preferredLayoutSize(final Container parent) {
			// While frozen, reporting the current size keeps the toolbar from resizing after its
			// children moved into the popup.
			if(freezeLayout) {
				return parent.getSize();
			}
			Dimension dim;
			synchronized(parent.getTreeLock()) {
				Insets insets = parent.getInsets();
				dim = new Dimension();
				int orientation = ((JToolBar)parent).getOrientation();
				if (orientation == JToolBar.HORIZONTAL) {
					Arrays.stream(parent.getComponents()).forEach(c->{
						if (c != moreButton) {
							/* Ignore the more button */
							Dimension d = c.getPreferredSize();
							// Each component adds its width plus spacing. For example, three 20px
							// buttons with 2px insets each side give 3*(20+2)+4 = 70.
							dim.width += d.width + spacing;
							dim.height = Math.max(dim.height, d.height);
						}
					});
				} else {
					Arrays.stream(parent.getComponents()).forEach(c->{
						if (c != moreButton) {
							/* Ignore the more button */
							Dimension d = c.getPreferredSize();
							dim.height+=d.height+spacing;
							dim.width=Math.max(dim.width, d.width);
						}
					});
				}
				dim.width += insets.left + insets.right;
				dim.height += insets.top + insets.bottom;
			}
			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Dimension dim;
			synchronized(parent.getTreeLock()) {
				Insets insets = parent.getInsets();
				dim = new Dimension();
				int orientation = ((JToolBar)parent).getOrientation();
				if (orientation == JToolBar.HORIZONTAL) {
					Arrays.stream(parent.getComponents()).forEach(c->{
						if (c != moreButton) {
							Dimension d = c.getMinimumSize();
							dim.width += d.width + spacing;
							dim.height = Math.max(dim.height, d.height);
						}
					});
				} else {
					Arrays.stream(parent.getComponents()).forEach(c->{
						if (c != moreButton) {
							Dimension d = c.getMinimumSize();
							dim.height += d.height + spacing;
							dim.width = Math.max(dim.width, d.width);
						}
					});
				}
				dim.width += insets.left + insets.right;
				dim.height += insets.top + insets.bottom;
			}
			return dim;
		}

		@Override
		public void layoutContainer(Container parent) {
			if(freezeLayout) {
				return;
			}
			// Cleared before each pass, then refilled with the components this pass finds
			// overflowing.
			extraButtons.clear();
			synchronized(parent.getTreeLock()) {
				int orientation = ((JToolBar)parent).getOrientation();
				if (orientation == JToolBar.HORIZONTAL) {
					doLayoutHorizontal(parent);
				} else {
					doLayoutVertical(parent);
				}
			}
		}
	}

	private void doLayoutHorizontal(Container parent) {
		Insets insets = parent.getInsets();
		int availWidth = parent.getWidth()-(insets.left+insets.right);
		// The toolbar has no width before its first layout.
		if (availWidth <= 0) {
			// we can't know the window width will be correct before it is laid out. But
			// we need to determine what will fit. So fake it by using the full screen size;
			availWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		}
		int parentHeight = getHeight()-(insets.top+insets.bottom);
		boolean needsMoreButton=false;
		Dimension sz = moreButton.getPreferredSize();
		int x = insets.left;
		int y = insets.top;
		int end = parent.getComponentCount();
		int xR=x;
		for(int n=0;n<end;n++) {
			Component c = parent.getComponent(n);
			if (c == moreButton) {
				continue;
			}
			Dimension cSize = c.getPreferredSize();
			xR+=cSize.width+spacing;
		}
		
		// Slack left after every preferred width; only a SpaceFillingSeparator receives it. For
		// example, avail 500 with left inset 2 and two 100px buttons gives xR = 2+102+102 = 206,
		// so remainingWidth = 294.
		int remainingWidth=availWidth-xR;
		
		for(int n=0;n<end;n++) {
			Component c = parent.getComponent(n);
			
			if (c == moreButton) {
				continue;
			}
			Dimension cSize = c.getPreferredSize();
			// Once one component overflows, every later one is hidden too.
			if (needsMoreButton) {
				c.setBounds(x,y,0,0);
				extraButtons.add((JComponent) c);
			} else {
				int width = cSize.width;
				if (c instanceof SpaceFillingSeparator && remainingWidth > 0) {
					width = remainingWidth;
				}
				// This section attempt to determine if there will be enough room for all the
				// component if say this next component is last or that more button must also fit.
				needsMoreButton = (x + width > availWidth);
				// Every component but the last must also leave room for the more button, since the
				// button would follow it.
				needsMoreButton |= (n < end-1 && (x+width+sz.width > availWidth));
				if (needsMoreButton) {
					c.setBounds(x,y,0,0);
					extraButtons.add((JComponent) c);
				} else if (c instanceof SpaceFillingSeparator) {
					// Filling Separators do not display; they only take up the remaining width.
					if(remainingWidth>0) {
						c.setBounds(x,y,remainingWidth,0);
					} else {
						c.setBounds(x,y,0,0);
					}
					x+=c.getWidth()+spacing;
				} else {
					if (c instanceof JSeparator) {
						// Separators take the more button's height, centred in the bar, whatever
						// their own preferred height.
						c.setBounds(x, y+Math.max(0, (parentHeight-sz.height)/2), cSize.width, sz.height);
					} else {
						c.setBounds(x, y+Math.max(0, (parentHeight-cSize.height)/2), cSize.width, cSize.height);
					}
					x+=c.getWidth()+spacing;
				}
			}
		}
		if (needsMoreButton) {
			// Placed directly after the last visible component, spanning the full inner height.
			moreButton.setBounds(x, y, sz.width, parentHeight);
		} else {
			// A zero size hides the button while it stays a child.
			moreButton.setBounds(x, y, 0, 0);
		}
	}

	/**
	 * Same algorithm as doLayoutHorizontal, with the width and height roles swapped.
	 */
	private void doLayoutVertical(Container parent) {
		Insets insets = parent.getInsets();
		int availHeight = parent.getHeight()-(insets.top+insets.bottom);
		if (availHeight <= 0) {
			// we can't know the window height will be correct before it is laid out. But
			// we need to determine what will fit. So fake it by using the full screen size;
			availHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		}
		int parentWidth = getWidth()-(insets.left+insets.right);
		boolean needsMoreButton=false;
		Dimension sz = moreButton.getPreferredSize();
		int x = insets.left;
		int y = insets.top;
		int end = parent.getComponentCount();
		int yR=y;
		for(int n=0;n<end;n++) {
			Component c = parent.getComponent(n);
			if (c == moreButton) {
				continue;
			}
			Dimension cSize = c.getPreferredSize();
			yR+=cSize.height+spacing;
		}
		
		int remainingHeight=availHeight-yR;
		
		for(int n=0;n<end;n++) {
			Component c = parent.getComponent(n);
			
			if (c == moreButton) {
				continue;
			}
			Dimension cSize = c.getPreferredSize();
			if (needsMoreButton) {
				c.setBounds(x,y,0,0);
				extraButtons.add((JComponent) c);
			} else {
				int height = cSize.height;
				if (c instanceof SpaceFillingSeparator && remainingHeight > 0) {
					height = remainingHeight;
				}
				needsMoreButton = ((y+height) > availHeight);
				needsMoreButton |= (n < end-1 && ((y+height)+sz.height > availHeight));
				if (needsMoreButton) {
					c.setBounds(x,y,0,0);
					extraButtons.add((JComponent) c);
				} else if (c instanceof SpaceFillingSeparator) {
					if(remainingHeight>0) {
						c.setBounds(x,y,0,remainingHeight);
					} else {
						c.setBounds(x,y,0,0);
					}
					y+=c.getHeight()+spacing;
				} else {
					if (c instanceof JSeparator) {
						c.setBounds(x+Math.max(0, (parentWidth-sz.width)/2), y, cSize.width, sz.height);
					} else {
						c.setBounds(x+Math.max(0, (parentWidth-cSize.width)/2), y, cSize.width, cSize.height);
					}
					y+=c.getHeight()+spacing;
				}
			}
		}
		if (needsMoreButton) {
			moreButton.setBounds(x, y, parentWidth, sz.height);
		} else {
			moreButton.setBounds(x, y, 0, 0);
		}
	}

	/**
	 * Never paints. It takes the leftover length so that components after it are pushed to the far
	 * end.
	 */
	public static class SpaceFillingSeparator extends JPanel {
		public SpaceFillingSeparator() {
			super();
			setOpaque(false);
		}
	}
}
