package com.sytalin.engine.iapi;

import com.dornelix.general.core.api.property.IHasName;

/**
 * Names set here may be legalized, while the forceName variants can set them directly.
 */
public interface QInternalNamed extends IHasName.PropositionalSingle {

    /**
     * This should return a nonmodifiable string.
     */
    @Override
    String getName();

    /**
     * Sets the name of this item. If needed, the name is made legal. Use isLegalName() to determine if a name is
     * legal.
     *
     * @param aName the name to set
     */
    @Override
    void setName(String aName);

    String getQuotedName();

    /**
     * Sets the name directly, unlike setName.
     */
    void forceName(String pName);

    /**
     * When doLegalizeName is false, the name is stored without being made legal.
     */
    void forceName(String pName, boolean doLegalizeName);

    /**
     * Converts a string into a "legal" name. Can be used for internal items as well.
     *
     * @param pString the name to legalize
     * @return a legalized version of the name (or the name itself if it was already legal)
     */
    public String getForceName(String pString);

    /**
     * Legalizes childName in the context of namedOwner rather than this item.
     */
    String legalizeNameForChild(QInternalNamed namedOwner, String childName);

    boolean isLegalName(String name);

    boolean isLegalNameForChild(String childName);
}
