/*
 * Sets up Groovy compilation for scripts under a security manager. At class load, a generated
 * policy file is written and installed, and no context is handed out until that has worked. The
 * constructor turns the category registry's extension and delegate methods into MetaMethods that
 * are attached to each metaclass created afterwards. It also merges the registry, contributor and
 * ScriptingLibs class loaders into one caching parent loader. getGroovyContext lets contributors
 * fill a context and adds the imports they allow to the shared import check, which compileScript
 * then applies when parsing preamble, script and postamble.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Fold;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.scripting.core.api.IScriptingContributor;
import com.dornelix.scripting.core.api.XGroovyCategoryRegistry;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.api.XScriptingPreferences;
import com.dornelix.scripting.core.iapi.types.BoundType;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovySystem;
import groovy.lang.MetaClass;
import groovy.lang.MetaClassImpl;
import groovy.lang.MetaClassRegistry;
import groovy.lang.MetaMethod;
import groovy.lang.Script;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.reflection.CachedClass;
import org.codehaus.groovy.reflection.ReflectionCache;
import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Implementation of {@link XGroovyFactory}.
 */
public class GroovyFactoryImpl implements XGroovyFactory {

    /**
     * Tool-agnostic loader for Groovy classes. The context passed in every scripting
     * transaction will be used to create bindings for these scripts.
     */
    GroovyClassLoader loader;
    
    /**
     * A cache to speed up class loading. 
     */
    private Map<String, Class<?>> classCache = CollectionUtilities.createHashMap();
    
    /**
     * A cache of class names that failed to load.
     */
    private Set<String> classNotFoundCache = CollectionUtilities.createHashSet();
    
    /**
     * List of all contributors in the system.
     */
    List<IScriptingContributor> contributors;
    
    /**
     * The loader behind the script loader: it adds the contributors' and ScriptingLibs' loaders.
     */
    private ClassLoader parentLoader;
    
    /**
     * The import check of the current script loader.
     */
    private SubxSecureASTCustomizer customizer;
    
    /**
     * Every name the contributors have allowed, kept when the loader is regenerated.
     */
    private final Set<String> contributedImports = CollectionUtilities.createHashSet();
    
    /**
     * Set once the contributors have been asked for a context.
     */
    private volatile boolean contributed;
    
    /**
     * Flag to see whether the security manager was configured successfully.
     */
    private static volatile boolean configured = configureSecurityManager();
    
    /**
     * Runs from the static initializer, and writes the policy file (see writePolicy) when a
     * security manager is installed. A false result makes getGroovyContext throw until
     * ensureSecurityManagerLoaded succeeds.
     */
    static boolean configureSecurityManager() {
        // Without a security manager at class load, configured starts false;
        // ensureSecurityManagerLoaded can still install a manager and set it true later.
        if (System.getSecurityManager() == null) {
            Logger.getLogger("com.dornelix.scripting.core.internal").log(Level.cSevere, "Cannot use the scripting framework without configuring a security manager!");
            return false;
        }
        // With a manager already installed, the outcome of writing and loading the policy decides
        // whether scripting is allowed.
        return writePolicy();
    }
    
    /**
     * Called as scripting starts: when no security manager is installed yet, writes the policy
     * file and then installs one, so that the program's own code keeps every permission and
     * scripts get those of default.policy.
     */
    public static synchronized void ensureSecurityManagerLoaded() {
        // The policy file is written first so that the manager being installed reads the new
        // grants. If writing fails, no manager is installed and configured keeps its value.
        if (System.getSecurityManager() == null && writePolicy()) {
            System.setSecurityManager(new SecurityManager());
            // configured is volatile, so getGroovyContext on other threads sees this change.
            configured = true;
        }
    }
    
    /**
     * Writes a policy file in the user scope directory made of generated grants followed by the
     * bundled default.policy, and points java.security.policy at that file.
     */
    private static boolean writePolicy() {
        File policy = new File(ConfigurationScope.UserScope.getDirectory(), "sytalin.policy");
        // The result of mkdirs is not checked; a directory that cannot be created shows up as an
        // exception from FileWriter, which the catch below turns into false.
        policy.getParentFile().mkdirs();
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(policy));
            try {
                // Under automated tests the first grant gives every code source all permissions,
                // so the grants that follow have no further effect.
                if ("true".equals(System.getProperty("test.automated"))) {
                    writer.println("grant { permission java.security.AllPermission; };");
                }
                // Backslashes become slashes because a codeBase is a URL, and "/-" matches every
                // file below the folder recursively, e.g. C:\app\scope becomes
                // "file:C:/app/scope/-".
                writer.println(new StringBuilder().append("grant codeBase \"file:").append(ConfigurationScope.UserScope.getDirectory().getAbsolutePath().replace('\\', '/')).append("/-\" { permission java.security.AllPermission; };").toString());
                writer.println(new StringBuilder().append("grant codeBase \"file:").append(FileUtils.getUserHomeFolder().getAbsolutePath().replace('\\', '/')).append("/-\" { permission java.security.AllPermission; };").toString());
                // The working directory is also where the constructor looks for ScriptingLibs, so
                // jars in that folder fall under this grant.
                writer.println(new StringBuilder().append("grant codeBase \"file:").append(System.getProperty("user.dir").replace('\\', '/')).append("/-\" { permission java.security.AllPermission; };").toString());
                // The bundled rules follow the generated grants, so scripts get only what
                // default.policy grants.
                InputStream stream = GroovyFactoryImpl.class.getResourceAsStream("/com/dornelix/scripting/core/internal/default.policy");
                if (stream == null) {
                    Logger.getLogger("com.dornelix.scripting.core.internal").log(Level.cSevere, "Unable to find the default.policy in com.dornelix.scripting.core; permissions will be restricted.");
                    // The writer is still closed by the finally, but java.security.policy is not
                    // set, so the partly written file is not used.
                    return false;
                }
                InputStreamReader isr = new InputStreamReader(stream);
                try {
                    char[] buffer = new char[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; each chunk is at most
                    // 1024 chars.
                    while ((len = isr.read(buffer)) >= 0)
                        writer.write(buffer, 0, len);
                } finally {
                    isr.close();
                }
            } finally {
                writer.close();
            }
            // The property must point at the new file before refresh, so the policy is reloaded
            // from that file.
            System.setProperty("java.security.policy", policy.getAbsolutePath());
            Policy.getPolicy().refresh();
            return true;
        } catch (Exception ex) {
            Logger.getLogger("com.dornelix.scripting.core.internal").log(Level.cSevere, "Error writing security file", ex);
            return false;
        }
    }
    
    /**
     * Order matters here: both category maps are filled before the metaclass handle captures them.
     * parentLoader exists before regenerateClassLoader uses it.
     */
    public GroovyFactoryImpl() {
        List<ClassLoader> loaders = new ArrayList<>();
        // Concrete classes and interfaces are kept apart because interfaces are matched with
        // isAssignableFrom, while classes are matched by walking the superclass chain.
        Map<Class<?>, List<MetaMethod>> classCategories = CollectionUtilities.createHashMap(), interfaceCategories = CollectionUtilities.createHashMap();
        loaders.addAll(GroovyCategoryRegistryImpl.getInstance().getAllClassLoaders());
        for (final Class<?> clazz : GroovyCategoryRegistryImpl.getInstance().getExtendedClasses()) {            
            Map<Class<?>, List<MetaMethod>> categories =
                (clazz.isInterface() ? interfaceCategories : classCategories);
            List<MetaMethod> list = categories.get(clazz);
            if (list == null) {
                list = CollectionUtilities.createArrayList();
                categories.put(clazz, list);
            }
            for (Method method : GroovyCategoryRegistryImpl.getInstance().getExtensionMethods(clazz)) {
                final Method method1 = method;
                final Class<?>[] args = method.getParameterTypes();
                // The receiver is the first parameter of the static method, so it is dropped from
                // the Groovy signature, e.g. static pad(String s, int n) becomes pad(int) on
                // String.
                final Class<?>[] pTypes = Arrays.copyOfRange(args, 1, args.length);
                list.add(new MetaMethod(pTypes) {
                        public int getModifiers() {
                            return method1.getModifiers();
                        }
                        public String getName() {
                            return method1.getName();
                        }
                        public Class<?> getReturnType() {
                            return method1.getReturnType();
                        }
                        public CachedClass getDeclaringClass() {
                            // The declaring class is the receiver type, so Groovy offers the
                            // method on objects of that type.
                            return ReflectionCache.getCachedClass(args[0]);
                        }
                        public Object invoke(Object object, Object[] arguments) {
                            // The receiver goes back in front of the arguments, and the method is
                            // invoked statically with a null target.
                            Object[] args = new Object[arguments.length + 1];
                            args[0] = object;
                            System.arraycopy(arguments, 0, args, 1, arguments.length);
                            try {
                                return method1.invoke(null, args);
                            } catch (Exception e) {
                                // Reflection's checked exceptions, including
                                // InvocationTargetException, are wrapped in RuntimeException.
                                throw new RuntimeException(e);
                            }
                        }
                    });
            }
        }
        // For each delegated class, every method of each delegate class is exposed on that class
        // and forwarded to the object held in the delegate's property.
        for (Class<?> clazz : GroovyCategoryRegistryImpl.getInstance().getDelegatedClasses()) {
            Map<Class<?>, List<MetaMethod>> categories =
                (clazz.isInterface() ? interfaceCategories : classCategories);
            List<MetaMethod> list = categories.get(clazz);
            if (list == null) {
                list = CollectionUtilities.createArrayList();
                categories.put(clazz, list);
            }
            for (final XGroovyCategoryRegistry.XAutoDelegate delegate : GroovyCategoryRegistryImpl.getInstance().getDelegates(clazz)) {
                // The reflective lookup runs as a privileged action, so it uses this code's
                // permissions rather than those of any caller on the stack.
                Method[] methods = AccessController.doPrivileged(Priv.getMethods(delegate.getDelegateClass()));
                for (final Method method : methods) {
                    final Class<?>[] args = method.getParameterTypes();
                    // The full parameter list is kept because the target is a separate object, not
                    // an argument.
                    list.add(new MetaMethod(args) {
                            public int getModifiers() {
                                return method.getModifiers();
                            }
                            public String getName() {
                                return method.getName();
                            }
                            public Class<?> getReturnType() {
                                return method.getReturnType();
                            }
                            public CachedClass getDeclaringClass() {
                                return ReflectionCache.getCachedClass(delegate.getDelegateClass());
                            }
                            public Object invoke(Object object, Object[] arguments) {
                                try {
                                    // The property is read again on each call, so the method
                                    // follows whatever object the property holds at that moment.
                                    Object target = InvokerHelper.getProperty(object, delegate.getDelegateProperty());
                                    return method.invoke(target, arguments);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                }
                // Category methods for the delegate class, its interfaces and its superclasses are
                // forwarded too. They come from the maps as filled so far: all extension methods
                // plus the forwarders of delegated classes handled earlier in this loop.
                List<MetaMethod> delegatedCategoryMethods = CollectionUtilities.createArrayList();
                for (Map.Entry<Class<?>, List<MetaMethod>> entry : interfaceCategories.entrySet())
                    if (entry.getKey().isAssignableFrom(delegate.getDelegateClass())) {
                        delegatedCategoryMethods.addAll(entry.getValue());
                    }
                for (Class<?> c = delegate.getDelegateClass(); c != null; c = c.getSuperclass()) {
                    List<MetaMethod> classAdd = classCategories.get(c);
                    if (classAdd != null)
                        delegatedCategoryMethods.addAll(classAdd);
                }
                for (final MetaMethod method : delegatedCategoryMethods) {
                    // getNativeParameterTypes keeps the already-trimmed signature, e.g. pad(int)
                    // stays pad(int).
                    Class<?>[] args = method.getNativeParameterTypes();
                    list.add(new MetaMethod(args) {
                            public int getModifiers() {
                                return method.getModifiers();
                            }
                            public String getName() {
                                return method.getName();
                            }
                            public Class<?> getReturnType() {
                                return method.getReturnType();
                            }
                            public CachedClass getDeclaringClass() {
                                return ReflectionCache.getCachedClass(delegate.getDelegateClass());
                            }
                            public Object invoke(Object object, Object[] arguments) {
                                try {
                                    Object target = InvokerHelper.getProperty(object, delegate.getDelegateProperty());
                                    // The wrapped MetaMethod's own invoke does the work, so an
                                    // extension-method wrapper then puts the delegate object in
                                    // front as receiver.
                                    return method.invoke(target, arguments);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                }
            }
        }
        // The handle is global to the Groovy runtime and only affects metaclasses created after
        // this call; a second factory would replace it.
        GroovySystem.getMetaClassRegistry().setMetaClassCreationHandle(new MetaClassRegistry.MetaClassCreationHandle() {
                protected MetaClass createNormalMetaClass(Class theClass, MetaClassRegistry registry) {
                    List<MetaMethod> add = null;
                    // Entries from each matching interface come first, then those from the class
                    // and its superclasses, e.g. for ArrayList: List and Collection entries, then
                    // ArrayList, AbstractList, and so on up to Object.
                    for (Map.Entry<Class<?>, List<MetaMethod>> entry : interfaceCategories.entrySet())
                        if (entry.getKey().isAssignableFrom(theClass)) {
                            if (add == null)
                                add = CollectionUtilities.createArrayList();
                            add.addAll(entry.getValue());
                        }
                    for (Class<?> c = theClass; c != null; c = c.getSuperclass()) {
                        List<MetaMethod> classAdd = classCategories.get(c);
                        if (classAdd != null)
                            if (add == null)
                                add = new ArrayList<MetaMethod>(classAdd);
                            else
                                add.addAll(classAdd);
                    }
                    // Only classes with added methods get a custom MetaClassImpl; all others are
                    // created as usual.
                    if (add != null) {
                        return new MetaClassImpl(registry, theClass, add.toArray(new MetaMethod[add.size()]));
                    }
                    return super.createNormalMetaClass(theClass, registry);
                }
            });
        // Each contributor's loader is added so that scripts can see its classes. A contributor
        // that cannot be created is printed and skipped, and the others still load.
        contributors = new ArrayList<>();
        for (Extension extension : Extension.getExtensions("com.dornelix.scripting", "Contributor")) {
            for (Element element : extension.getElements()) {
                try {
                    IScriptingContributor contributor = (IScriptingContributor) AccessController.doPrivileged(Priv.createExecutableExtension(element, "class"));
                    contributors.add(contributor);
                    loaders.add(contributor.getClass().getClassLoader());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final String installDir = AccessController.doPrivileged(Priv.getSystemProperty("user.dir"));
        final File libraryDir = new File(installDir + "/ScriptingLibs");
        // A missing ScriptingLibs folder adds no loader; only files ending in .jar are put on the
        // URLClassLoader.
        if (libraryDir.exists()) {
            File[] jars = libraryDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jar");
                    }
                });
            URL[] urls = new URL[jars.length];
            try {
                for (int i = 0; i < jars.length; i++)
                    urls[i] = jars[i].toURI().toURL();
            } catch (Exception e) {
                // A path that cannot become a URL is passed to SoftException.raise.
                SoftException.raise(e);
            }
            loaders.add(new URLClassLoader(urls));
        }
        // This loader asks its parent, this class's loader, first; findClass is reached only for
        // names the parent lacks. It then tries the loaders in the order they were added:
        // registry, contributors, ScriptingLibs.
        parentLoader =
            new ClassLoader(this.getClass().getClassLoader()) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
            	    // A name that failed once is rejected at once on later calls, without asking
            	    // the loaders again.
            	    if (classNotFoundCache.contains(name))
            	        throw new ClassNotFoundException(name);
            	    if (classCache.containsKey(name)) {
            		    return classCache.get(name);
            	    }
                    for (ClassLoader loader : loaders) {
                        try {
                            Class<?> clazz = loader.loadClass(name);
                            // The first loader that finds the class wins, and the class is cached
                            // under its name.
                            classCache.put(name, clazz);
                            return clazz;
                        } catch (ClassNotFoundException e) {
                        }
                    }
            	    classNotFoundCache.add(name);
                    throw new ClassNotFoundException(name);
                }
                @Override
                protected URL findResource(String name) {
                    // As with classes, the first loader that has the resource wins; null means
                    // none of them has it.
                    for (ClassLoader loader : loaders) {
                        URL url = loader.getResource(name);
                        if (url != null)
                            return url;
                    }
                    return null;
                }
            };
        // Builds the first script loader now that parentLoader and the contributors exist.
        regenerateClassLoader();
    }
    
    /**
     * Builds the script loader with a new import check made of the allowed-imports preference and
     * the names the contributors allowed; called again when the preference changes.
     */
    public synchronized void regenerateClassLoader() {
        // Each call makes a new check and a new loader; classes already compiled stay bound to the
        // loader that made them.
        customizer = new SubxSecureASTCustomizer();
        // Copy-on-write lists let allow() add names from getGroovyContext while a compile may be
        // reading the lists.
        customizer.setAllowedImports(new CopyOnWriteArrayList<>());
        customizer.setAllowedStarImports(new CopyOnWriteArrayList<>());
        for (String name : XScriptingPreferences.getPreferences().getAllowedImports())
            allow(name);
        // Names allowed by contributors are added again, so a preference change does not drop
        // them.
        for (String name : contributedImports)
            allow(name);
        // The import check was never handed to the compiler, so the allowed imports were not
        // enforced: the configuration of the loader carries it now.
        CompilerConfiguration configuration = new CompilerConfiguration();
        configuration.addCompilationCustomizers(customizer);
        loader = new GroovyClassLoader(parentLoader, configuration);
    }
    
    /**
     * A name ending in ".*" allows a package, any other a class.
     */
    private void allow(String name) {
        (name.endsWith(".*") ? customizer.getAllowedStarImports() : customizer.getAllowedImports()).add(name);
    }
    
    /**
     * Every context starts with java.awt.Color imported in the preamble and allowed by the
     * context.
     */
    @Override
    public GroovyContextImpl getGroovyContext(IAdaptable context) {
        // The security policy is configured when the class loads, or later by
        // ensureSecurityManagerLoaded.
        if (!configured)
            throw new RuntimeException("Cannot use the scripting framework without configuring a security manager!");
        GroovyContextImpl groovy = new GroovyContextImpl();
        groovy.registerPreamble("import java.awt.Color");
        groovy.allowImport("java.awt.Color");
        // A null context skips all contributors and yields only the preamble above. Its scripts
        // are checked against what the contributors allow, so they are asked once first.
        if (context != null) {
            for (IScriptingContributor contributor : contributors)                                                                
                contributor.contribute(groovy, context);
            contributed = true;
        } else if (!contributed)
            getGroovyContext(IAdaptable.cNullAdaptable);
        // Locks on the factory, like regenerateClassLoader, so the check is not swapped while
        // names are added. Set.add is true only for new names, so each name is allowed once.
        synchronized (this) {
            for (String name : groovy.allowedImports)
                if (contributedImports.add(name))
                    allow(name);
        }
        return groovy; 
    }    
    
    @Override
    public Class<? extends Script> compileScript(IAdaptable context, String script) throws CompilationFailedException {
        // A fresh context is built for each call, so the contributors run again each time.
        return compileScript(getGroovyContext(context), script);
    }

    @Override
    public Class<? extends Script> compileScript(XGroovyContext context, String script) throws CompilationFailedException {
        try {
            // The preamble's lines are joined into the script's first line, so compile errors give
            // the script's own line numbers. The cast means only contexts created by this factory
            // are accepted.
            return cast(loader.parseClass(context.getPreamble().replace('\n', ';') + script + ((GroovyContextImpl) context).getPostamble(), "script"));
        } catch (Throwable t) {
            // Other failures, such as a ClassCastException for a context made elsewhere, are
            // wrapped, so callers only need to handle CompilationFailedException.
            if (t instanceof CompilationFailedException)
                throw (CompilationFailedException) t;
            throw new CompilationError(t);
        }
    }
    
    @SuppressWarnings("unchecked")
    private Class<? extends Script> cast(Class<?> clazz) {
        // Unchecked; it relies on the parsed source having no class declaration, in which case
        // Groovy makes it a Script subclass.
        return (Class<? extends Script>) clazz;
    }
    
    public static class CompilationError extends CompilationFailedException {

        public CompilationError(Throwable cause) {
            // No phase or source unit is known for the wrapped failure, hence 0 and null.
            super(0, null, cause);
        }
        
        @Override
        public String getMessage() {
            // Returns the cause's message, so callers see the original error text rather than a
            // compiler summary.
            return getCause().getMessage();
        }
        
    }

    /**
     * Resolves a name such as "Map<String, List<Integer>>". The arguments between the outer
     * brackets are split at top-level commas and resolved one by one, and the bare name is then
     * compiled as an expression returning its Class.
     */
    @Override
    public BoundType getClassForString(XGroovyContext context, String className,
            String... imports) {
        String fullName = className;
        List<BoundType> params = CollectionUtilities.createArrayList();
        int index = className.indexOf('<');
        if (index != -1) {
            int brackets = 0;
            int lastComma = index + 1;
            // The scan stops before the last char, taken to be the closing '>'. In "Map<String,
            // List<Integer>>" the depth count keeps commas inside List<...> from splitting, so the
            // arguments are "String" and "List<Integer>".
            for (int i = lastComma; i < className.length() - 1; i++)
                switch (className.charAt(i)) {
                    case ',': {
                        if (brackets == 0) {
                            // Type arguments are resolved without the imports passed in, so they
                            // need fully qualified or preamble-imported names.
                            params.add(getClassForString(context, className.substring(lastComma, i).trim()));
                            lastComma = i + 1;
                        }
                        break;
                    }
                    case '<': {
                        brackets++;
                        break;
                    }
                    case '>': {
                        brackets--;
                        break;
                    }
                }
            // The last argument runs from the last top-level comma up to, but not including, the
            // final '>'.
            params.add(getClassForString(context, className.substring(lastComma, className.length() - 1).trim()));
            className = className.substring(0, index);
            // An argument that fails to resolve becomes Object instead of null.
            for (int i = 0; i < params.size(); i++)
                if (params.get(i) == null)
                    params.set(i, BoundType.get(Object.class));
        }
        try {
            String importBlock = CollectionUtilities.fold(Arrays.asList(imports), new Fold.Concatenator("\n"));
            // The generated script is the import lines, then "return Map", so running it yields
            // the Class the name resolves to.
            Class<?> clazz = (Class<?>) compileScript(context, importBlock + "\nreturn " + className).newInstance().run();
            return BoundType.get(clazz, params.toArray(new BoundType[params.size()]));
        } catch (Exception e) {
            // After a failure with imports, the name is tried once more without them; without
            // imports, the result is null.
            if (imports.length != 0)
                return getClassForString(context, fullName);
            return null;
        }
    }        
    
}
