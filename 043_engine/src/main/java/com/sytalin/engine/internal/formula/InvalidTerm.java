package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.api.formula.term.QInvalidTerm;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;

/**
 * Represents a Formula or Range Term that is ill-formed.
 * The description is the whole term string.
 */
public class InvalidTerm extends Term implements QInvalidTerm{

    /**
	 * Creates invalid term instances.
	 */
	static public class Factory extends GenericFactory<QInvalidTerm> implements QInvalidTerm.Factory {
    	/**
		 * Constructor for Factory
		 */
		public Factory() {
			// Registers InvalidTerm.class as the product type; create() builds through the
			// protected description constructor instead.
			super(InvalidTerm.class);
		}
		
        /**
		* Create the sytalin object.
		* @param str parsed information
		* @return QInvalidTerm invalid term 
		*/
        public QInvalidTerm create(String str) {
        	return new InvalidTerm(str);
        }
    }
    
    /**
	 * Factory which creates invalid term instances
	 */
    public static final Factory cFactory = new Factory();
    /**
	 * description string
	 */
    protected String description;
    
	/**
	 * Constructor for InvalidTerm
	 */
	public InvalidTerm() {
        // The description stays null here, so generateTermString() and printTree() yield null text
        // until a description is set.
        super();
    }

    /**
     * Constructs an invalid term with the given description
     * @param desc Value of the term
     */
    protected InvalidTerm(String desc)
    {
        this.description = desc;
    }

    /**
	  * Not supported for an invalid term; always throws.
	  * @return XCoordinate interesting vector
	  */
    protected XCoordinate calculateInterestVector() {
        // Each evaluation path throws rather than returning an error value, and the message
        // carries the term text so the failure names the ill-formed fragment.
        throw new RuntimeException("Error: attempt to calculate interest vector for invalid term: " + generateTermString());
    }

    /**
	 * Not supported for an invalid term; always throws.
	 * @param slice point on which to evaluate
	 * @return ValueList item for the given slice
	 */
    public ValueList evaluateSlice(XCoordinate slice) {
        throw new RuntimeException("Error: attempt to evaluate invalid term: " + generateTermString());
    }

    /**
 	 * Not supported for an invalid term; always throws.
 	 * @param onlyForeign boolean set true to only gather other matrix references
 	 * @param references Collection to add references
 	 * @param includeOffsets boolean set true to include offsets
 	 */
  	public void gatherReferences(boolean onlyForeign, Collection<String> references, boolean includeOffsets) {
        throw new RuntimeException("Error: attempt to gather references on invalid term: " + generateTermString());
    }
    
    
    /**
	 * Outputs a representation of the current object, using the given
	 * StringBuffer and level of indentation.
	 * @param result the buffer to store the string
	 * @param indent number of tabs to indent
	 */
    protected void printTree(StringBuffer result, int indent) {
    	// The indent is ignored; the raw term text is appended with no indentation or newline.
    	result.append(generateTermString());
    }

    /**
	 * Not supported for an invalid term; always throws.
	 * @param theVisitor to visit
	 * @param slice to evaluate
	 * @param actualBranches branch selection flag
	 */
    public void visitSlice(IFormulaVisitor theVisitor, XCoordinate slice, boolean actualBranches) {
        throw new RuntimeException("Error: attempt to visit invalid term: " + generateTermString());
    }

	/**
	 * Returns the description as the term string.
	 */
    public String generateTermString() {
    	return getDescription();
    }


	/**
	 * @see com.sytalin.engine.api.formula.term.QInvalidTerm#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @see com.sytalin.engine.api.formula.term.QInvalidTerm#isValid()
	 */
	public boolean isValid() {
		// Always false, unlike other terms; callers can test this before evaluating, visiting or
		// gathering references, since those throw here.
		return false;
	}

}
