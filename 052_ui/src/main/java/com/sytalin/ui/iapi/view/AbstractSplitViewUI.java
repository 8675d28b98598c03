/*
 * Base view UI built around a SplitView with a top and a bottom pane. It tracks which child pane
 * is the current action context. When a child reports a change, the previous child is told it is
 * losing current status, the new one that it is gaining it, and the change is passed up to the
 * parent view. Interface lookups try the current child first, then the superclass. Splitter layout
 * is saved as a state name followed by a position, and readState and writeState must keep that
 * order.
 */
package com.sytalin.ui.iapi.view;

import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.ui.api.view.AbstractViewUI;
import com.sytalin.ui.api.view.IHasUIState;
import com.sytalin.ui.api.view.QSplitViewUI;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.iapi.viewui.SplitView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import javax.swing.JComponent;

public abstract class AbstractSplitViewUI extends AbstractViewUI implements QSplitViewUI, QFindable,
		IHasUIState {

	protected JComponent topComponent;
	protected JComponent bottomComponent;
	protected SplitView splitter = new SplitView();
	protected IActionContextChild currentContext;
	
	public AbstractSplitViewUI(){
		splitter.setName("SplitView"); //$NON-NLS-1$
	}
	
	/**
	 * The splitter itself is the component this view contributes.
	 */
	public JComponent getComponent_2() {
		return splitter;
	}
	
	public void updateName(){
		
	}
	
	public void didClose(){
		
	}
	
	public void didHide(){
	}

	public void didShow(){
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.ui.api.view.QSplitViewUI#setShowBottomPane(boolean)
	 */
	public void setShowBottomPane(boolean show) {
		splitter.setShowBottomPane(show);
	}
	
	public void setTopPane( JComponent component ) {
		// The pane is kept in a field as well as set on the splitter, so subclasses can reach it
		// directly.
		topComponent = component;
		splitter.setTopComponent(component);
	}
	
	public void setBottomPane( JComponent component ) {
		bottomComponent = component;
		splitter.setBottomComponent(component);
	}
	
	@Override
	public void childContextChanged(IActionContextChild child) {
		// Lose and gain notifications are sent only when a different child becomes current.
		// Re-reporting the same child skips them but still propagates.
		if (child != currentContext) {
			if (currentContext != null) {
				currentContext.willLoseCurrent(this);
			}
			currentContext = child;
			if (currentContext != null) {
				currentContext.didGainCurrent(this);
			}
		}
		actionContextChanged();
	}
	
	public void actionContextChanged(){
		// Forwarding happens only when both a parent view and a document view are present.
		// Otherwise the change stays local.
		if ((parentView != null)
				&& (getDocumentView() != null)) {
			parentView.childContextChanged(this);
		}
	}

	@Override
	public boolean isCurrentContext(IActionContextChild pane) {
		// True only when this view's parent is current in the model frame and the pane is the
		// tracked child.
		if (getModelFrame().isCurrentContext(getParentView())
				&& (pane == currentContext))
			return true;
		return false;
	}

	@Override
	public void didGainCurrent(IActionContextParent parent) {
		// Gaining or losing current status at this level is passed down to the tracked child, if
		// any.
		if (currentContext != null) {
			currentContext.didGainCurrent(this);
		}
	}

	@Override
	public void willLoseCurrent(IActionContextParent parent) {
		if (currentContext != null) {
			currentContext.willLoseCurrent(this);
		}
	}

	public void readState(ObjectInputStream in) throws IOException {
		// valueOf throws IllegalArgumentException if the stored name matches no State constant.
		splitter.setState(SplitView.State.valueOf(in.readUTF()));
		splitter.setSplitterPosition(in.readDouble());
	}

	public void writeState(ObjectOutputStream out) throws IOException {
		out.writeUTF(splitter.getState().name());
		out.writeDouble(splitter.getSplitterPosition());
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.api.view.QSplitViewUI#getSplitterPosition()
	 */
	@Override
	public double getSplitterPosition() {
		return splitter.getSplitterPosition();
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.api.view.QSplitViewUI#getState()
	 */
	@Override
	public SplitView.State getState() {
		return splitter.getState();
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.api.view.QSplitViewUI#setSplitterPosition(double)
	 */
	@Override
	public void setSplitterPosition(double splitterPosition) {
		splitter.setSplitterPosition(splitterPosition);
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.api.view.QSplitViewUI#setState(com.dornelix.general.ui.iapi.viewui.SplitView.State)
	 */
	@Override
	public void setState(SplitView.State state) {
		splitter.setState(state);
		// Revalidates so the new state is laid out.
		splitter.revalidate();
	}

	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = super.getAllInterfaces();
		// The tracked child's interfaces are added to those of the superclass.
		if (currentContext != null)
			set.addAll(currentContext.getAllInterfaces());
		return set;
	}

	@Override
	public <T> T getInterface(Class<T> interfaceClass) {
		// The child's implementation wins. The superclass is asked only when there is no child or
		// the child returns null.
		T t = currentContext != null ? currentContext
				.getInterface(interfaceClass) : null;
		if (t == null) {
			t = super.getInterface(interfaceClass);
		}
		return t;
	}
	
}
