/*
 * Builds update sites and installations on disk for tests, made of jars that hold only a manifest.
 * createUpdateSite writes one assembly jar per AssemblySpec, whose manifest lists its module jars
 * in Class-Path, plus one manifest-only jar per ModuleSpec, and can then index the directory with
 * UpdateSiteUtilities. getTestInstallation and getTestUpdateSite build a matching pair, and
 * getFramework starts a Framework over an installation's jars.
 */
package com.dornelix.update.core.api;

import com.dornelix.framework.Framework;
import com.dornelix.framework.internal.ClassLoaderScope;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A class to generate test installations and update sites.
 */
public class UpdateSiteTestUtilities {

	/**
	 * Coordinates of one module jar; dir is a subdirectory of the site root, or null or empty for
	 * the root itself.
	 */
	public static class ModuleSpec {
		final String id;
		final String version;
		final String dir;

		public ModuleSpec(String id, String version, String dir) {
			this.id = id;
			this.version = version;
			this.dir = dir;
		}
		
		public String getFullName() {
			return id + "_" + version;
		}
	}

	/**
	 * Coordinates and manifest metadata of one assembly jar; modules may be null or empty, and
	 * then no Class-Path is written.
	 */
	public static class AssemblySpec {
		final String id;
		final String version;
		final String name;
		final String description;
		final ModuleSpec[] modules;
		final URL updateURL;

		public AssemblySpec(String id, String version, String name, String description, URL updateURL, ModuleSpec... modules) {
			this.id = id;
			this.version = version;
			this.name = name;
			this.description = description;
			this.modules = modules;
			this.updateURL = updateURL;
		}
		
		public String getFullName() {
			return id + '-' + version;
		}
	}

	public static void createUpdateSite(File dir, boolean index, AssemblySpec... assemblies) throws IOException {
		FileUtils.deleteOnExit(dir);

		for (AssemblySpec assembly: assemblies) {
			Manifest assemblyMf = new Manifest();
			assemblyMf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			assemblyMf.getMainAttributes().putValue("Subx-Id", assembly.id);
			assemblyMf.getMainAttributes().putValue("Subx-Version", assembly.version);
			assemblyMf.getMainAttributes().putValue("Subx-Name", assembly.name);
			assemblyMf.getMainAttributes().putValue("Subx-Description", assembly.description);
			// updateURL must be non-null here; this attribute is what the indexer requires and
			// what UpdateManager reads from installed modules.
			assemblyMf.getMainAttributes().putValue("Subx-Update-Site", assembly.updateURL.toString());
			if (assembly.modules != null && assembly.modules.length > 0) {
				StringBuilder classPath = new StringBuilder();
				for (ModuleSpec module: assembly.modules) {
					// Class-Path entries are separated by single spaces, e.g.
					// "lib/com.dornelix.partA-1.0.1.jar lib/com.dornelix.partB-1.1.2.jar".
					if (classPath.length() > 0) {
						classPath.append(' ');
					}

					// The same id-version string is both the Class-Path entry and the file path
					// under dir, so the assembly always points at the jar actually written.
					StringBuilder filename = new StringBuilder();
					if (module.dir != null && module.dir.length() > 0) {
						filename.append(module.dir);
						filename.append('/');
					}
					filename.append(module.id);
					filename.append('-');
					filename.append(module.version);
					filename.append(".jar");
					classPath.append(filename);

					Manifest moduleMf = new Manifest();
					moduleMf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
					moduleMf.getMainAttributes().putValue("Subx-Id", module.id);
					moduleMf.getMainAttributes().putValue("Subx-Version", module.version);

					// A module listed by several assemblies maps to the same file, which is just
					// rewritten with the same content.
					File f = new File(dir, filename.toString());
					f.getParentFile().mkdirs();
					ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
					zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
					moduleMf.write(zos);
					zos.closeEntry();
					zos.close();
				}
				
				// Module jars carry no Subx-Update-Site, so indexing lists only the assembly jars.
				assemblyMf.getMainAttributes().putValue("Class-Path", classPath.toString());
			}
			// Assembly jars go in the site root, e.g. com.dornelix.test-1.0.0.jar.
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(dir, assembly.getFullName() + ".jar")));
			zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			assemblyMf.write(zos);
			zos.closeEntry();
			zos.close();
		}
		
		// Indexing must come after all jars are written, since it reads their manifests back.
		if (index) {
			UpdateSiteUtilities.indexUpdateSite(dir);
		}
	}

	/**
	 * Builds an unindexed installation whose assemblies all point at the given directory; against
	 * getTestUpdateSite, Test (1.0.0 to 1.0.1) and Sally (1.0.1 to 1.3.1) have newer versions
	 * while Bob stays at 0.0.1, so two updates are expected.
	 */
	public static File getTestInstallation(File update) throws IOException {
		File dir = FileUtils.createTempDirectory("installation");
		UpdateSiteTestUtilities.createUpdateSite(dir, false,
			new AssemblySpec("com.dornelix.test", "1.0.0", "Test", "Test is green", update.toURI().toURL(),
				new ModuleSpec("com.dornelix.partA", "1.0.1", "lib"),
				new ModuleSpec("com.dornelix.partB", "1.1.2", "lib"))
			,
			new AssemblySpec("com.dornelix.sally", "1.0.1", "Sally", "Sally is green", update.toURI().toURL(),
				new ModuleSpec("com.dornelix.partA", "1.0.1", "lib"),
				new ModuleSpec("com.dornelix.partC", "3.1.2", "lib"))
			,
			new AssemblySpec("com.dornelix.bob", "0.0.1", "Bob", "Bob is green", update.toURI().toURL(),
				new ModuleSpec("com.dornelix.partF", "1.0.1", "lib"),
				new ModuleSpec("com.dornelix.partG", "0.1.2", "lib"))
		);
		return dir;
	}

	public static File getTestUpdateSite() throws IOException {
		File dir = FileUtils.createTempDirectory("installation");
		UpdateSiteTestUtilities.createUpdateSite(dir, true,
			new AssemblySpec("com.dornelix.test", "1.0.1", "Test", "Test is green (udpated)", dir.toURI().toURL(),
				new ModuleSpec("com.dornelix.partA", "1.1.1", "lib"),
				new ModuleSpec("com.dornelix.partB", "1.2.2", "lib"))
			,
			new AssemblySpec("com.dornelix.sally", "1.3.1", "Sally", "Sally is green (updated)", dir.toURI().toURL(),
				new ModuleSpec("com.dornelix.partA", "1.1.1", "lib"),
				new ModuleSpec("com.dornelix.partC", "3.1.2", "lib"))
			,
			new AssemblySpec("com.dornelix.bob", "0.0.1", "Bob", "Bob is green", dir.toURI().toURL(),
				new ModuleSpec("com.dornelix.partF", "1.0.1", "lib"),
				new ModuleSpec("com.dornelix.partG", "0.1.2", "lib"))
		);
		return dir;
	}

	public static Framework getFramework(File installation) throws IOException {
		List<URL> urls = new ArrayList<URL>();
		// Only jars directly in the root become URLs; module jars under lib are reached through
		// the assemblies' Class-Path entries, which URLClassLoader follows.
		for (File f: installation.listFiles()) {
			if (f.getName().endsWith(".jar")) {
				urls.add(f.toURI().toURL());
			}
		}
		// The null parent leaves only bootstrap classes visible besides these jars.
		Framework framework = new Framework(Collections.singletonList(new ClassLoaderScope(new URLClassLoader(urls.toArray(new URL[urls.size()]), null))));
		framework.start();
		return framework;
	}
}
