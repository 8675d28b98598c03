package com.dornelix.general.ui.internal;

import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Loads font resources listed in a font registry into the local graphics environment,
 * or extracts them to a folder on the file system.
 */
public class FontLoader {
	private static final Logger logger = StaticLoggerFactory.getLogger(FontLoader.class);
	
	private static final String TRUE_TYPE_FONT_EXT = ".ttf"; //$NON-NLS-1$
	private static final String OPEN_TYPE_FONT_EXT = ".otf"; //$NON-NLS-1$

	/**
	 * Shared by all instances, so each resource name is loaded at most once per class loader. Keys
	 * are full resource names such as "fonts/x.ttf".
	 */
	private static Set<String> loadedFonts = new HashSet<String>();
	
	/** 
	 * Loads the fonts listed in a font registry into the local graphics environment.  
	 * The process involves the following steps:
	 * <ol>
	 * 	<li>Read each non-empty line of the registry as a file name in the "fonts" directory and load the font files in order
	 *	<li>If a font with the same family name is already registered, only log it
	 * </ol>
	 * <p>If the registry cannot be read, a soft exception is raised.
	 * 
	 * @param fontRegistry stream listing one font file name per line
	 */
	public void loadFonts(InputStream fontRegistry) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(fontRegistry))) {
			List<String> fontResources = new ArrayList<>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					StringBuilder b = new StringBuilder();
					b.append("fonts/"); //$NON-NLS-1$
					b.append(line);
					fontResources.add(b.toString());
				}
			}
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// Every registry line is read before any font is loaded, so a read error stops the run
			// before any font from this registry is loaded.
			fontResources.stream().forEach(r -> loadFonts(r, ge));
		} catch (Exception e) {
			SoftException.raise(getClass(), e);
		}
	}
	
	/** 
	 * Loads a single font resource into the given graphics environment, unless it was loaded before.
	 * Resources ending in ".ttf" or ".otf" are read as TrueType fonts, all others as Type 1 fonts.
	 * <p>If the font does not exist or cannot be loaded, a soft exception is raised.
	 * 
	 * @param resourceName class path name of the font resource
	 * @param ge graphics environment to register the font in
	 */
	public void loadFonts(String resourceName, GraphicsEnvironment ge) {
		if (!loadedFonts.contains(resourceName)) {
			// The name is marked before the attempt, so a resource that fails to load is not tried
			// again.
			loadedFonts.add(resourceName);
			InputStream stream = getClass().getClassLoader().getResourceAsStream(resourceName);
			if (stream == null) {
				SoftException.raise(getClass(), "No resource found for " + resourceName); //$NON-NLS-1$
			}
			try (InputStream fontStream = stream) {
				Font font;
				// The extension check ignores case, so "X.TTF" is read as TrueType and any other
				// ending, such as ".pfb", as Type 1.
				if (resourceName.toLowerCase().endsWith(TRUE_TYPE_FONT_EXT) ||
						resourceName.toLowerCase().endsWith(OPEN_TYPE_FONT_EXT)) {
					font = Font.createFont(Font.TRUETYPE_FONT, stream);
				}
				else {
					font = Font.createFont(Font.TYPE1_FONT, stream);
				}
				// A false result means a font of that name is already registered; this is only
				// logged.
				if (!ge.registerFont(font)) {
					logger.debug("Duplicate font {}", font.getFamily()); //$NON-NLS-1$
				}
			}
			catch (Exception ex) {
				SoftException.raise(getClass(), "Error loading font file " + resourceName, ex); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Copies the font files included in the user interface resources to a folder on the file system.
	 * A file list is returned in the order the files were copied.
	 * 
	 * @param fontFolder target folder
	 * @return the font files that were processed
	 */
	public List<File> extractFontsTo(File fontFolder) {
		List<File> fontFiles = new ArrayList<File>();
		InputStream fontRegistry = getClass().getClassLoader().getResourceAsStream("fonts/fontregistry"); //$NON-NLS-1$
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(fontRegistry))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					StringBuilder b = new StringBuilder();
					b.append("fonts/"); //$NON-NLS-1$
					b.append(line);
					// Each registry line names both the resource "fonts/<line>" and the target
					// file "<fontFolder>/<line>".
					File toFile = new File(fontFolder, line);
					try {
						processFile(b.toString(), toFile);
						fontFiles.add(toFile);
					} catch (IOException e) {
						// One failing file is logged and skipped, and the remaining lines are
						// still processed.
						logger.error("While processing font file {}", line, e); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			logger.error("While extracting font resources: {}", e.getMessage()); //$NON-NLS-1$
		}
		return fontFiles;
	}
	
	private void processFile(String resource, File toFile) throws IOException {
		// Existing files are never overwritten, but they are still returned in the list.
		if (!toFile.exists()) {
			File parent  = toFile.getParentFile();
			// The copy happens only if the parent directory exists or can be created.
			if (parent.isDirectory() || parent.mkdirs()) {
				try (InputStream fontFileStream = getClass().getClassLoader().getResourceAsStream(resource)) {
					FileUtils.copyStream(fontFileStream, toFile);
				}
			}
		}
	}
}
