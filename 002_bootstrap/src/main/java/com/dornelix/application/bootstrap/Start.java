package com.dornelix.application.bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

/**
 * Reads the entry jar named in the current.version file and its manifest file.
 * Adds the Class-Path jars to classpath of this app and then starts it using a
 * new class loader.
 */
public class Start {

    private static final String CURRENT_VERSION_FILE = "current.version";

    public static void main(String[] args) {

        // See our own location (a jar or a directory)
        URL url = Start.class.getProtectionDomain().getCodeSource().getLocation();

        File jar;
        try {
            jar = new File(url.toURI());
        } catch (URISyntaxException e1) {
            throw new RuntimeException(e1);
        }

        String absolutePath = jar.getName();

        File currentVersionFile;
        // Running from a class directory, current.version sits inside it; running from a jar, it
        // sits beside the jar.
        if(jar.isDirectory()) {
            currentVersionFile = new File(jar, CURRENT_VERSION_FILE);
        } else if (absolutePath.endsWith(".jar")) {
            // Find the dir, then find the current.version
            currentVersionFile = new File(jar.getParentFile(), CURRENT_VERSION_FILE);
        } else {
            throw new RuntimeException("Could not find the " + CURRENT_VERSION_FILE + " file.");
        }

        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(currentVersionFile));
            // Only the first line is used, and a relative name is resolved against the directory
            // of the version file. An empty file gives null here, so new File throws
            // NullPointerException, which escapes the catch below.
            String entryJarName = reader.readLine();
            reader.close();

            File entryJar = new File(entryJarName);
            if (!entryJar.isAbsolute()) {
                entryJar = new File(currentVersionFile.getParentFile(), entryJarName);
            }
            start(entryJar, args);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void start(File entryJar, String[] args) throws IOException {
        if (!entryJar.exists()) {
            throw new FileNotFoundException("Entry jar not found: " + entryJar.getAbsolutePath());
        }

        List<URL> urls = new ArrayList<URL>();
        urls.add(entryJar.toURI().toURL());
        // The manifest is read straight out of the jar through a jar: URL.
        URL manifestURL = new URL("jar:" + entryJar.toURI().toURL() + "!/META-INF/MANIFEST.MF");
        InputStream manifestStream = manifestURL.openStream();
        Manifest mf;
        try {
            mf = new Manifest(manifestStream);
        } finally {
            manifestStream.close();
        }
        String classpath = mf.getMainAttributes().getValue("Class-Path");

        if(classpath != null && classpath.length() > 0) {
            // Split it and add it all to our class loader
            for (String entry : StringUtilities.parse(classpath, ' ', '"')) {
                // Relative entries are resolved against the jar's directory.
                // Quote characters stay in the entry.
                File entryFile = new File(entry);
                if (!entryFile.isAbsolute()) {
                    entryFile = new File(entryJar.getParentFile(), entry);
                }
                urls.add(entryFile.toURI().toURL());
            }
        }

        addPluginClassPath(entryJar.getParentFile(), urls);

        // The bootstrap.main.class system property takes precedence over the manifest's
        // Main-Class.
        String entryClassName = System.getProperty("bootstrap.main.class");
        if (entryClassName == null) {
            entryClassName = mf.getMainAttributes().getValue("Main-Class");
        }
        if (entryClassName == null) {
            throw new RuntimeException("No Main class found.");
        }

        // Now, start it - in a new class loader
        URLClassLoader newLoader =
            new URLClassLoader(urls.toArray(new URL[0]), Start.class.getClassLoader());
        // The new loader delegates to this class's loader first, so classes the launcher can see
        // win over copies in the entry jar.
        try {
            Class<?> entryClass = newLoader.loadClass(entryClassName);
            Method method = entryClass.getMethod("main", String[].class);
            // args is wrapped in Object[] so invoke passes it as the single String[] parameter
            // instead of spreading it.
            method.invoke(null, new Object[]{args});
        } catch (Exception e) {
            // An exception thrown by the started main arrives here wrapped in
            // InvocationTargetException.
            throw new IOException("Failed to start main class", e);
        }
    }

    /**
     * Hook for adding plugin jars to the classpath; currently adds nothing.
     */
    private static void addPluginClassPath(File parentFile, List<URL> urls) {
    }

}
