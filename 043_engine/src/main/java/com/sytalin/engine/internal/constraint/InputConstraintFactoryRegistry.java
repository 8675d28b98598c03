/*
 * Keeps one shared registry that maps constraint type names to factories producing
 * QInputCellConstraint objects, filled once when the class loads. The private constructor
 * registers each current constraint class under its short name. It also keeps factories under two
 * older names, so that an older name still resolves to a constraint class.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class InputConstraintFactoryRegistry extends AbstractFactoryRegistry<QInputCellConstraint> {

    private static final String           cAnyValue                     = "AnyValueConstraint";                 //$NON-NLS-1$
    private static final String           cNotEmptyConstraint           = "NotEmptyConstraint";                 //$NON-NLS-1$
    private static final String           cDateConstraint               = "DateConstraint";					  //$NON-NLS-1$
    private static final String           cDecimalConstraint            = "DecimalConstraint";				  //$NON-NLS-1$
    private static final String           cIntegerConstraint            = "IntegerConstraint";				  //$NON-NLS-1$
    private static final String           cListConstraint               = "UserListConstraint";				  //$NON-NLS-1$
    private static final String           cCategoryConstraint           = "CategoryConstraint";               //$NON-NLS-1$

	// Deprecated constraints
	private static final String           cDeprecatedListConstraint     = "ListConstraint";                     //$NON-NLS-1$
    @SuppressWarnings("nls")
    private static final String           cDeprecatedCompoundConstraint = "com.sytalin.core.view.general.CompoundConstraint";                           //$NON-NLS-1$
	  
    /**
     * Built eagerly in the static initializer; with the constructor private, this is the only
     * instance, and instance() hands it to every caller.
     */
    private static final InputConstraintFactoryRegistry sInstance                  = new InputConstraintFactoryRegistry();
    
    public static InputConstraintFactoryRegistry instance() {
        return sInstance;
    }
    
    /**
     * Each registration passes the same string as both the key and the factory's name, so a key
     * and the factory it finds carry the same name.
     */
    private InputConstraintFactoryRegistry() {
    	register(cAnyValue, new GenericFactory<QInputCellConstraint>(cAnyValue, AnyValueNonConstraint.class));
        register(cNotEmptyConstraint, new GenericFactory<QInputCellConstraint>(cNotEmptyConstraint, NotEmptyConstraint.class));
    	register(cListConstraint, new GenericFactory<QInputCellConstraint>(cListConstraint, ListConstraint.class));
    	register(cCategoryConstraint, new GenericFactory<QInputCellConstraint>(cCategoryConstraint, CategoryConstraint.class));
    	register(cDateConstraint, new GenericFactory<QInputCellConstraint>(cDateConstraint, DateConstraint.class));
    	register(cDecimalConstraint, new GenericFactory<QInputCellConstraint>(cDecimalConstraint, NumberConstraint.DecimalConstraint.class));
    	register(cIntegerConstraint, new GenericFactory<QInputCellConstraint>(cIntegerConstraint, NumberConstraint.IntegerConstraint.class));

		// Deprecated factories, kept for reading older files
		register(cDeprecatedListConstraint, new GenericFactory<QInputCellConstraint>(cDeprecatedListConstraint, DeprecatedListConstraint.class));
		// The key here is a fully qualified class name rather than a short name, and it maps to
		// CompoundConstraint.
		register(cDeprecatedCompoundConstraint, new GenericFactory<QInputCellConstraint>(cDeprecatedCompoundConstraint, CompoundConstraint.class));
	}
    
	@Override
	public String getRegistryName() {
		return "com.sytalin.core.inputConstraintFactories";  //$NON-NLS-1$
	}

	@Override
	public Class<QInputCellConstraint> getProducedType() {
		// Matches the generic type argument, so the base class is told the type that every
		// registered factory produces.
		return QInputCellConstraint.class;
	}
}
