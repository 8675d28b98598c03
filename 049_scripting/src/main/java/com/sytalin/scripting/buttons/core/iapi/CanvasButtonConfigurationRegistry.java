package com.sytalin.scripting.buttons.core.iapi;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Registry for factories of button configurations {@link ICanvasButtonConfiguration}.
 * 
 * <p>
 * Supports registering {@link ICanvasButtonConfiguration.Factory} objects and categories using
 * {@link #registerCategory(String, int)} and {@link #register(ICanvasButtonConfiguration.Factory, int)}.
 * Button factories for given buttons configurations are available through
 * configuration factories obtained through
 * {@link #getConfigurationFactories()}.
 * </p>
 * 
 */
public class CanvasButtonConfigurationRegistry extends AbstractFactoryRegistry<ICanvasButtonConfiguration> {

	/**
	 * Identifier for the button configuration registry
	 */
	public static final String ID = "com.sytalin.scripting.core.CanvasButtonConfigurationRegistry"; //$NON-NLS-1$

	/**
	 * Keyed by priority in a TreeMap, so categories come back in ascending priority order and each
	 * priority holds one category.
	 */
	private Map<Integer, String> categories;
	/**
	 * Holds the priority of every factory registered through register(Factory, int). The category
	 * sort reads it for each factory it compares.
	 */
	private Map<ICanvasButtonConfiguration.Factory<?>, Integer> factoryPriorities;

	public CanvasButtonConfigurationRegistry() {
		categories = new TreeMap<>();
		factoryPriorities = new HashMap<>();
	}

	public String getRegistryID() {
		return ID;
	}

	public Class<ICanvasButtonConfiguration> getProducedType() {
		return ICanvasButtonConfiguration.class;
	}

	/**
	 * Registers a category for buttons
	 * 
	 * @param type type
	 * @param priority - number assigned to the category. Used for ordering
	 *            categories in the list. A category registered with the same
	 *            priority as an earlier one replaces it.
	 */
	public void registerCategory(String type, int priority) {
		// Registering a second category at the same priority overwrites the first. The same
		// category name at two priorities appears twice.
		categories.put(Integer.valueOf(priority), type);
	}

	/**
	 * Registers a button configuration factory with a given priority.
	 * 
	 * @param factory - factory
	 * @param priority - number assigned to the factory. Used for ordering
	 *            factories in the list. If two factories have the same priority
	 *            they will be ordered by type label.
	 */
	public void register(ICanvasButtonConfiguration.Factory<?> factory, int priority) {
		// The base registration runs first, so the type check in register(String, IFactory)
		// rejects a bad factory before a priority is recorded. The id is the XML persistence key.
		register(factory.getId(), factory);
		factoryPriorities.put(factory, Integer.valueOf(priority));
	}

	/**
	 * Registers the factory, which must implement ICanvasButtonConfiguration.Factory.
	 * 
	 * @param id the configuration factory's ID for XML persistence
	 * @param factory factory creating a button configuration
	 */
	@Override
	public void register(String id, IFactory<? extends ICanvasButtonConfiguration> factory) {
		// Every stored factory must be a Factory, so the unchecked casts in the lookup methods
		// below hold. Factories registered directly through this overload get no priority.
		if (!(factory instanceof ICanvasButtonConfiguration.Factory<?>)) {
			throw new RuntimeException("CanvasButtonConfiguration factory must implement ICanvasButtonConfiguration.Factory" //$NON-NLS-1$
				+ factory);
		}

		super.register(id, factory);
	}

	/**
	 * @return the list of supported factories for {@link ICanvasButtonConfiguration}
	 */
	public List<ICanvasButtonConfiguration.Factory<?>> getConfigurationFactories() {
		// Order follows the base registry, not priority.
		return getFactories().stream().map(f -> (ICanvasButtonConfiguration.Factory<?>) f).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	public <C extends ICanvasButtonConfiguration> ICanvasButtonConfiguration.Factory<C> getConfigurationFactory(C config) {
		return (ICanvasButtonConfiguration.Factory<C>) ObjectUtilities.cast(getFactory(config));
	}

	@SuppressWarnings("unchecked")
	public <C extends ICanvasButtonConfiguration> ICanvasButtonConfiguration.Factory<C> getConfigurationFactory(String type) {
		// Looks up by type label, not id, with a linear scan. It returns the first match, or null
		// when no label matches.
		return (ICanvasButtonConfiguration.Factory<C>) ObjectUtilities.cast(getConfigurationFactories().stream().filter((f) -> {
			return f.getTypeLabel().equals(type);
		}).findFirst().orElse(null));
	}

	/**
	 * @return the list of known categories for buttons
	 */
	public List<String> getCategories() {
		// Returns a copy in ascending priority order, so callers cannot change the registry
		// through it.
		return new ArrayList<>(categories.values());
	}

	/**
	 * @return the list of known types for buttons
	 */
	public List<String> getTypes() {
		return getConfigurationFactories().stream().map(ICanvasButtonConfiguration.Factory::getTypeLabel).collect(Collectors.toList());
	}

	/**
	 * @param category
	 * @return the list of factories for a given type of button configuration
	 */
	public List<ICanvasButtonConfiguration.Factory<?>> getFactoriesForCategory(String category) {
		Comparator<ICanvasButtonConfiguration.Factory<?>> sort = //
			Comparator.<ICanvasButtonConfiguration.Factory<?>>comparingInt((f) -> {
					// Factories without a priority from register(Factory, int) sort after all
					// others.
					return factoryPriorities.getOrDefault(f, Integer.valueOf(Integer.MAX_VALUE)).intValue();
				})
				.thenComparing(Comparator.comparing(ICanvasButtonConfiguration.Factory::getTypeLabel));

		// Lower priority comes first, and ties fall back to type label. For example, priorities 10
		// "B", 5 "Z" and 10 "A" sort as Z, A, B.
		return getConfigurationFactories().stream().filter((f) -> category.equals(f.getTypeCategory())).sorted(sort).collect(Collectors.toList());
	}
}
