package com.dornelix.docking.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Holds the factory of the windows that docking windows float in; without one set, plain Swing
 * windows are made.
 */
public final class WindowFactoryRegistry
{
	private static final WindowFactoryRegistry cInstance = new WindowFactoryRegistry();

	private static final WindowFactory cSwingFactory = new WindowFactory()
	{
		public JDialog createDialog( final Component parent )
		{
			return new JDialog( parent != null ? javax.swing.SwingUtilities.getWindowAncestor( parent ) : null );
		}

		public JFrame createFrame()
		{
			return new JFrame();
		}
	};

	private volatile WindowFactory factory;

	public static WindowFactoryRegistry instance()
	{
		return cInstance;
	}

	private WindowFactoryRegistry()
	{
	}

	public void setDockingWindowFactory( final WindowFactory factory )
	{
		this.factory = factory;
	}

	public WindowFactory getDockingWindowFactory()
	{
		return factory != null ? factory : cSwingFactory;
	}
}
