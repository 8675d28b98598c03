/*
 * Shows a borderless dialog that draws its own title bar, icon, border and close button through a
 * custom root pane. Both full constructors store the optional close handler and call initFrame,
 * which styles that root pane and attaches the activation listener and the drag handler. Title bar
 * colours and border follow whether the dialog or its owner is active, as recomputed by
 * updateActiveWindow. The createDialog factories pick an owner from a component's ancestors, and
 * moveWindow and sizeWindow only move the mouse pointer onto the title bar or the bottom-right
 * corner.
 */
package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.swing.IUndecoratedWindow;
import com.dornelix.general.ui.iapi.swing.SubxUndecoratedFrame;
import com.dornelix.general.ui.iapi.swing.SubxUndecoratedRootPane;
import com.dornelix.general.ui.iapi.swing.UndecoratedFrameHelper;
import com.dornelix.general.ui.iapi.swing.UndecoratedWindowDragHandler;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.border.Border;

public class SubxUndecoratedDialog extends SubxDialog implements IUndecoratedWindow
{
	private JButton closeButton;

	/**
	 * Optional; when null, close falls back to a WINDOW_CLOSING event.
	 */
	private CloseHandler closeHandler;

	public SubxUndecoratedDialog() throws HeadlessException
	{
		this((Frame) null);
	}

	public SubxUndecoratedDialog(Frame owner) throws HeadlessException
	{
		this(owner, null);
	}

	public SubxUndecoratedDialog(Frame owner, boolean modal) throws HeadlessException
	{
		this(owner, null, modal);
	}

	public SubxUndecoratedDialog(Frame owner, String title) throws HeadlessException
	{
		this(owner, title, false);
	}

	public SubxUndecoratedDialog(Frame owner, String title, boolean modal) throws HeadlessException
	{
		this(owner, title, modal, null);
	}

	public SubxUndecoratedDialog(Frame owner, String title, boolean modal, CloseHandler handler) throws HeadlessException
	{
		super(owner, title, modal);
		closeHandler = handler;
		initFrame();
	}

	public SubxUndecoratedDialog(Dialog owner) throws HeadlessException
	{
		this(owner, null);
	}

	public SubxUndecoratedDialog(Dialog owner, boolean modal) throws HeadlessException
	{
		this(owner, null, modal);
	}

	public SubxUndecoratedDialog(Dialog owner, String title) throws HeadlessException
	{
		this(owner, title, false);
	}

	public SubxUndecoratedDialog(Dialog owner, String title, boolean modal) throws HeadlessException
	{
		this(owner, title, modal, null);
	}

	public SubxUndecoratedDialog(Dialog owner, String title, boolean modal, CloseHandler handler) throws HeadlessException
	{
		super(owner, title, modal);
		closeHandler = handler;
		initFrame();
	}

	/**
	 * Runs once from the two full constructors; the casts below rely on createRootPane having
	 * returned a SubxUndecoratedRootPane during super construction.
	 */
	void initFrame()
	{
		setUndecorated(true);
		setBackground(ColorUtilities.cTransparent);
		SubxUndecoratedRootPane rootPane = (SubxUndecoratedRootPane) getRootPane();
		rootPane.setBorder(this.createBorder());

		addWindowListener(new UndecoratedFrameHelper.WindowActivationHandler(this));
		if (this.getOwner() != null)
		{
			updateIcon(getOwner().getIconImages());
		}
		rootPane.setTitle(this.getTitle());
		// The close button is added but stays hidden until setShowCloseButton(true).
		closeButton = SubxUndecoratedFrame.createStandardCloseButton(this::close);
		rootPane.addButton(closeButton);
		closeButton.setVisible(false);

		UndecoratedWindowDragHandler handler = new UndecoratedWindowDragHandler(this);
		rootPane.addMouseMotionListener(handler);
		rootPane.addMouseListener(handler);

		// Sets the initial title bar colours and border for the current activation state.
		updateActiveWindow();
	}

	public void setShowCloseButton(boolean show)
	{
		closeButton.setVisible(show);
	}

	@Override
	public void updateActiveWindow()
	{
		SubxUndecoratedRootPane rootPane = (SubxUndecoratedRootPane) getRootPane();
		// Counts the dialog as active also while its owner is active, so the title bar keeps its
		// active colours when focus sits on the owner.
		rootPane.updateTitleBarColors(isActive() || (getOwner() != null && getOwner().isActive()));
		// The border is rebuilt because it depends on isActive.
		rootPane.setBorder(createBorder());
	}

	@Override
	public void setTitle(String title)
	{
		super.setTitle(title);
		((SubxUndecoratedRootPane) getRootPane()).setTitle(title);
	}

	@Override
	public void setIconImage(Image image)
	{
		super.setIconImage(image);
		((SubxUndecoratedRootPane) getRootPane()).setIconImage(image);
	}

	private void updateIcon(List<Image> icons)
	{
		for (Image image : icons)
		{
			// Uses the first owner icon under 26 pixels high; an image whose height is not yet
			// known reports -1 and is also taken.
			if (image.getHeight(null) < 26)
			{
				setIconImage(image);
				break;
			}
		}
	}

	protected Border createBorder()
	{
		return UndecoratedFrameHelper.createBorder(this, this.isActive());
	}

	/**
	 * Walks up the parent chain to the nearest Dialog or Frame as owner; for example a button in a
	 * JFrame yields a Frame-owned dialog, and a chain ending in null yields an ownerless one.
	 */
	public static SubxUndecoratedDialog createDialog(Component c, String title, boolean modal) throws HeadlessException
	{
		while (!(c instanceof Dialog))
		{
			if (c instanceof Frame)
			{
				return new SubxUndecoratedDialog((Frame) c, title, modal);
			}

			if (c == null)
			{
				return new SubxUndecoratedDialog((Frame) null, title, modal);
			}

			c = c.getParent();
		}

		return new SubxUndecoratedDialog((Dialog) c, title, modal);
	}

	public static SubxUndecoratedDialog createDialog(Component c, String title, boolean modal, CloseHandler dismissAction) throws HeadlessException
	{
		while (!(c instanceof Dialog))
		{
			if (c instanceof Frame)
			{
				return new SubxUndecoratedDialog((Frame) c, title, modal, dismissAction);
			}

			if (c == null)
			{
				return new SubxUndecoratedDialog((Frame) null, title, modal, dismissAction);
			}

			c = c.getParent();
		}

		return new SubxUndecoratedDialog((Dialog) c, title, modal, dismissAction);
	}

	@Override
	protected JRootPane createRootPane()
	{
		return new SubxUndecoratedRootPane(this);
	}

	/**
	 * Dialogs cannot be minimized, so minimize does nothing and isMinimized is always false.
	 */
	@Override
	public boolean canMinimize()
	{
		return false;
	}

	@Override
	public boolean isMinimized()
	{
		return false;
	}

	@Override
	public void minimize()
	{
		//Empty
	}

	/**
	 * Runs the close handler given at construction; without one the dialog closes as the system
	 * close box would, through WINDOW_CLOSING.
	 */
	@Override
	public void close()
	{
		if (closeHandler != null)
			closeHandler.close(this);
		else
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Places the pointer at the horizontal centre, 2 pixels below the top edge; a Robot failure is
	 * silently ignored and the pointer stays put.
	 */
	@Override
	public void moveWindow()
	{
		try
		{
			Point loc = this.getLocationOnScreen();
			int x = loc.x + getWidth() / 2;
			int y = loc.y + 2;
			Robot robot = new Robot();
			robot.mouseMove(x, y);
		}
		catch (AWTException e)
		{
			//Do nothing
		}
	}

	/**
	 * Places the pointer 5 pixels inside the bottom-right corner; getLocationOnScreen requires the
	 * dialog to be showing.
	 */
	@Override
	public void sizeWindow()
	{
		try
		{
			Point loc = this.getLocationOnScreen();
			int x = loc.x + getWidth() - 5;
			int y = loc.y + getHeight() - 5;
			Robot robot = new Robot();
			robot.mouseMove(x, y);
		}
		catch (AWTException e)
		{
			//Do nothing
		}
	}

	/**
	 * Returns the dialog itself as the window the interface operates on.
	 */
	@Override
	public Window getActualWindow()
	{
		return this;
	}
}
