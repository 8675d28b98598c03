/*
 * Icon that draws its owner's base icon and then each decorator the registry matched to that
 * owner. Sizes come from the base icon; when the owner is gone, size is zero and nothing is drawn.
 */
package com.sytalin.ui.iapi.general;

import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.lang.ref.WeakReference;
import java.util.List;

public class BasicDecoratedIcon implements QDecoratedIcon {
protected WeakReference<IHasDecoratedIcon> owner;
protected List<IIconDecorator> myDecorators;
public BasicDecoratedIcon(IHasDecoratedIcon owner) {
	// A weak reference, so the icon does not keep its owner reachable.
	this.owner=new WeakReference<IHasDecoratedIcon>(owner);
	// The registry hands back a fresh list of cloned decorators, each set up here against this
	// icon.
	this.myDecorators=IconDecoratorRegistry.instance().getIconDecorators(owner);
	for (IIconDecorator decorator : myDecorators)
		decorator.setup(this);
}

public IHasDecoratedIcon getOwner() {
	return owner.get();
}

public int getIconHeight() {
	if (getOwner()!=null)
		return getOwner().getBaseIcon().getIconHeight();
	return 0;
}

public int getIconWidth() {
	if (getOwner()!=null)
		return getOwner().getBaseIcon().getIconWidth();
	return 0;
}

public void paintIcon(Component c, Graphics g, int x, int y) {
	if (getOwner()!=null) {
		getOwner().getBaseIcon().paintIcon(c, g, x, y);
		// Decorators paint in list order after the base icon, so later ones draw over earlier ones
		// at the same x, y.
		for (IIconDecorator decorator : myDecorators)
			decorator.paintIcon(this, c, g, x, y);
	}
}

}
