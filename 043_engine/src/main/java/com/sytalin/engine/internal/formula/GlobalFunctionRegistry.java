/*
 * Holds the registry that FunctionTerm uses when no model is given, built once and filled on first
 * use. The built-in functions and the Summary class are registered first. Then each platform
 * extension under "com.sytalin.engine.functions" is read element by element. A
 * "functionsContributor" element is instantiated and asked to load itself, and the children of a
 * "functionset" element are created and registered under a category. A failing contribution is
 * raised as a warning and skipped, so the remaining ones still load.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.internal.functions.FunctionConstants;
import com.sytalin.engine.internal.functions.Functions;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.plugin.IExtensionPointContributor;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Manager singleton responsible for returning implementations of {@link IFunction}s
 * given a textual name.
 */
public class GlobalFunctionRegistry extends AbstractFunctionRegistry implements FunctionConstants
{
    /**
     * Reference to single, global instance
     */
    private static GlobalFunctionRegistry cInstance = null;


    /**
     * Retrieves the single instance of this factory, creating it
     * on first call.
     * @return instance
     */
    public static synchronized GlobalFunctionRegistry instance()
    {
        // Creation and initialization both run under the class lock, so other threads wait until
        // the registry is filled. A call back into instance() from the same thread during
        // initialization gets this partly filled registry instead of building a second one.
        if (cInstance == null) {
            cInstance = new GlobalFunctionRegistry();
            cInstance.initializeExtensions();
        }
        return cInstance;
    }


    /**
     * Private; the single instance is obtained through {@link #instance()}.
     */
    private GlobalFunctionRegistry()
    {
    }


    /**
     * Ask Platform for list of function extension implementations
     * and build map.
     */
    protected void initializeExtensions()
    {
        Functions.registerFunctions();
        registerFunctionClass(Function.Summary.class);

        Extension[] exts = Extension.getExtensions("com.sytalin.engine.functions"); //$NON-NLS-1$
        for (Extension ext: exts) {

            Element[] es = ext.getElements();
            for (Element e: es) {
                if (e.getName().equals("functionsContributor")) { //$NON-NLS-1$
                    // Each contributor gets its own try block, so one that fails to instantiate or
                    // load does not stop the remaining elements.
                    try {
                            // Creation runs through doPrivileged, so it uses this code's own
                            // permissions rather than those of whoever called instance().
                            IExtensionPointContributor ifc =
                                (IExtensionPointContributor) AccessController.doPrivileged(
                                    Priv.createExecutableExtension(e, "class")); //$NON-NLS-1$

                        ifc.load();
                    }
                    catch (Exception exception) {
                        // The element's class attribute is passed as the message argument, naming
                        // the contributor that failed.
                        SoftException.raise("com.sytalin.engine.internal.FunctionManager", //$NON-NLS-1$
                                            Level.cWarning,
                                            "Unable to create function contributor for {0}",
                                            e.getAttribute("class"), //$NON-NLS-1$
                                            exception);
                    }
                }
                else if (e.getName().equals("functionset")) { //$NON-NLS-1$
                    this.registerFunctionSet(e);
                }

            }
        }
    }
    
    @SuppressWarnings("nls")
    private void registerFunctionSet(Element e)
    {
        final String parentCat = e.getAttribute("category");
        for (final Element childElement: e.getChildElements())
        {
            try
            {
                final IFunction f = this.createExtensionElement(childElement);
                String cat = childElement.getAttribute("category");
                // A child's own category overrides the set's; when the child has none, the set's
                // category is used, and that may be null too.
                if (cat == null)
                {
                    cat = parentCat;
                }
                this.registerFunction(cat, f);
            }
            catch (Exception exception)
            {
                // Any exception from one child only skips that child; the loop goes on to the
                // next.
                SoftException.raise("com.sytalin.engine.internal.formula",
                                    Level.cWarning,
                                    exception.getMessage());
            }
        }
    }

    /**
     * Only children named "function" are instantiated, again under doPrivileged; any other name
     * yields null.
     */
    protected IFunction createExtensionElement(Element e) throws Exception {
        if (e.getName().equals("function")) { //$NON-NLS-1$
            return (IFunction) AccessController.doPrivileged(
                Priv.createExecutableExtension(e, "class")); //$NON-NLS-1$
        }
        else {
            return null;
        }
    }

}
