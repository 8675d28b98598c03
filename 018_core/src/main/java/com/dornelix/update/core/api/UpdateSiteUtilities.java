/*
 * Writes an update site's updates.xml by scanning a directory tree for jars whose manifests
 * declare an update site, one assembly element per qualifying jar. readManifest also serves
 * callers on its own.
 */
package com.dornelix.update.core.api;

import com.dornelix.framework.Version;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A class to index a directory for use as an update site.
 */
public class UpdateSiteUtilities {

	/**
	 * Index the contents of the given directory such that is can be used as an update site.
	 */
	public static void indexUpdateSite(File dir) throws IOException {
		// Writing goes to a temporary file first, so a failing scan never leaves a partial
		// updates.xml in the site; the temporary file is deleted on every path.
		File updatesXMLFile = File.createTempFile("updates", ".xml");
		try {
			XMLWriter writer = new XMLWriter(updatesXMLFile);
			try {
				writer.startTag("update");
				writer.startTag("assemblies");
				indexUpdateSite(dir, writer, "");
				writer.endTag("assemblies");
				writer.endTag("update");
			} finally {
				writer.close();
			}

			// The writer is closed before this copy, so the copied file is complete.
			FileUtils.copyFile(updatesXMLFile, new File(dir, "updates.xml"));
		} finally {
			updatesXMLFile.delete();
		}
	}

	/**
	 * Reads a jar's manifest past the URL cache, so the jar is not left open afterwards.
	 */
	public static Manifest readManifest(File jar) throws IOException {
		URLConnection c = new URL("jar:" + jar.toURI().toURL() + "!/" + JarFile.MANIFEST_NAME).openConnection();
		c.setUseCaches(false);
		try (InputStream in = c.getInputStream()) {
			return new Manifest(in);
		}
	}

	private static void indexUpdateSite(File dir, XMLWriter w, String xTree) throws IOException {
		for (File f: dir.listFiles()) {
			// tree is the slash-separated path from the site root, e.g. lib/a.jar, which
			// UpdateManager resolves against the site URL.
			String tree = (xTree != null && xTree.length() > 0) ? xTree + '/' : "";
			tree += f.getName();

			if (f.isDirectory()) {
				indexUpdateSite(f, w, tree);
			} else if (f.getName().endsWith(".jar")) {
				// An unreadable manifest aborts the whole index with the IOException.
				Manifest m = readManifest(f);
				String updateSite = m.getMainAttributes().getValue("Subx-Update-Site");
				// A jar is listed only with a Subx-Update-Site, a non-empty Subx-Id and a
				// parseable Subx-Version; others, such as module jars, are skipped.
				if (updateSite != null) {
					String id = m.getMainAttributes().getValue("Subx-Id");
					if (id != null && id.length() > 0) {
						Version v = Version.parse(m.getMainAttributes().getValue("Subx-Version"));
						if (v != null) {
							String description = m.getMainAttributes().getValue("Subx-Description");
							w.startTag("assembly", "id", id, "version", v.toString(), "path", tree, "name", m.getMainAttributes().getValue("Subx-Name"));
							w.startTag("description");
							w.writeEscapedString(description);
							w.endTag("description");
							w.endTag("assembly");
						}
					}
				}
			}
		}
	}
}
