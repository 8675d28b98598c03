package com.sytalin.engine.api.permission;

import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

/**
 * A CategoryNodePermissionContext pairs a category node with the context in
 * which that node is being added or deleted.
 * 
 * @param <C> the type of the context.
 */
@SuppressWarnings("javadoc")
public class CategoryNodePermissionContext<C> {
	/**
	 * Java has no class literal for a parameterized type, so the raw class is cast; the same Class
	 * object is returned for every T.
	 */
	public static <T> Class<CategoryNodePermissionContext<T>> getClassType() {
		return ObjectUtilities.castClass(CategoryNodePermissionContext.class);
	}

	/**
	 * These fields are protected and not final, so subclasses may replace the node or context
	 * after construction.
	 */
	protected QNode node;
	protected C context;

	/**
	 * @param node - QNode being inserted or deleted
	 * @param context - the context.
	 */
	public CategoryNodePermissionContext(QNode node, C context) {
		this.node = node;
		this.context = context;
	}

	public QNode getCategoryNode() {
		return node;
	}

	public C getContext() {
		return context;
	}
}
