package com.dornelix.general.ui.iapi.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JRootPane;

/**
 * Window interface for undecorated Dialogs or Frames.
 */
public interface IUndecoratedWindow {

	/** Implementation of java.awt.Component */
	Dimension getSize();

	/** Implementation of java.awt.Component */
	Point getLocation();

	/** Implementation of java.awt.Component */
	void setLocation(int x, int y);
	
	/** Implementation of java.awt.Component */
	Rectangle getBounds();
	
	/** Implementation of java.awt.Component */
	void setBounds(int x, int y, int width, int height);
	
	/** Implementation of java.awt.Container (inherited by java.awt.Window) */
	void doLayout();
	
	/** Implementation of java.awt.Window */
	void setCursor(Cursor cursor);
	
	/** Implementation of java.awt.Window */
	boolean isResizable();
	
	/** Implementation of javax.swing.RootPaneContainer */
	JRootPane getRootPane();
	
	/** Implementation of SubxWindow */
	boolean canMinimize();
	
	/** Implementation of SubxWindow */
	boolean isMinimized();
	
	/** Implementation of SubxWindow */
	void minimize();
	
	/** Implementation of SubxWindow */
	void close();
	
	/** Implementation of SubxWindow - Move the window into position */
	void moveWindow();
	
	/** Implementation of SubxWindow - Resize the window */
	void sizeWindow();
	
	/** Implementation of SubxWindow - Update window status */
	void updateActiveWindow();
	
	/** Returns the underlying java.awt.Window */
	Window getActualWindow();	
}
