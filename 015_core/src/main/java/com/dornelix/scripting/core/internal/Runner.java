/*
 * Runs the Groovy script files named in its arguments, in order. Each file is read, compiled with
 * a context built for cNullAdaptable, bound through a second context of the same kind, and run
 * outside any transaction in CurrentSession. A failure in one file is printed and the next file
 * still runs. Without a security manager it throws before reading any file.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.framework.IApplication;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.Script;

import java.io.File;
import java.util.List;

/**
 * Application that compiles and runs each Groovy script file named in its arguments.
 */
public class Runner implements IApplication, IPluginReferencable {

    @Override
    public void run(List<String> args) throws Exception {
        if (System.getSecurityManager() == null)
            throw new Exception("Cannot run scripts without a security manager installed!");
        for (String arg : args) {
            try {
                String scriptString = FileUtils.toString(new File(arg));
                final Script script = 
                    XGroovyFactory.cInstance.compileScript(IAdaptable.cNullAdaptable, scriptString).newInstance();
                // compileScript already built one context; this call builds another for the
                // binding, so contributors run twice for each file.
                XGroovyFactory.cInstance.getGroovyContext(IAdaptable.cNullAdaptable).createBindingOn(script);
                CurrentSession.performInsecurelyOutsideTransaction(new VoidOperation() {
                    @Override
                    public void execute() {
                        script.run();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
