/*
 * Registers a baseline set of preamble imports and allowed imports on the given Groovy context;
 * the context argument is not used. Allowed entries take two forms, a full class name or a package
 * followed by .*, which are the forms SubxSecureASTCustomizer compares against.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.api.IScriptingContributor;
import com.dornelix.scripting.core.api.XGroovyContext;

public class BaseScriptingContributor implements IScriptingContributor {

  @Override
  public void contribute(XGroovyContext groovy, IAdaptable context) {
    /* Need to allow color */
    groovy.registerPreamble("import java.awt.Color");
    // Preamble imports are separate from the allowlist, so each package used here, such as
    // java.time, is also allowed further down.
    groovy.registerPreamble("import java.time.*");
    groovy.registerPreamble("import groovy.transform.*");
    // A package entry such as groovy.transform.* covers only classes directly in that package, so
    // each subpackage is listed on its own, as with java.util.concurrent.* and java.util.regex.*.
    groovy.allowImport("groovy.transform.*");
    groovy.allowImport("groovy.lang.*");
    groovy.allowImport("groovy.util.*");
    groovy.allowImport("groovy.xml.*");
    groovy.allowImport("java.awt.Color");
    /* Everything in ui.iapi is allowed */
    groovy.allowImport("com.dornelix.scripting.ui.iapi.*");

    /* Standard Java Imports */
    groovy.allowImport("java.lang.*");
    groovy.allowImport("java.nio.charset.*");
    groovy.allowImport("java.text.*");
    groovy.allowImport("java.util.*");
    groovy.allowImport("java.util.concurrent.*");
    groovy.allowImport("java.util.regex.*");
    groovy.allowImport("java.util.logging.*");
    groovy.allowImport("java.io.*");
    groovy.allowImport("java.nio.*");
    groovy.allowImport("java.nio.channels.*");
    groovy.allowImport("java.nio.charset.*");
    groovy.allowImport("java.nio.file.*");
    groovy.allowImport("java.math.*");
    // From java.net only URL and URI are allowed, as single-class entries rather than the whole
    // package.
    groovy.allowImport("java.net.URL");
    groovy.allowImport("java.net.URI");

    groovy.allowImport("org.codehaus.groovy.runtime.*");
    // A single-class entry allows only that class, not the rest of org.junit.
    groovy.allowImport("org.junit.Assert");

    /* Streams, functional interfaces and java.time */
    groovy.allowImport("java.util.stream.*");
    groovy.allowImport("java.util.function.*");
    groovy.allowImport("java.time.*");
    groovy.allowImport("java.time.chrono.*");
    groovy.allowImport("java.time.format.*");
    groovy.allowImport("java.time.temporal.*");
    groovy.allowImport("java.time.zone.*");
  }

}
