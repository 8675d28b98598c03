package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.dornelix.general.core.api.xml.AbstractXMLable;

/**
 * The default implementation of the QInputCellConstraint
 *
 */
public abstract class AbstractConstraint extends AbstractXMLable implements QInputCellConstraint {
   
}
