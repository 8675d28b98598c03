/*
 * Defines immutable function descriptors for the @id, @item, @silent, @level and @descriptor meta
 * functions. Each one carries a name, argument types, argument labels and docs, and a description
 * drawn from Messages. The five shared static instances are built once when the class loads, and
 * every getter returns its stored field directly. Because copyFunction returns the same object,
 * one instance is shared wherever the function is used.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.formula.AbstractFunction;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;

public class MetaFunctionPlaceholder extends AbstractFunction {

	/**
	 * This label is the first argument name of every instance below, so all five take a category
	 * as their first argument.
	 */
	private static final String cCategoryArgumentName = Messages.getString("MetaFunctionPlaceholder_CategoryArgumentLabel");

	public static final MetaFunctionPlaceholder cId =
		new MetaFunctionPlaceholder(
			"@id",
			new FunctionParameterType[]{ FunctionParameterType.cValue },
			new String[]{ cCategoryArgumentName },
			new String[] { Messages.getString("MetaFunctionPlaceholder_IdentCategoryArgumentDescription") },
			Messages.getString("MetaFunctionPlaceholder_IdentFunctionDescription") );

	public static final MetaFunctionPlaceholder cItem =
		new MetaFunctionPlaceholder(
			"@item",
			new FunctionParameterType[]{ FunctionParameterType.cValue },
			new String[]{ cCategoryArgumentName },
			new String[] { Messages.getString("MetaFunctionPlaceholder_ItemCategoryArgumentDescription") },
			Messages.getString("MetaFunctionPlaceholder_ItemFunctionDescription")	 );
	
	public static final MetaFunctionPlaceholder cSilent =
		new MetaFunctionPlaceholder(
			"@silent",
			new FunctionParameterType[]{ FunctionParameterType.cValue },
			new String[]{ cCategoryArgumentName },
			new String[] { Messages.getString("MetaFunctionPlaceholder_SilentArgumentDescription") },
			Messages.getString("MetaFunctionPlaceholder_SilentDescription") );

	/**
	 * Takes a category and a start level, with the end level optional; the types, names and docs
	 * arrays must stay the same length and in the same order.
	 */
	public static final MetaFunctionPlaceholder cLevel =
		new MetaFunctionPlaceholder(
			"@level",
			new FunctionParameterType[]{ 
				FunctionParameterType.cValue,
				FunctionParameterType.cValue,
				FunctionParameterType.cOptionalValue },
			new String[]{ 
				cCategoryArgumentName,
				Messages.getString("MetaFunctionPlaceholder_StartLevelArgumentName"),
				Messages.getString("MetaFunctionPlaceholder_EndLevelArgumentName") },
			new String[]{ 
				Messages.getString("MetaFunctionPlaceholder_LevelCategoryArgumentDescription"),
				Messages.getString("MetaFunctionPlaceholder_StartLevelArgumentDescription"),
				Messages.getString("MetaFunctionPlaceholder_EndLevelArgumentDescription") },
			Messages.getString("MetaFunctionPlaceholder_LevelFunctionDescription") );
	
	/**
	 * Takes exactly two required arguments: a category and a descriptor name.
	 */
	public static final MetaFunctionPlaceholder cDescriptor =
		new MetaFunctionPlaceholder(
			"@descriptor",
			new FunctionParameterType[]{ 
				FunctionParameterType.cValue,
				FunctionParameterType.cValue },
			new String[]{ 
				cCategoryArgumentName,
				Messages.getString("MetaFunctionPlaceholder_DescriptorNameArgument") },
			new String[]{ 
				Messages.getString("MetaFunctionPlaceholder_DescriptorCategoryArgumentDescription"),
				Messages.getString("MetaFunctionPlaceholder_DescriptorNameArgumentDescription") },
			Messages.getString("MetaFunctionPlaceholder_DescriptorFunctionDescription") );

	/**
	 * Stores the arrays as given without copying them, so callers must not change them after
	 * construction.
	 */
	public MetaFunctionPlaceholder( String name, FunctionParameterType[] types, String[] argumentNames, String[] argumentDocs,  String description ) {
		this.name = name;
		this.types = types;
		this.argumentNames = argumentNames;
		this.argumentDocs = argumentDocs;
		this.description = description;
	}

	final String name;
	final FunctionParameterType[] types;
	final String[] argumentNames;
	final String[] argumentDocs;
	final String description;


	@Override
	public FunctionParameterType[] getArgumentTypes() {
		return types;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Instances hold only final fields, so returning this instead of a copy lets one descriptor be
	 * reused.
	 */
	@Override
	public IFunction copyFunction() {
		return this;
	}

	@Override
	public String[] getArgumentDocs() {
		return this.argumentDocs;
	}

	@Override
	public String[] getArgumentNames() {
		return this.argumentNames;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * Every instance reports cAny as its return type, whatever its arguments.
	 */
	@Override
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cAny;
	}

}
