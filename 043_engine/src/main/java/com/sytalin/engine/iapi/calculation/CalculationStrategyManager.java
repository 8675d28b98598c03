/*
 * Builds a registry of calculation strategies once, when the singleton is created at class
 * initialization, from every extension registered under the calculation strategy extension point.
 * Each "calculation-strategy" element has its class attribute instantiated in a privileged action,
 * is configured from its child elements, and is stored under its name attribute. Lookups by id
 * fall back to the default strategy entry.
 */
package com.sytalin.engine.iapi.calculation;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.ExtensionPointUtilities;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalculationStrategyManager {

    /**
     * Created eagerly, so the extension scan runs the first time this class is initialized.
     */
    protected static CalculationStrategyManager sInstance = new CalculationStrategyManager();

    public static CalculationStrategyManager instance() {
        return sInstance;
    }
    
    /**
     * Keyed by each element's name attribute, and HashMap.put lets a later element with the same
     * name replace an earlier one.
     */
    HashMap<String, ICalculationStrategy> strategies;
    
    protected CalculationStrategyManager() {
        strategies = new HashMap<String, ICalculationStrategy>();
        Extension[] extensions = Extension.getExtensions("com.sytalin.engine.calculationStrategy"); //$NON-NLS-1$
        for (Extension extension : extensions) {
            for (Element elt : extension.getElements()) {
                // Elements with any other name are ignored.
                if ("calculation-strategy".equals(elt.getName())) { //$NON-NLS-1$
                    try {
                        // Any exception here skips only this element, including a class that is
                        // not an ICalculationStrategy or a failing setConfiguration. The strategy
                        // is stored only after configuration succeeds.
                        ICalculationStrategy strategy = (ICalculationStrategy) AccessController.doPrivileged(Priv.createExecutableExtension(
                                elt, "class")); //$NON-NLS-1$
                        String name = elt.getAttribute("name");
                        strategy.setConfiguration(ExtensionPointUtilities.getConfigMap(elt.getChildElements()));
                        strategies.put(name, strategy);
                    } catch (Exception e) {
                        SoftException.raise("com.sytalin.engine.internal.CalculationStrategyManager", //$NON-NLS-N$
                                Level.cWarning, "Invalid calculation-strategy configuration (skipping): {0} - {1}", //$NON-NLS-N$
                                elt.getAttribute("class"), e); //$NON-NLS-N$
                    }
                }
            }
        }
    }
    
    public ICalculationStrategy getStrategy(String strategyId) {
        ICalculationStrategy strategy = strategies.get(strategyId);
        // An unknown id falls back to the entry named "com.sytalin.engine.DefaultStrategy". The
        // result is still null if that entry was not registered either.
        if (strategy == null) strategy = strategies.get("com.sytalin.engine.DefaultStrategy");
        return strategy;
    }

    public List<String> getAllStrategies() {
        // Returns a copy, so changes by the caller do not touch the registry. The order follows
        // the HashMap and is unspecified.
        return new ArrayList<String>(strategies.keySet());
    }
}
