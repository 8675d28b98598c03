/*
 * Gives undecorated windows their own title bar, drawn inside the root pane. A full-width banner
 * panel sits in the layered pane one layer below FRAME_CONTENT_LAYER. The icon, title label and
 * button strip are each created on first use and added at FRAME_CONTENT_LAYER on top of it.
 * SytalinRootLayout stacks the title bar, menu bar and content pane from top to bottom, and the
 * banner takes the height of the tallest title bar part. The icon opens a popup with minimize and
 * close actions when pressed, and closes the window on a left double-click. updateTitleBarColors
 * sends the active or inactive colors through UndecoratedFrameHelper, which also recolors every
 * child.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.Images;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/** Root pane with a custom title bar for undecorated windows */
public class SubxUndecoratedRootPane extends JRootPane{
	
	
	/** The icon component */
	protected IconComponent iconComponent;
	
	/** The window title */
	protected JLabel titleLabel;
	
	/** The title bar buttons */
	protected JComponent buttonsComponent;
	
	/** The top banner component */
	protected JComponent topBannerComponent;
	
    
    /** The parent frame */
    protected IUndecoratedWindow parentFrame;
    
    
    /**
     * Creates a new title bar and listeners
     */
    public SubxUndecoratedRootPane (IUndecoratedWindow parentFrame) {
    	// The window is stored because setIconImage later hands it to the icon component, whose
    	// close and minimize actions call it.
    	this.parentFrame = parentFrame;
    	
    	// The banner is always created, so topBannerComponent is never null after construction.
    	// setTitle, addButton, the layout and the drag handler read its colors or height without a
    	// null check.
    	topBannerComponent = new JPanel();
    	topBannerComponent.setOpaque(true);
    	topBannerComponent.setBackground( UIManager.getDefaults().getColor("logoDarkBackground") );
    	topBannerComponent.setForeground( UIManager.getDefaults().getColor("logoForeground") );
        // the banner lies just below the title bar components
        layeredPane.add(topBannerComponent, Integer.valueOf(JLayeredPane.FRAME_CONTENT_LAYER.intValue() - 1));
    }
    
    
    /** Updates the title bar colors */
	public void updateTitleBarColors(boolean active){
		            	
		// The banner is always recolored, while the other three parts are recolored only once
		// their setters have created them. updateColors recurses, so each button inside
		// buttonsComponent is recolored as well.
		UndecoratedFrameHelper.updateColorsForActiveFrame(topBannerComponent, active);
    	if (this.iconComponent != null)
    		UndecoratedFrameHelper.updateColorsForActiveFrame  (this.iconComponent, active);
    	if (this.buttonsComponent != null)
    		UndecoratedFrameHelper.updateColorsForActiveFrame(this.buttonsComponent, active);
        if (this.titleLabel != null)
        	UndecoratedFrameHelper.updateColorsForActiveFrame(this.titleLabel, active);

	}
	
	
	/** Sets the icon image */
	public void setIconImage(Image icon){	
		// A null icon keeps the component but clears its icon. IconComponent then reports 0x0, so
		// the layout leaves no gap and the title can start at x = 0.
		if (icon != null) {
			if (this.iconComponent == null) {
				iconComponent = createIconComponent();
				this.layeredPane.add(this.iconComponent,  JLayeredPane.FRAME_CONTENT_LAYER);
			} 
			iconComponent.setIcon(new javax.swing.ImageIcon(icon));
		} else {
			if (this.iconComponent != null)
				this.iconComponent.setIcon(null);
		}
		// invalidate marks the layout as stale, so the next validation recomputes the title bar
		// height and positions.
		invalidate();
		repaint();
	}
	
	@Override
	public String getUIClassID() {
		// The UI delegate is looked up under this key in the UIManager defaults instead of the
		// standard root pane key.
		return "UndecoratedRootPaneUI";
	}
	
	/** Creates the icon component */
	protected IconComponent createIconComponent(){
		IconComponent iconComponent = new IconComponent(parentFrame);
		
		// This 2/4 px border is added to the icon size in IconComponent.getMinimumSize. Its left
		// inset is also the x offset used for painting and for the hit test.
		iconComponent.setBorder(new EmptyBorder(2, 4, 2, 4));
		
		return iconComponent;
		
	}
	
    
	/** Sets the title */
	public void setTitle(String title){
		// A null title keeps the label but clears its text. Once created, the label is never
		// removed.
		if (title != null) {
			if (this.titleLabel == null){
		      this.titleLabel = new JLabel();
		      // The label starts with the banner's foreground; after that its colors change only
		      // through updateTitleBarColors.
		      this.titleLabel.setFont(UIManager.getFont("WindowFont").deriveFont(12.0f));
		      this.titleLabel.setBorder(new EmptyBorder(4, 5, 5, 5));
		      this.titleLabel.setForeground(this.topBannerComponent.getForeground());
			  this.layeredPane.add(this.titleLabel, JLayeredPane.FRAME_CONTENT_LAYER);
			}
		    this.titleLabel.setText(title);
		} else {
			if (this.titleLabel != null)
				this.titleLabel.setText(null);
		}
	    
		    invalidate();
		    repaint();
		
	}
	
	/** Adds a button (button panel is created if necessary) */
	public void addButton(final JButton button){
		// The strip is created once and holds every button added later. The MigLayout constraints
		// give insets of 0/4/0/6 px, and hidemode 2 collapses hidden buttons to zero size.
		if (this.buttonsComponent == null)
	    {
			this.buttonsComponent = new SubxComponent();
			this.buttonsComponent.setLayout(new net.miginfocom.swing.MigLayout("insets 0 4 0 6, hidemode 2"));
			this.layeredPane.add(this.buttonsComponent, JLayeredPane.FRAME_CONTENT_LAYER);
	    }
		// Each button copies the banner's background at the moment it is added; the strip's own
		// colors are set only by updateTitleBarColors.
		button.setBackground(this.topBannerComponent.getBackground());
		button.setMargin(new java.awt.Insets(2, 2, 2, 2));
		this.buttonsComponent.add(button, "gapx 2");
		invalidate ();
		repaint ();                  
		
	}
    
	/** Returns the icon component */
	public JComponent getIconComponent() {
		return this.iconComponent;
	}
	
	/** Returns the buttons component */
	public JComponent getButtonsComponent() {
		return this.buttonsComponent;
	}
	
	/** Implements the SytalinRootLayout */
	protected class
	SytalinRootLayout
	extends RootLayout {
		/** The constructor
         *
         */
		protected
		SytalinRootLayout() {
			super();
		}
		
		/** Returns the preferred size
         *
         */
		public Dimension
				preferredLayoutSize(Container parent)
		{
			// The width is the widest of the content pane, menu bar and title bar, plus the
			// insets; the height is their sum plus the insets. Example: content 400x300, menu
			// 350x20, title 380x24 and insets of 5 give 410x354.
			Insets i = getInsets();
			Dimension rd;
			if (contentPane != null) {
				rd = contentPane.getPreferredSize();
			} else {
				rd = parent.getSize();
			}
			Dimension mbd = getMenuBarPreferredSize();
			Dimension td = getTitleBarPreferredSize();
			// The stream always has three values, so getAsInt cannot fail.
			OptionalInt maxWidth = IntStream.of(rd.width, mbd.width, td.width).reduce(Math::max);
			return new Dimension(maxWidth.getAsInt() + i.left + i.right,
					td.height + rd.height + mbd.height + i.top + i.bottom);
		}
		
		/**
		 * Returns the preferred size of the title bar
		 */
		Dimension getTitleBarPreferredSize() {
			// Widths add up because icon, label and buttons sit side by side, and the height is
			// the tallest of them. An absent or hidden part counts as 0x0. Example: icon 24x20,
			// label 100x25 and buttons 60x22 give 184x25.
			Dimension td;
			 
			if (titleLabel != null && titleLabel.isVisible() ) {
				td = titleLabel.getPreferredSize();
			} else {
				td = new Dimension(0, 0);
			}

			Dimension icd;
			if (iconComponent != null && iconComponent.isVisible() ) {
		                                            
				icd = iconComponent.getPreferredSize();
			} else {
				icd = new Dimension(0, 0);
			}

			Dimension bcd;
			if (buttonsComponent != null && buttonsComponent.isVisible() ) {
		    	bcd = buttonsComponent.getPreferredSize();
			} else {
		    	bcd = new Dimension(0,0);
		    }

			return new Dimension(icd.width + td.width + bcd.width,
					Math.max(td.height, Math.max(bcd.height, icd.height)));
					
		}
		
		/**
		 * Returns the preferred size of the menu bar
		 */
		Dimension getMenuBarPreferredSize() {
			// A missing or hidden menu bar counts as 0x0, so its height drops out of both sizing
			// and layout.
			Dimension mbd;
		    if (menuBar != null && menuBar.isVisible() ) {
		    	mbd = menuBar.getPreferredSize();
			}
		    else {
		    	mbd = new Dimension(0,0);
		    }

			return  mbd;
		}
		
		
		
		/** Returns the minimum size
         *
         */
		public Dimension
				minimumLayoutSize(Container parent)
		{
			// The content pane is left out of the minimum: the width is the wider of the menu bar
			// and the title parts together, and the height is the title bar plus the menu bar. The
			// drag handler's getMinimumSize call on the root pane gets this value when it clamps
			// resizing.
			Insets i = getInsets();
			Dimension mbd;

			if (menuBar != null && menuBar.isVisible() ) {
				mbd = menuBar.getMinimumSize();
			}
			else {
				mbd = new Dimension(0, 0);
			}
			
			Dimension td;
		    if (titleLabel != null && titleLabel.isVisible() ) {
		    	td = titleLabel.getMinimumSize();
			} else {
		    	td = new Dimension(0,0);
			}
			
			Dimension icd;
			if (iconComponent != null && iconComponent.isVisible() ) {
		    	icd = iconComponent.getMinimumSize();
			} else {
		        icd = new Dimension(0,0);
			}

			Dimension bcd;
			if (buttonsComponent != null && buttonsComponent.isVisible() ) {
		    	bcd = buttonsComponent.getMinimumSize();
			} else {
		        bcd = new Dimension(0,0);
			}
			
			int width = Math.max(mbd.width, icd.width + td.width + bcd.width)
			   + i.left + i.right;
			int height = Math.max(td.height, Math.max(bcd.height, icd.height))
			   + mbd.height + i.top + i.bottom;
			return new Dimension(width, height);
			
		}
		
		/** Returns the maximum size
         *
         */
		public Dimension
				maximumLayoutSize(Container target)
		{
			// The width takes the smaller of the content pane and menu bar maxima, and the height
			// adds them; the title bar is not counted.
			Insets i = getInsets();
			Dimension mbd;
			
			if (menuBar != null && menuBar.isVisible() ) {
				mbd = menuBar.getMaximumSize();
			}
			else {
				mbd = new Dimension(0, 0);
			}
			
			Dimension rd;
			if (contentPane != null) {
				rd = contentPane.getMaximumSize();
			} else {
				// The insets, the menu bar height and 1 more are subtracted here because the
				// return adds the insets and menu bar height back, which gives Integer.MAX_VALUE -
				// 1 instead of overflowing.
				rd = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE -
						i.top - i.bottom - mbd.height - 1);
			}
			return new Dimension(Math.min(rd.width, mbd.width) + i.left + i.right,
					rd.height + mbd.height + i.top + i.bottom);
		}
		
		/** Layout containers
         *
         */
		public void
				layoutContainer(Container parent)
		{
			// The layered pane and glass pane fill the area inside the insets. The title bar
			// parts, menu bar and content pane are children of the layered pane, so their
			// coordinates start at 0.
			Rectangle b = parent.getBounds();
			Insets i = getInsets();
			int contentY = 0;
			int w = b.width - i.right - i.left;
			int h = b.height - i.top - i.bottom;
			
			if (layeredPane != null) {
				layeredPane.setBounds(i.left, i.top, w, h);
			}
			if (glassPane != null) {
				glassPane.setBounds(i.left, i.top, w, h);
			}
		    
            
			// Note: This is laying out the children in the layeredPane,
			// technically, these are not our children.
			Dimension icd = new Dimension(0, 0);
			Dimension mbd = new Dimension(0, 0);
			Dimension bcd = new Dimension(0, 0);
			Dimension td  = new Dimension(0, 0);
			
			// layout the title bar
			Dimension titleBarDim = getTitleBarPreferredSize();
			// The banner spans the full width at the title bar's preferred height. Each part is
			// then centered vertically inside it; for example, a 25 px bar and a 20 px icon give
			// dy = 2.
			topBannerComponent.setBounds(0, 0, w, titleBarDim.height);

			
			int left = 0;
			if(iconComponent != null && iconComponent.isVisible()){
				
				icd = iconComponent.getPreferredSize();
				int dy = Math.max(0, titleBarDim.height - icd.height) / 2 ;
				iconComponent.setBounds(0, dy, icd.width, icd.height);
				// left records where the icon ends, so the title is never placed over it.
				left = icd.width;
	   	
			}
			
			if(buttonsComponent != null && buttonsComponent.isVisible()) {
				bcd = buttonsComponent.getPreferredSize();
				int dy = Math.max(0, titleBarDim.height - bcd.height) / 2 ;
				buttonsComponent.setBounds(w - bcd.width, dy, bcd.width, bcd.height);
			}

			if(titleLabel != null && titleLabel.isVisible()) {
		            
		    	td = titleLabel.getPreferredSize();
		    	
		    	int x = 0;
		    	// The title is centered between the end of the icon and the start of the buttons,
		    	// but never starts left of the icon's end. Example: w=500, left=24, buttons 60 and
		    	// title 100 give (24+500-60-100)/2 = 182. With no buttons, (500-100)/2 gives 200.
		    	if (bcd.width > 0)
		    		x = Math.max(left, (left + w - bcd.width - td.width)/2);
		    	else 
		    		x = Math.max(left, (w - td.width)/2);
		    	
		    	int dy = Math.max(0, titleBarDim.height - td.height)/2;
		    	titleLabel.setBounds(x, dy, td.width, td.height);
	    	}
	    	
	    	// When every title part is absent the title bar height is 0, so the menu bar starts at
	    	// the top.
	    	contentY += titleBarDim.height;

						
			if (menuBar != null && menuBar.isVisible() ) {
				mbd = menuBar.getPreferredSize();
				menuBar.setBounds(0, contentY, w, mbd.height);
	
			}
			// mbd stays 0x0 when there is no visible menu bar. The content pane then starts right
			// under the title bar and takes all of the remaining height h - contentY.
			contentY += mbd.height;
			if (contentPane != null) {
				contentPane.setBounds(0, contentY, w,  h - contentY);
			}
		}
	}
	
	/** Returns the root layout
        *
        */
	@Override
	protected LayoutManager
			createRootLayout()
	{
		// JRootPane calls this from its own constructor, before the subclass fields are set. The
		// layout reads those fields only when it computes sizes, not when it is created.
		return new SytalinRootLayout();
	}
	
	/** Implements the icon component */
    private static class IconComponent
    extends JComponent {
        
    	/** The parent window */
        protected IUndecoratedWindow window;
        
        /** The popup menu */
        protected javax.swing.JPopupMenu popup;
	    
        /** The icon */
        private javax.swing.Icon icon;
        
        /** Creates a new icon component */
        private IconComponent(IUndecoratedWindow window){
        	
        	// The listeners are installed at construction, so the icon reacts to mouse input as
        	// soon as it is added.
        	this.window = window;
        	installHandlers();
        	
        }
        
        
        /** Installs mouse listeners */
        private void installHandlers(){
        	
        	addMouseListener(new MouseAdapter(){
        		
        		/** On double click on the icon, closes the window */
        		public void mouseClicked(MouseEvent e) {
                    // A left double-click on the icon first hides any open popup and clears it, so
                    // the next press builds a fresh menu, and then closes the window.
                    if ( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
                            && isIconHit(e.getPoint()) ) {
                        if (popup != null) {
                            popup.setVisible(false);
                            popup = null;
                        }
                        window.close();
                    }
                }
        		
        		/** Returns true if icon is hit */
        		private boolean isIconHit(Point p) {
                    // Only x is tested: a hit means x < left inset + icon width. Example: inset 4
                    // and a 16 px icon hit for x < 20. A null icon never hits.
                    javax.swing.Icon icon = getIcon();
                    Insets insets = getInsets();
                    if ( icon != null) {
                        return (p.x < insets.left + icon.getIconWidth());
                    }
                    return false;
                }
        		
        		/** On mouse pressed on icon, shows the menu*/
        		public void mousePressed(MouseEvent e) {
                    if ( isIconHit(e.getPoint()) ) {
                    	// The popup is built once and then reused. Before each show, update() is
                    	// called on every item's SimpleAction; the cast holds because createPopup
                    	// adds only SimpleActions.
                    	if (popup == null)
                            popup = createPopup();
                        for (Component comp : popup.getComponents()) {
                        	if (comp instanceof JMenuItem) {
                        		JMenuItem menuItem = (JMenuItem) comp;
                        		((SimpleAction)menuItem.getAction()).update();
                        	}
                        }
                        // The menu opens directly below the icon component.
                        popup.show(IconComponent.this, 0, getHeight());
                    }
                }
        		
        	});
        }
        
        /** Creates the popup menu */
        javax.swing.JPopupMenu createPopup() {
            javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
            
            // Minimize is given window::canMinimize as its second callback; Close is given none.
            // Close also shows Alt+F4 as its accelerator.
            SimpleAction action =
            		new SimpleAction(Messages.getString("SubxUndecoratedRootPane.Minimize"), 
            		window::minimize,
            		window::canMinimize
            );
           
            action.setIcon(Images.instance().getIcon("Minimize_blk.png"));
            menu.add(action);
            
            action = new SimpleAction(Messages.getString("SubxUndecoratedRootPane.Close"), window::close);
            action.setIcon(Images.instance().getIcon("Close_blk.png"));
            action.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
 
            menu.add(action);
        
            return menu;
        }
        
        /** Returns the preferred size */
        public Dimension getPreferredSize() {
            // The preferred size equals the minimum size: the icon plus its border, or 0x0 when
            // there is no icon or the component is hidden. Example: a 16x16 icon with the 2/4
            // border gives 24x20.
            return getMinimumSize();
        }
        
        /** Returns the minimum size */
        public Dimension getMinimumSize() {
            if ( icon != null && isVisible()) {
                Insets insets = getInsets();
                Dimension d = new Dimension(insets.left + insets.right,
                    insets.top + insets.bottom);
                d.width += icon.getIconWidth();
                d.height += icon.getIconHeight();
                return d;
            } else {
                return new Dimension(0, 0);
            }
        }
                
        /** Paints the icon */
        protected void paintComponent(Graphics g) {
           // Painting at the left and top insets matches the x range that isIconHit treats as the
           // icon.
           if ( icon != null ) {
                Insets insets = getInsets();
                icon.paintIcon(this, g, insets.left, insets.top);
            }
        }
        
        /** Sets the icon */
        public void setIcon(javax.swing.Icon icon) {
            // Setting the icon does not revalidate or repaint; setIconImage does both after
            // calling it.
            this.icon = icon;
        }
        
        /** Returns the icon*/
        public javax.swing.Icon getIcon() {
            return icon;
        }
    }

}
