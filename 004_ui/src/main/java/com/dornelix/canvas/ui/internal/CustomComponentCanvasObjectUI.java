/*
 * Hosts a custom canvas component inside a canvas object UI whose own component is a BorderLayout
 * panel. On wiring it gets a view UI from the shared CustomCanvasComponentUIRegistry, gives it
 * this object as parent and puts the view UI's component in the panel's center. Attach, detach,
 * double-click and drag-icon calls are then forwarded to that view UI, so wireComponent must run
 * before any of them because viewUI is null until then.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;
import com.dornelix.canvas.core.iapi.QInternalCustomComponentCanvasObject;
import com.dornelix.canvas.ui.api.ICustomCanvasComponentUI;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Interactive UI for a custom component canvas object.
 *
 */
public class CustomComponentCanvasObjectUI extends ComponentWrapperUI implements ICustomCanvasComponentUI.XCustomCanvasComponentUIParent {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public QInternalCustomComponentCanvasObject getModel() {
		return (QInternalCustomComponentCanvasObject)super.getModel();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent createComponent() {
		// Kept in a field because wireComponent later adds the view UI's component to this panel.
		component=new JPanel(new BorderLayout());
		return component;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void unwireComponent() {
		// Unwires the view UI before the base class unwires, the reverse of the order used in
		// wireComponent.
		viewUI.unwire();
		super.unwireComponent();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void wireComponent() {
		super.wireComponent();
		// The registry uses the first factory that accepts the model's view, or falls back to a
		// plain label UI.
		viewUI=getViewUI(getModel());
		viewUI.wire(getModel().getView());
		viewUI.setParent(CustomComponentCanvasObjectUI.this);
		// CENTER in a BorderLayout makes the view UI's component fill the whole panel.
		component.add(viewUI.getComponent(), BorderLayout.CENTER);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		viewUI.addNotify();
		// Bounds are synchronized only after the view UI has been notified, so they reflect its
		// attached component.
		synchronizeBoundsWithComponent();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeNotify() {
		viewUI.removeNotify();
		super.removeNotify();
	}
	private ICustomCanvasComponentUI getViewUI(QCustomComponentCanvasObject model) {
		return cRegistry.getUI(model);
	}
	protected ICustomCanvasComponentUI viewUI;
	protected JComponent component;
	public static CustomCanvasComponentUIRegistry cRegistry=CustomCanvasComponentUIRegistry.instance();
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processLayoutDoubleClick(SubxMouseEvent e) {
		// The double click reaches the view UI, as a plain AWT MouseEvent, only if the canvas
		// allows interaction with this model; otherwise it is reported as not handled.
		if (getCanvasUI().getCanvas().canInteract(getModel()))
			return viewUI.processLayoutDoubleClick(e.toMouseEvent());
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Icon getDragIcon() {
		return viewUI.getIcon();
	}
}
