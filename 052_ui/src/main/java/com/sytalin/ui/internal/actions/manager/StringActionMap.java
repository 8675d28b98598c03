/*
 * ActionMap keyed by strings whose get never returns null and whose put refuses to rebind a key
 * that already resolves to an action.
 */
package com.sytalin.ui.internal.actions.manager;

import javax.swing.Action;
import javax.swing.ActionMap;

public class StringActionMap extends ActionMap {
	public StringActionMap() {
		super();
	}

	public Action get(String key) {
		Action action = super.get(key);
		if (action == null) {
			// A new disabled NullAction is built on each miss; it is not stored in the map.
			action = new NullAction(key);
		}
		return action;
	}

	public void put(String key, Action action) {
		// ActionMap.get also consults any parent map, so a key bound only in a parent also makes
		// put throw.
		Action originalAct = super.get(key);
		if (originalAct != null) {
			throw new RuntimeException("key " + key + " already exists in table");
		}
		super.put(key, action);
	}

	public void remove(String key) {
		super.remove(key);
	}
}
