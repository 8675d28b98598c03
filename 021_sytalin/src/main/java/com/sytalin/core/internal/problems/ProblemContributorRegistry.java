/*
 * Finds problem view contributors by supplying the namespace, extension point, element name and id
 * attribute that the inherited extension registry uses to read contributions. The single instance
 * is built when the class loads, and the private constructor blocks any other.
 */
package com.sytalin.core.internal.problems;

import com.sytalin.core.api.problems.IProblemViewContributor;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

/**
 * Eager singleton that lists problem view contributors from the problemContributors extension
 * point in the com.sytalin.core namespace.
 */
public class ProblemContributorRegistry
    extends AbstractExtensionRegistry<IProblemViewContributor>
{

    private static final ProblemContributorRegistry sInstance = new ProblemContributorRegistry();

    private ProblemContributorRegistry()
    {

    }

    public static ProblemContributorRegistry instance()
    {
        return sInstance;
    }

    @Override
    protected String getNamespace()
    {
        return "com.sytalin.core";
    }

    @Override
    protected String getExtensionPoint()
    {
        return "problemContributors";
    }

    @Override
    protected String getElementName()
    {
        return "contributor";
    }

    @Override
    protected String getIdAttribute()
    {
        // Each contributor element is identified by its problem attribute, not by an attribute
        // called id.
        return "problem";
    }

}
