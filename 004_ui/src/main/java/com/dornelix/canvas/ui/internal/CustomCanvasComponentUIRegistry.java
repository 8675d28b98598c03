package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.ICustomCanvasComponent;
import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;
import com.dornelix.canvas.ui.api.ICustomCanvasComponentUI;
import com.dornelix.canvas.ui.api.ICustomCanvasComponentUIFactory;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * UI registry. 
 *
 */
public class CustomCanvasComponentUIRegistry extends AbstractExtensionRegistry<ICustomCanvasComponentUIFactory<?>> {
	/**
	 * The singleton instance.
	 */
	public static CustomCanvasComponentUIRegistry instance() {
		return sInstance;
	}
	private static CustomCanvasComponentUIRegistry sInstance= new CustomCanvasComponentUIRegistry();
	private CustomCanvasComponentUIRegistry() { }
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getElementName() {
		return "factory"; //$NON-NLS-1$
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getExtensionPoint() {
		return "customCanvasComponentUIs"; //$NON-NLS-1$
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getNamespace() {
		return "com.dornelix.canvas.ui"; //$NON-NLS-1$
	}
	/**
	 * Gets the appropriate UI for the given view.
	 * @param view the view
	 * @return the view UI
	 */
	public ICustomCanvasComponentUI getUI(QCustomComponentCanvasObject view) {
		ICustomCanvasComponent aView=view.getView();
		ICustomCanvasComponentUI ui=null;
		// The first factory whose isFactoryForView accepts the view wins, so the order of
		// getAllEntries decides between overlapping factories.
		for (ICustomCanvasComponentUIFactory<?> factory:getAllEntries()) {
			@SuppressWarnings("unchecked")
			ICustomCanvasComponentUIFactory<ICustomCanvasComponentUI> factoryChecked=(ICustomCanvasComponentUIFactory<ICustomCanvasComponentUI>)factory;
			if (factoryChecked.isFactoryForView(aView)) {
				ui=factoryChecked.create();
				break;
			}
		}
		// With no matching factory, a label naming the view is used, so getUI never returns null.
		if (ui==null)
			ui=new UnknownViewUI();
		ui.wire(aView);
		return ui;
	}
	/**
	 * Fallback UI that is just a label: the unwire and parent hooks do nothing, and double
	 * clicks are never handled.
	 */
	private static class UnknownViewUI extends JLabel implements ICustomCanvasComponentUI {
		public void addNotify() {
			super.addNotify();
		}
		public JComponent getComponent() {
			return this;
		}
		public void removeNotify() {
			super.removeNotify();
		}
		public void unwire() {

		}
		public void wire(ICustomCanvasComponent view) {
			setText("Unknown UI for "+view.getName()); //$NON-NLS-1$
		}
		public boolean processLayoutDoubleClick(MouseEvent e) {
			return false;
		}
		public void setParent(XCustomCanvasComponentUIParent uIParent) {
		}
	}
}
