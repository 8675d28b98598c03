/*
 * Tests Start.main, which reads the entry jar's path from current.version in the location Start is
 * loaded from, then runs that jar's manifest main class with the given arguments. Each test writes
 * current.version, calls main, and checks a system property that the entry class sets by joining
 * its arguments with commas. The file is deleted after every test, and a missing jar must surface
 * as a RuntimeException caused by FileNotFoundException.
 */
package com.dornelix.application.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Start sits in a class directory here, so it reads current.version from inside it. */
    private final File currentVersion = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "current.version");

    @After
    public void removeCurrentVersion() {
        // Removes the version file so one test's entry jar cannot leak into the next test or into
        // later runs from the class directory.
        currentVersion.delete();
    }

    private void writeCurrentVersion(final File entryJar) throws IOException {
        try (FileWriter writer = new FileWriter(currentVersion)) {
            // The absolute path is written and ended with a newline, one path per file.
            writer.write(entryJar.getAbsolutePath() + "\n");
        }
    }

    private static JarOutputStream jar(final File file, final Manifest manifest) throws IOException {
        // A null manifest gives a plain jar, used for the library that holds only a class.
        return manifest == null ? new JarOutputStream(new FileOutputStream(file)) : new JarOutputStream(new FileOutputStream(file), manifest);
    }

    @Test
    public void runsTheEntryJarsMainClassFromItsClassPath() throws Exception {
        // The main class lives only in the jar that the entry jar's Class-Path names.
        final File source = folder.newFile("Entry.java");
        // Entry is compiled at run time, so its class exists only in the temporary folder and in
        // lib.jar, not on the test class path.
        Files.write(source.toPath(), "public class Entry { public static void main(String[] a) { System.setProperty(\"start.test\", String.join(\",\", a)); } }".getBytes());
        // An exit code of 0 means the compiler succeeded and wrote Entry.class into the folder
        // root.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.getRoot().getPath(), source.getPath()));
        final File lib = folder.newFile("lib.jar");
        try (JarOutputStream out = jar(lib, null)) {
            // Entry is in the default package, so its entry name is the bare "Entry.class".
            out.putNextEntry (new JarEntry ("Entry.class"));
            out.write(Files.readAllBytes(new File(folder.getRoot(), "Entry.class").toPath()));
        }

        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Entry");
        // Class-Path names lib.jar by absolute path, so main can only succeed if Start follows the
        // manifest Class-Path.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, lib.getAbsolutePath());
        final File entryJar = folder.newFile("entry.jar");
        // The entry jar holds nothing but the manifest.
        jar(entryJar, manifest).close();
        writeCurrentVersion(entryJar);

        Start.main(new String[] { "x", "y" });

        // Arguments x and y are joined with a comma, giving "x,y".
        assertEquals("x,y", System.getProperty("start.test"));
    }

    @Test
    public void readsARelativeEntryJarNameBesideTheVersionFile() throws Exception {
        // The entry jar lies beside target/classes, and the test runs in the part's folder.
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The nested Entry class is already on the test class path, so this jar needs no
        // Class-Path.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Entry.class.getName());
        // The parent of the version file's folder is the folder above the class directory, which
        // is where "../start-test.jar" points when resolved against the version file's folder.
        final File entryJar = new File(currentVersion.getParentFile().getParentFile(), "start-test.jar");
        // The jar lies outside the temporary folder, so it is removed when the JVM exits.
        entryJar.deleteOnExit();
        jar(entryJar, manifest).close();
        try (FileWriter writer = new FileWriter(currentVersion)) {
            writer.write("../start-test.jar\n");
        }

        Start.main(new String[] { "z" });

        // A property different from the first test's is checked, so a value left over from that
        // test cannot pass this one.
        assertEquals("z", System.getProperty("start.relative"));
    }

    public static class Entry {
        public static void main(final String[] args) {
            System.setProperty("start.relative", String.join(",", args));
        }
    }

    @Test
    public void missingEntryJarEndsInFileNotFound() throws Exception {
        writeCurrentVersion(new File(folder.getRoot(), "missing.jar"));
        try {
            Start.main(new String[0]);
            // Reached only if main returns normally with the jar missing.
            fail();
        } catch(final RuntimeException e) {
            // Start wraps the I/O failure in an unchecked exception, so the cause is checked.
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }
}
