/*
 * Builds trees of LockEntry nodes from two sources: every grant factory known to GrantRegistry and
 * the heading elements of the lockHeading extension point. Those elements may relabel a factory
 * and name a LockEntry subclass for it. Factories are filed under their parent factory in treeMap.
 * createNewTreeRoot then starts from a fresh root entry and recursively instantiates one entry per
 * child factory, sorted by label. One shared instance is created when the class loads.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.dornelix.framework.Element;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.permission.GrantRegistry;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LockEntryRegistry
    extends AbstractExtensionRegistry<Void> {

    private static String sLoggerName = "com.sytalin.ui.iapi.locking.LockEntryRegistry"; //$NON-NLS-1$
    private static final LockEntryRegistry sInstance = new LockEntryRegistry();
    /**
     * Maps a parent factory to its child factories, in registration order until addToTree sorts a
     * list in place.
     */
    private Map<IParentGrantFactory<QModel>, List<IParentGrantFactory<QModel>>> treeMap;
    /**
     * Lists factories whose entries use a custom LockEntry subclass; the rest fall back to
     * LockEntry.
     */
    private Map<IParentGrantFactory<QModel>, Class<? extends LockEntry<?>>> lockEntryMap;

    public static final LockEntryRegistry instance() {
        return sInstance;
    }
    
    @SuppressWarnings("unchecked")
    private LockEntryRegistry() {
        super();
        treeMap = CollectionUtilities.createHashMap();
        lockEntryMap = CollectionUtilities.createHashMap();
        // Every factory is registered first with no label, so extension elements read afterwards
        // can replace its label.
        List<IParentGrantFactory<QModel>> allGrantFactories = GrantRegistry.instance().getAllGrantFactories();
        for (IParentGrantFactory<QModel> factory : allGrantFactories) {
            add(factory, null);
        }
        this.initializeExtensions();
    }

    protected String getElementName() {
        return "heading"; //$NON-NLS-1$
    }

    protected String getExtensionPoint() {
        return "lockHeading"; //$NON-NLS-1$
    }

    protected String getNamespace() {
        return "com.sytalin.ui"; //$NON-NLS-1$
    }
    
    @SuppressWarnings("unchecked")
    protected Void createExtensionElement(Element element)
        throws Exception {
        // Other element names are ignored. A factory that cannot be found is reported as a soft
        // error and skipped, so one bad element does not stop the rest.
        if (element.getName().equals(getElementName())) {
            String factoryName = element.getAttribute("factoryName"); //$NON-NLS-1$
            String eClassName = element.getAttribute("lockEntryClass"); //$NON-NLS-1$
            Class<? extends IParentGrantFactory<QModel>> fClass = (Class<? extends IParentGrantFactory<QModel>>)(Class<?>)lookupClass(element, "factoryClass"); //$NON-NLS-1$
            String label = element.getAttribute("label"); //$NON-NLS-1$
            IParentGrantFactory<QModel> factory = 
                GrantRegistry.instance().getGrantFactoryNamed(fClass, factoryName);
            if (factory == null) {
                SoftException.raise(sLoggerName, 
                    "Malformed class or factory name in lockHeading extension point: [" //$NON-NLS-1$
                        + element.getAttribute("factoryClass") + "]." //$NON-NLS-1$ //$NON-NLS-2$
                        + factoryName
                );
                return null;
            }
            if (eClassName != null) {
                Class<? extends LockEntry<?>> eClass = lookupClass(element, "lockEntryClass"); //$NON-NLS-1$
                lockEntryMap.put(factory, eClass);
            }
            add(factory, label);

        }
        return null;
    }
    
    /**
     * Root factories, which have no parent, are never stored as children. Duplicates are detected
     * by identity. A factory already listed keeps its position and only takes the new label when
     * one is given.
     */
    protected void add(IParentGrantFactory<QModel> factory, String label) {
        if (factory.getParentFactory() == null)
            return;

        List<IParentGrantFactory<QModel>> list = 
            treeMap.get(factory.getParentFactory());
        if (list == null) {
            list = CollectionUtilities.createArrayList();
            treeMap.put(factory.getParentFactory(), list);
        }
        
        // check for duplicates
        boolean override = false;  
        for (IParentGrantFactory<QModel> peer : CollectionUtilities.createArrayList(list)) { 
            if (peer == factory) {
                // modify label
                if (label != null) {
                    peer.setLabel(label);
                }
                override = true;   
            }
        }
        if (!override) {
            list.add(factory);
        }
    }

    protected void compileTree(LockEntry<?> root, QModel context) {
        addToTree(root, treeMap.get(root.getGrantFactory()), context);
    }
    
    protected void addToTree(LockEntry<?> parent, List<IParentGrantFactory<QModel>> children, QModel context) {
        if (children == null) return;

        // Sorts the stored list itself, so treeMap's order changes. Children directly under the
        // root are ordered by label descending and case-sensitive; for example, labels Alpha and
        // Beta put Beta first. Deeper levels use ascending order ignoring case. Siblings share one
        // parent, so checking o1 alone decides for both.
        QuickSort.sort(children, new Comparator<IParentGrantFactory<QModel>>() {
            public int compare(IParentGrantFactory<QModel> o1, IParentGrantFactory<QModel> o2) {
                if (o1.getParentFactory().getParentFactory() == null) {
                    return o2.getLabel().compareTo(o1.getLabel());
                }
                return o1.getLabel().compareToIgnoreCase(o2.getLabel());
            }
        });
        for (IParentGrantFactory<QModel> child : children) {
            if (child != null) {
                LockEntry<?> entry =
                    instantiateLockEntry(child, context);
                // An entry that failed to instantiate is skipped along with its whole subtree.
                if (entry == null) {
                    continue;
                }
                parent.addChild(entry);
                addToTree(entry, treeMap.get(child), context);
            }
        }
    }
    
    private LockEntry<?> createRoot(QModel context) {
        // The root entry has no target, so its label comes from the root factory.
        IParentGrantFactory<QModel> rootFactory = IParentGrantFactory.Factory.createRoot();
        LockEntry<?> root =
            new LockEntry<>(context, rootFactory);
        compileTree(root, context);
        return root;
    }
    
    public static LockEntry<?> createNewTreeRoot(QModel context) {
        return instance().createRoot(context);
    }

    /**
     * The chosen class needs an accessible no-argument constructor. On failure the error is
     * reported and null is returned. Entries built here get a context and factory but no target.
     */
    public LockEntry<?> instantiateLockEntry(IParentGrantFactory<QModel> factory, QModel context) {
        LockEntry<?> entry = null;
        Class<? extends LockEntry<?>> clazz = lockEntryMap.get(factory);
        if (clazz == null) 
            clazz = ObjectUtilities.castClass(LockEntry.class);
        try {
            entry = clazz.newInstance();
            entry.setContext(context);
            entry.setFactory(factory);
        } 
        catch (InstantiationException ie) {
            SoftException.raise(sLoggerName,
                "Failed to instantiate class: " + clazz + "\n", ie); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (IllegalAccessException iae) {
            SoftException.raise(sLoggerName,
                "Failed to instantiate class: " + clazz + "\n", iae); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return entry;
    }
}
