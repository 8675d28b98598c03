package com.dornelix.jdbc.core.iapi.meta;

/**
 * Parent class for representing a database object.
 */
public abstract class AbstractDatabaseObject<P extends AbstractDatabaseParent<?,?>> {
	String name;
	P parent;

	protected AbstractDatabaseObject(final P pParent, final String pName) {
		parent = pParent;
		name = pName;
	}

	/**
	 * Answer the name of the receiver.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Answer the quoted name of the receiver. This is the name appropriately
	 * quoted (according to the specific database connected) such that it can be
	 * used in a SQL query.
	 */
	public String getQuotedName() {
		// Quoting is delegated to the root Database, so it follows that connection's identifier
		// quote string.
		return getDatabase().getQuotedIdentifier(getName());
	}

	/**
	 * Answer the receiver's parent object.
	 */
	public P getParent() {
		return parent;
	}

	/**
	 * Answer the root database object of the receiver.
	 */
	public Database getDatabase() {
		return parent.getDatabase();
	}

	/**
	 * Test if the receiver is a child of the given object.
	 */
	public boolean hasAncestor(final Object pAncestor) {
		// Compares by identity, then walks up the parent chain. The root has a null parent, so the
		// walk stops there and answers false.
		if (parent == pAncestor)
			return true;
		if (parent != null && parent.hasAncestor(pAncestor))
			return true;
		return false;
	}

}
