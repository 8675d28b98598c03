/*
 * Singleton registry that maps the ids "category", "item" and "group" to factories building
 * Category, Item and Group nodes, and reports QNode as the produced type. The private constructor
 * creates the three factories. prime then registers each one under the same id the factory was
 * created with, so the fields must be set before prime runs.
 */
package com.sytalin.engine.iapi.xml;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.category.Item;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * CategoryNodeXMLRegistry maps the category, item and group ids to the
 * factories that create those nodes.
 */
public class CategoryNodeXMLRegistry extends AbstractFactoryRegistry<QNode> {

	private static final String cCategoryId = "category";
	private static final String cItemId = "item";
	private static final String cGroupId = "group";

	/**
	 * These fields are public and not final, so replacing one before prime runs changes what gets
	 * registered under its id.
	 */
	public IFactory<QInternalNode> groupFactory;
	public IFactory<QInternalNode> itemFactory;
	public IFactory<QInternalNode> categoryFactory;

	/**
	 * Created eagerly when the class loads; instance() always returns this same object.
	 */
	private static CategoryNodeXMLRegistry sInstance = new CategoryNodeXMLRegistry();

	public static CategoryNodeXMLRegistry instance() {
		return sInstance;
	}

	private CategoryNodeXMLRegistry() {
		// Each factory gets the id string that prime later uses as its registration key.
		groupFactory = new GenericFactory<QInternalNode>(cGroupId, Group.class);
		itemFactory = new GenericFactory<QInternalNode>(cItemId, Item.class);
		categoryFactory = new GenericFactory<QInternalNode>(cCategoryId, Category.class);
	}

	protected void prime() {
		register(cCategoryId, categoryFactory);
		register(cItemId, itemFactory);
		register(cGroupId, groupFactory);
	}

	@Override
	public String getRegistryName() {
		return "com.sytalin.engine.CategoryNodeFactories";
	}

	@Override
	public Class<QNode> getProducedType() {
		return QNode.class;
	}

}
