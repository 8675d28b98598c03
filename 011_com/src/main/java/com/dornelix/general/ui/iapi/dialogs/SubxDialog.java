package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * JDialog that treats ESC as cancel and carries a DialogState for passing a result and value out.
 */
public class SubxDialog extends JDialog
{

	protected DialogState dialogState;

	public SubxDialog() throws HeadlessException
	{
		this((Frame)null, (String)null, false);
	}

	public SubxDialog(Frame owner) throws HeadlessException
	{
		this(owner, (String)null, false);
	}

	public SubxDialog(Frame owner, boolean modal) throws HeadlessException
	{
		this(owner, (String)null, modal);
	}

	public SubxDialog(Frame owner, String title) throws HeadlessException
	{
		this(owner, title, false);
	}

	public SubxDialog(Frame owner, String title, boolean modal)
	throws HeadlessException
	{
		super(owner, title, modal);

		// The component name mirrors the title only when a title is given.
		if (title != null) {
			setName(title);
		}

		wireInputMap();
		// The state starts with a null value. showDialog or setDialogState can replace it.
		dialogState = new DialogState(null);
	}

	public SubxDialog(Dialog owner) throws HeadlessException
	{
		this(owner, (String)null, false);
	}

	public SubxDialog(Dialog owner, boolean modal) throws HeadlessException
	{
		this(owner, (String)null, modal);
	}

	public SubxDialog(Dialog owner, String title) throws HeadlessException
	{
		this(owner, title, false);
	}

	public SubxDialog(Dialog owner, String title, boolean modal)
	throws HeadlessException
	{
		super(owner, title, modal);

		if (title != null) {
			setName(title);
		}

		wireInputMap();
		dialogState = new DialogState(null);
	}

	/**
	 * Walks up the parents to the nearest Dialog or Frame to use as owner. Reaching null gives an
	 * ownerless dialog, so this never returns null.
	 */
	public static SubxDialog createDialog(Component c, String title, boolean modal)
	throws HeadlessException
	{
		SubxDialog dialog = null;

		while (true)
		{
			if (c instanceof Dialog) {
				dialog = new SubxDialog((Dialog)c, title, modal);
				break;
			} else if (c instanceof Frame) {
				dialog = new SubxDialog((Frame)c, title, modal);
				break;
			} else if (c == null) {
				dialog = new SubxDialog((Frame)null, title, modal);
				break;
			}
			c = c.getParent();
		}

		return dialog;
	}

	/**
	 * Wire up a InputMap so that when the user hits ESC, we treat it as
	 * clicking the Cancel button.
	 */
	protected void wireInputMap()
	{
		AbstractAction dismissAction = new AbstractAction() {

			public void actionPerformed(ActionEvent e)
			{
				// if the dialog is buttonless, we can't expect the client to
				// take a action to update dialogState.result. So we do it here
				if (dialogState != null) {
					// Cancel is recorded even under DO_NOTHING_ON_CLOSE, when the dialog stays
					// open.
					dialogState.result = ReturnState.State.Cancel;
				}

				switch (getDefaultCloseOperation()) {
					case JDialog.HIDE_ON_CLOSE:
						setVisible(false);
						break;
					case JDialog.DISPOSE_ON_CLOSE:
						setVisible(false);
						dispose();
						break;
					default:
						break;
				}
			}
		};

		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever component has focus.
		InputMap imap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		ActionMap map = getRootPane().getActionMap();
		map.put("escape", dismissAction);

	}

	@Override
	public void setContentPane(Container contentPane)
	{
		super.setContentPane(contentPane);

		// This back-link lets the pane reach the dialog's state and dispose it.
		if (contentPane instanceof DialogContentPane) {
			((DialogContentPane)contentPane).setDialog(this);
		}
	}

	/**
	 * Attempt to center the window over its owner, keeping it within the
	 * owner's screen where possible.  Without a visible owner the window is
	 * centered on the screen.
	 *
	 * @return always true
	 */
	public static boolean centerToOwner(Window child)
	{
		Window owner = child.getOwner();
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogDim = child.getSize();
		Dimension ownerDim = null;
		Point ownerLoc = null;
		Point screenLoc = null;

		// With no visible owner, the default screen at 0,0 stands in for the owner.
		if (owner == null || !owner.isVisible())
		{
			screenLoc = new Point(0, 0);
			ownerLoc = screenLoc;
			ownerDim = screenDim;
		}
		else
		{
			ownerDim = owner.getSize();
			ownerLoc = owner.getLocation();

			GraphicsConfiguration gc = owner.getGraphicsConfiguration();
			Rectangle bounds = gc.getBounds();
			screenDim = bounds.getSize();
			screenLoc = bounds.getLocation();
		}

		// Compute center of owner
		Point newLoc = new Point();

		// For example, owner x 100 and width 800 with dialog width 400 gives 100 + 400/2 = 300. It
		// is then clamped to the screen. If the dialog is wider than the screen, max wins and its
		// left edge sits at the screen's left.
		newLoc.x =
			Math.max(screenLoc.x, // avoid off screen to the left
					 Math.min(screenLoc.x + screenDim.width - dialogDim.width,
							  ownerLoc.x + (ownerDim.width - dialogDim.width) / 2));
		newLoc.y =
			Math.max(screenLoc.y, // avoid off screen to the top
					 Math.min(screenLoc.y + screenDim.height - dialogDim.height,
							  ownerLoc.y + (ownerDim.height - dialogDim.height) / 2));

		child.setLocation(newLoc);
		return true;
	}

	/**
	 * Wrapper to facilitate calling utility function as instance method.
	 */
	public void centerToOwner()
	{
		centerToOwner(this);
	}

	/**
	 * Sets the height of this dialog so that its client area is at least the
	 * given number of pixels high.
	 *
	 * @param contentHeight the desired height of the client area
	 */
	protected void adjustHeightToFit(int contentHeight)
	{
		JFrame frame = null;

		Window owner = this.getOwner();

		// This only acts when the owner is a JFrame, and then it uses that frame's border sizes
		// for this dialog.
		if (owner instanceof JFrame) {
			frame = (JFrame)owner;

			Point contentScreenLoc = new Point(0, 0);
			SubxSwingUtilities.convertPointToScreen(contentScreenLoc, frame.getRootPane());

			Point frameScreenLoc = new Point(0, 0);
			SubxSwingUtilities.convertPointToScreen(frameScreenLoc, frame);

			// For example, top 30, bottom 8 and content 400 give a height of 438. The height only
			// ever grows.
			int top = contentScreenLoc.y - frameScreenLoc.y;
			int bottom = frame.getHeight() - (top + frame.getRootPane().getHeight());

			int newHeight = top + contentHeight + bottom;

			Dimension original = getSize();

			// over cautious, but nonetheless nice
			setSize(original.width, Math.max(original.height, newHeight));
		}
	}

	/**
	 * Closes the dialog as its close box would, through WINDOW_CLOSING, so the default close
	 * operation and the window listeners apply.
	 */
	public void close()
	{
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Shows the content pane in the dialog (see SubxOptionPane.showDialog) and returns how it was
	 * left.
	 */
	public static DialogState showDialog(SubxDialog dialog, DialogContentPane contentPane)
	{
		return SubxOptionPane.showDialog(dialog, contentPane);
	}

	/**
	 * This is the mechanism to pass data in and out of this dialog. When it is
	 * dismissed, the DialogState allows us to return the return code and some
	 * return information object.
	 *
	 * @return the DialogState for this dialog
	 */
	public DialogState getDialogState()
	{
		return dialogState;
	}

	/**
	 * Registers the state object for this dialog.
	 *
	 * @param state the desired dialog state
	 */
	public void setDialogState(DialogState state)
	{
		dialogState = state;
	}
}
