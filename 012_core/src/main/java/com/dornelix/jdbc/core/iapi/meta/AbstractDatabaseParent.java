package com.dornelix.jdbc.core.iapi.meta;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Class representing the parent of database object.
 */
public abstract class AbstractDatabaseParent<P extends AbstractDatabaseParent<?,?>,T extends AbstractDatabaseObject<?>> extends AbstractDatabaseObject<P>{

	/**
	 * children keeps insertion order, and map indexes the same objects by lower-cased name for
	 * case-insensitive lookup. The two must always change together.
	 */
	protected List<T> children = new ArrayList<T>();
	protected Map<String,T> map = CollectionUtilities.createHashMap();
	boolean stale = true;

	/**
	 * Create an abstract receiver representing a database object
	 * called pName under pParent.
	 */
	public AbstractDatabaseParent(final P pParent, final String pName) {
		super(pParent, pName);
	}

	/**
	 * Find a child object named pName.
	 */
	public T findChild(final String pName) throws SQLException {
		prime();
		// The key is lower-cased to match force(). A null pName throws NullPointerException.
		return map.get(pName.toLowerCase());
	}

	/**
	 * Answer a collection of the receiver's children.
	 */
	public List<T> getChildren() throws SQLException {
		prime();
		return Collections.unmodifiableList(children);
	}

	/**
	 * Prime the children data if required.
	 */
	protected final void prime() throws SQLException {
		// If forceChildren() throws, stale stays true and the next call retries the load.
		if (stale) {
			forceChildren();
			stale = false;
		}
	}

	/**
	 * Mark the children collection as being stale : ie. it needs
	 * priming.
	 */
	protected void invalidate() {
		stale = true;
		children.clear();
		map.clear();
	}

	/**
	 * Force a database object with the given name to be present.
	 */
	protected T force(final String pName) throws SQLException {
        final String name = pName.toLowerCase();
        T result = map.get(name);
		if (result == null) {
			// create() receives the name in its original case; only the map key is lower-cased.
			result = create(pName);
			children.add(result);
			map.put(name, result);
		}
		// Clearing stale here lets an ancestor's scan fill this level. prime() then keeps what was
		// added and does not call forceChildren().
		stale = false;
		return result;
	}

	/**
	 * Force the children collection.
	 */
	protected abstract void forceChildren() throws SQLException;

	/**
	 * Create a child database object.
	 */
	protected abstract T create(String pName);
}
