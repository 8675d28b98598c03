package com.sytalin.ui.api.general;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Hook to paint an icon badge.
 */
public interface IIconDecorator extends IPluginReferencable, SubxPublicCloneable
{
	/**
	 * @param iconDecoratorSource the original decorator host.
	 * @return whether or not this can be be used to decorate the original source object.
	 */
	boolean canDecorate(IHasDecoratedIcon iconDecoratorSource);

	/**
	 * Paints the icon decoration
	 *
	 * @param ownerDecoratedIcon the owning decorated icon
	 * @param origin the component the icon is painted on
	 * @param g the draw context
	 * @param x upper x bounds of the drawing area
	 * @param y upper y bounds of the drawing area
	 */
	void paintIcon(QDecoratedIcon ownerDecoratedIcon, Component origin, Graphics g, int x, int y);

	/**
	 * Sets up the decorator for the next pass
	 * 
	 * @param owner the icon to be decorated
	 */
	void setup(QDecoratedIcon owner);

	/**
	 * @return a clone of the current decorator
	 */
	IIconDecorator clone();
}
