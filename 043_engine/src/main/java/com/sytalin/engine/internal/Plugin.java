/*
 * Connects the engine to the framework's XML and preference registries for as long as the plugin
 * runs. start calls the base start and then registers tag names against engine types, factories
 * and type registries, maps several enum and value classes to tag names, and registers the engine
 * preference group. stop removes the same tags and class mappings before calling the base stop,
 * reversing the start order. Every tag string passed to unregister must match its registration
 * exactly, or that entry stays in the shared registry after the plugin stops.
 */
package com.sytalin.engine.internal;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.engine.iapi.time.OtherCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimeCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.preferences.PreferencesRegistry;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.property.XXMLTagRegistry;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

public class Plugin extends IPlugin.Adapter {
	
	@Override
	public void start () throws Exception {
		// Base start runs first, so the plugin is started before any tag that depends on it is
		// registered.
		super.start();
		registerGlobalXMLTags ();
	}
	
	/**
	 * Protected, so a subclass can change what is registered; start calls it once after the base
	 * start.
	 */
	protected void registerGlobalXMLTags (){
		XMLableRegistry registry = XMLableRegistry.instance();
		// These short tags are registered with a class only, with no factory argument.
		registry.register("validated-object", Validated.class); //$NON-NLS-1$
		registry.register("validated-node-range", Validated.NodeRange.class); //$NON-NLS-1$
		registry.register("validated-node-coordinate", Validated.NodeCoordinate.class); //$NON-NLS-1$
		// From here on, each entry also passes a factory that the XML registry can use to build
		// objects for the tag.
		registry.register("solver-configuration", QSolverConfiguration.class, QSolverConfiguration.FACTORY); //$NON-NLS-1$
		// Tag names only look like class names and need not match the class; for example
		// "com.sytalin.engine.QInternalExpression" maps to QExpression.
		registry.register("com.sytalin.engine.QNodeCoordinate", QNodeCoordinate.class, QNodeCoordinate.cFactory); //$NON-NLS-1$
		// These tags are written in a dotted, class-like form but are plain strings, so renaming
		// or moving a class does not change the tag.
		registry.register("com.sytalin.engine.QModel", QModel.class, QModel.cFactory); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QMatrix", QMatrix.class, QMatrix.cFactory); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QInternalExpression", QExpression.class, QExpression.cFactory); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QFormula", QFormula.class, QFormula.cFactory); //$NON-NLS-1$
		// registerRegistry puts the type's own registry object under the tag, instead of one class
		// and factory.
		registry.registerRegistry("com.sytalin.engine.QNode", QNode.cRegistry); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QInternalItem", QItem.class, QItem.cFactory); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QInternalCategory", QCategory.class, QCategory.cFactory); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QInternalGroup", QGroup.class, QGroup.cFactory); //$NON-NLS-1$
		registry.registerRegistry("com.sytalin.engine.ICellValueConstraint", QInputCellConstraint.cRegistry); //$NON-NLS-1$
		registry.registerRegistry("com.sytalin.engine.ICategoryStructureAdvisor", ICategoryStructureAdvisor.cRegistry); //$NON-NLS-1$
		registry.register("com.sytalin.engine.QNodeRange", QNodeRange.class, QNodeRange.cFactory); //$NON-NLS-1$
		// This tag and the next are plain strings; the unregister calls in stop must spell them
		// the same way.
		registry.registerRegistry("com.sytalin.engine.iapi.time.TimeCategoryConfiguraion", TimeCategoryConfiguration.cRegistry); //$NON-NLS-1$
		registry.registerRegistry("com.sytalin.engine.iapi.time.TimeCategoryConfiguraion$LabelGenerator", TimeCategoryConfiguration.LabelGenerator.cRegistry); //$NON-NLS-1$
		
		// Register the arbitrary tag-value combinations.
		XXMLTagRegistry.cInstance.register (XTypedValue.Type.class, "com.sytalin.engine.api.QValue$Type"); //$NON-NLS-1$
		XXMLTagRegistry.cInstance.register (QCellRangeCategoryItemGenerator.SortMode.class, "com.sytalin.engine.api.SortMode"); //$NON-NLS-1$
		XXMLTagRegistry.cInstance.register (FunctionParameterType.class, "com.sytalin.engine.api.FunctionParameterType"); //$NON-NLS-1$
		// QValue and TimeUnit also pass a tag object built with "value", so those values use that
		// object rather than the default mapping.
		XXMLTagRegistry.cInstance.register (QValue.class, "com.sytalin.engine.Value", new XMLValueTag("value")); //$NON-NLS-1$ //$NON-NLS-2$
		XXMLTagRegistry.cInstance.register (OtherCategoryConfiguration.Type.class, "com.sytalin.engine.iapi.time.OtherCategoryConfiguration$Type"); //$NON-NLS-1$
		XXMLTagRegistry.cInstance.register (TimelineConfiguration.TimeUnit.class, "com.sytalin.engine.iapi.time.TimelineConfiguration$TimeUnit",  //$NON-NLS-1$
				new TimelineConfiguration.TimeUnitXMLTag ("value")); //$NON-NLS-1$
		
		// register preferences
		PreferencesRegistry.instance().registerPreferencesGroup(MatrixEnginePreferences.class);
	}
	
	@Override
	public void stop () throws Exception {
		// Removes the tags in the same order they were added; the strings must match those in
		// registerGlobalXMLTags.
		XMLableRegistry registry = XMLableRegistry.instance();
		registry.unregister("validated-object"); //$NON-NLS-1$
		registry.unregister("validated-node-range"); //$NON-NLS-1$
		registry.unregister("validated-node-coordinate"); //$NON-NLS-1$
		registry.unregister("solver-configuration"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QNodeCoordinate"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QModel"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QMatrix"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QInternalExpression"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QFormula"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QNode"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QInternalItem"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QInternalCategory"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QInternalGroup"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.ICellValueConstraint"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.ICategoryStructureAdvisor"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.QNodeRange"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.iapi.time.TimeCategoryConfiguraion"); //$NON-NLS-1$
		registry.unregister("com.sytalin.engine.iapi.time.TimeCategoryConfiguraion$LabelGenerator"); //$NON-NLS-1$
		
		// Class-to-tag mappings are removed by class, so no tag string is needed here.
		XXMLTagRegistry.cInstance.unregister (XTypedValue.Type.class);
		XXMLTagRegistry.cInstance.unregister (QCellRangeCategoryItemGenerator.SortMode.class);
		XXMLTagRegistry.cInstance.unregister (FunctionParameterType.class);
		XXMLTagRegistry.cInstance.unregister (QValue.class);
		XXMLTagRegistry.cInstance.unregister (OtherCategoryConfiguration.Type.class);
		XXMLTagRegistry.cInstance.unregister (TimelineConfiguration.TimeUnit.class);
		
		// Base stop runs last, after every engine entry has been removed.
		super.stop();
	}

	/**
	 * Fixed plugin identifier that the framework uses to look up this plugin.
	 */
	public String getId () {
		return "com.sytalin.engine"; //$NON-NLS-1$
	}

}
