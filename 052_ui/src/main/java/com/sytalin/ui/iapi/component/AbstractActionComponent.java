/*
 * Swing component that sits in a parent action context: operations and long transactions are
 * delegated to that parent, and context changes are reported both to the parent at once and to
 * local listeners later on the event thread. Repeated changes before the queued notification runs
 * collapse into a single listener callback.
 */
package com.sytalin.ui.iapi.component;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class AbstractActionComponent extends JComponent implements IActionContextChild {
protected IndirectNotifier notifier = new IndirectNotifier();
/**
 * Starts as the null-object parent, so perform and beginLongTransaction can delegate without a
 * null check.
 */
protected IActionContextParent parentContext = IActionContextParent.cNullParentContext;

public boolean addListener(IListener listener) {
	return notifier.addListener(listener);
}

public boolean removeListener(IListener listener) {
	return notifier.removeListener(listener);
}

public void setContextParent(IActionContextParent operationContext) {
	// A null argument restores the null-object parent rather than storing null.
	if (operationContext == null)
		parentContext = IActionContextParent.cNullParentContext;
	else
		parentContext = operationContext;
}

public boolean isContextDisabled() {
	if (parentContext != null && parentContext.isContextDisabled())
		return true;
	return false;
}

public <T> T perform(String mnemonic, IOperation<T> operation) {
	return parentContext.perform(mnemonic, operation);
}

public ITransaction beginLongTransaction(String mnemonic) {
	return parentContext.beginLongTransaction(mnemonic);
}

private class ContextChangeRunner extends InvokeLaterRunner {	
	ContextChangeRunner() {
		super(AbstractActionComponent.this);
	}
	
	/**
	 * The flag is cleared before listeners run, so a change raised during notification queues a
	 * fresh runner instead of being lost.
	 */
	public void doRun() {
		contextChangedPosted = false;
		for (IActionContext.Listener l:notifier.getListenerArray(IActionContext.Listener.class))
			l.contextChanged(AbstractActionComponent.this);		
	}
}

private boolean contextChangedPosted = false;
/**
 * Three calls before the queued runner runs post one runner and give listeners one contextChanged,
 * but the parent gets childContextChanged three times, synchronously.
 */
public void actionContextChanged() {
	if (!contextChangedPosted) {
		contextChangedPosted = true;
		SwingUtilities.invokeLater(new ContextChangeRunner()); 
	}
	parentContext.childContextChanged(this);
}

}
