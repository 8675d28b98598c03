/*
 * Builds an undecorated JFrame whose border, title, icon and buttons are drawn by a
 * SubxUndecoratedRootPane, which createRootPane makes and getRootPane later returns. When
 * showTitleBar is true, the constructor path adds minimize and close buttons to that root pane and
 * installs a drag handler on it. updateActiveWindow recolours the title bar, border and button
 * icons by active state. The move and size methods move the mouse pointer with a Robot, and a
 * minimize and deiconify pair switches the background of owned dialogs.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxUndecoratedDialog;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.border.Border;

public class SubxUndecoratedFrame extends JFrame implements IUndecoratedWindow {

	/**
	 * Loaded once per class and shared by every frame and by createStandardCloseButton.
	 */
	private static ImageIcon closeIcon            = Images.instance().getIcon("Close.png");
	private static ImageIcon closeInactiveIcon    = Images.instance().getIcon("Close_gray.png");
	private static ImageIcon minimizeIcon         = Images.instance().getIcon("Minimize.png");
	private static ImageIcon minimizeInactiveIcon = Images.instance().getIcon("Minimize_gray.png");

	/**
	 * When false, closeButton and minButton stay null, so updateActiveWindow and setIconImages
	 * check this flag before using them.
	 */
	private boolean showTitleBar;
	private JButton closeButton;
	private JButton minButton;
	
	public SubxUndecoratedFrame() throws HeadlessException {
		this("");
	}
	
	public SubxUndecoratedFrame(String title) throws HeadlessException {
		this(title, true);
	}
	
	public SubxUndecoratedFrame(String title, boolean showTitleBar) throws HeadlessException {
		super(title);
		
		// Must be set before initializeUndecoratedWindow, which reads it to decide whether to
		// build the title bar.
		this.showTitleBar = showTitleBar;
		
		initializeUndecoratedWindow();
	}
	
	protected void initializeUndecoratedWindow() {
		setUndecorated(true);
		addWindowListener(new UndecoratedFrameHelper.WindowActivationHandler(this));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeiconified(WindowEvent e) {
				// On restore, owned SubxUndecoratedDialog windows get their transparent background
				// back; minimize sets owned SubxDialog windows to white.
				CollectionUtilities.restrict(Arrays.stream(Window.getWindows()), SubxUndecoratedDialog.class)
					.filter(d -> d.getOwner() == SubxUndecoratedFrame.this)
					.forEach(d -> d.setBackground(ColorUtilities.cTransparent));
			}
		});

		setBackground(ColorUtilities.cTransparent);
		
		// The cast holds because createRootPane returns a SubxUndecoratedRootPane.
		SubxUndecoratedRootPane rootPane = (SubxUndecoratedRootPane) getRootPane();
		rootPane.setBorder(createBorder());
		
		if(showTitleBar){
			rootPane.setTitle(getTitle());		
			minButton = new JButton(new SimpleAction(minimizeIcon, this::minimize));
			minButton.setRolloverIcon(minimizeIcon);
			minButton.setFocusable(false);
			minButton.setToolTipText(Messages.getString("SubxFrame.MinimizeButtonTooltip"));
			rootPane.addButton(minButton);

			closeButton = createStandardCloseButton(this::close);
			rootPane.addButton(closeButton);
			
			installDragHandlers(rootPane);
		}
		
	}
		
	/**
	 * Static so other windows can build the same close button with their own close action.
	 */
	public static JButton createStandardCloseButton(Runnable closeAction) {
		JButton closeButton = new JButton(new SimpleAction(closeIcon, closeAction));
		closeButton.setRolloverIcon(closeIcon);
		closeButton.setFocusable(false);
		closeButton.putClientProperty("Button.rolloverBackground", Color.decode("#DA5C5C"));
		closeButton.putClientProperty("Button.pressedBackground", Color.decode("#C04242"));
	    closeButton.setToolTipText(Messages.getString("SubxFrame.CloseButtonTooltip"));

	    return closeButton;	    
	}
	
	@Override
	public void updateActiveWindow() {
		boolean active = isActive();
		SubxUndecoratedRootPane rootPane = (SubxUndecoratedRootPane) getRootPane();
		rootPane.updateTitleBarColors(active);
		// The border is rebuilt because createBorder depends on whether the frame is active.
		rootPane.setBorder(createBorder());

        if (showTitleBar){
    		if (active) {
    			closeButton.setIcon(closeIcon);
    			minButton.setIcon(minimizeIcon);
    		} else {
    			closeButton.setIcon(closeInactiveIcon);
    			minButton.setIcon(minimizeInactiveIcon);
    		}
        }
		

	}

	// Outside OS X, fill the area newly exposed when the frame grows.
	Dimension lastValidateSize = null;
	@Override
	public void validate() {
		if (!Platform.isOSX()) {
			// Fills only the strips the frame grew by: going from 400x300 to 500x300 fills x 400
			// to 500 over the full height. The first validate only records the size.
			if (lastValidateSize != null
					&&( lastValidateSize.width < getSize().width
								|| lastValidateSize.height < getSize().height)) {
				Graphics graphics = getGraphics();
				if (graphics != null) {
					graphics.setColor(SystemColor.activeCaptionBorder);
					if (lastValidateSize.width < getSize().width) {
						graphics.fillRect(lastValidateSize.width, 0, getSize().width - lastValidateSize.width, getSize().height);
					}
					if (lastValidateSize.height < getSize().height) {
						graphics.fillRect(0, lastValidateSize.height, getSize().width, getSize().height - lastValidateSize.height);
					}
					// getGraphics returns a new context, so it is disposed here.
					graphics.dispose();
				}
			}
			lastValidateSize = getSize();
		}
		super.validate();
	}
	
	protected Border createBorder() {
		return UndecoratedFrameHelper.createBorder(this, isActive());
	}
	
	// interface methods

 	@Override
	public void close() {
	 	// Sends WINDOW_CLOSING, so the frame's close operation and window listeners handle closing
	 	// as if the system close button were used.
	 	dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
	
 	@Override
	public boolean canMinimize(){
		return ! isMinimized();
	}
	
	@Override
	public boolean isMinimized() {
		int frameState = getExtendedState();
		// Tests only the ICONIFIED bit, so a state combined with MAXIMIZED_BOTH still counts as
		// minimized.
		return (frameState & Frame.ICONIFIED) != 0;
	}

	@Override
	public void minimize() {
		CollectionUtilities.restrict(Arrays.stream(getWindows()), SubxDialog.class)
			.filter(d -> d.getOwner() == this)
			.forEach(d -> d.setBackground(Color.white));
		// OR keeps the other state bits, such as maximized, when iconifying.
		setExtendedState(getExtendedState()| Frame.ICONIFIED);


	}
	
	@Override
	public void moveWindow(){
		try{
			Point loc = getLocationOnScreen();
			// Only moves the pointer to a point near the top edge; a frame at (100, 50), 600 wide,
			// gets (500, 60).
			int x = loc.x + getWidth()*2/3;
			int y = loc.y + 10;
			
			Robot robot = new Robot();
			robot.mouseMove(x, y);
		} catch(AWTException e){
			// the pointer cannot be moved; ignore
		}
	}

	@Override
	public void sizeWindow(){
		try{
			Point loc = getLocationOnScreen();
			// Puts the pointer 5 pixels inside the bottom-right corner; a frame at (100, 50) sized
			// 600x400 gets (695, 445).
			int x = loc.x + getWidth() - 5;
			int y = loc.y + getHeight() - 5;
			
			Robot robot = new Robot();
			robot.mouseMove(x, y);
		} catch(AWTException e){
			// the pointer cannot be moved; ignore
		}
	}
	
	@Override
	protected JRootPane createRootPane() {
		return new SubxUndecoratedRootPane(this);
	}

	// Delegate title to the root pane, which manages the visible one
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		((SubxUndecoratedRootPane) getRootPane()).setTitle(title);
	}

	// Delegate icon to the root pane, which manages the visible one
	@Override
	public synchronized void setIconImages(List<? extends Image> icons) {
		// The first icon shorter than 26 pixels goes to the title bar; getHeight(null) returns -1
		// while the height is unknown, and that also passes.
		super.setIconImages(icons);
		if(showTitleBar){
			for(Image icon : icons){
				if((icon.getHeight(null) < 26)){
					SubxUndecoratedRootPane root = (SubxUndecoratedRootPane) getRootPane();
					root.setIconImage(icon);
					break;
				}
			}
		}
	}

	protected void installDragHandlers(SubxUndecoratedRootPane semiDecoratedRoot) {

		// One handler receives both the motion and the button events on the root pane.
		UndecoratedWindowDragHandler handler = new UndecoratedWindowDragHandler(this);
		semiDecoratedRoot.addMouseMotionListener(handler);
		semiDecoratedRoot.addMouseListener(handler);
		
	}

	@Override
	public Window getActualWindow() {
		return this;
	}

}
