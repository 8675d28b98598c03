/*
 * Guesses how a text resource is laid out: its charset, its column delimiter, whether it is
 * fixed-width, and how many blank rows to skip. checkTextFile first probes file URLs for a byte
 * order mark, defaulting to UTF-8. It then reopens the content and feeds up to five non-empty
 * lines through checkLine into one shared Counts tally, and builds the result from the totals.
 * getFile works on its own, returning file URLs as files and copying other URLs once into a temp
 * file that is then reused.
 */
package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.iapi.io.Charsets;
import com.dornelix.general.core.iapi.io.UnicodeBOMInputStream;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.UrlHelper;
import com.dornelix.general.data.core.internal.text.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

public class TextFileChecker {

	private static final String TEXT_FILE_EXT = ".txt"; //$NON-NLS-1$
	private static final String TEMP_FILE_PREFIX = "textdata"; //$NON-NLS-1$
	/**
	 * Set by the first getFile call for a non-file URL; after that, getFile returns it for any URL
	 * that is not a file, including null.
	 */
	File tempFile;

	public static class TextFileCharacteristics {
		private Charset charset;
		private char delimiter;
		private boolean fixedWidth;
		private int skipRows = 0;

		public TextFileCharacteristics(Charset charset, char delimiter, boolean fixedWidth, int skipRows) {
			this.charset = charset;
			this.delimiter = delimiter;
			this.fixedWidth = fixedWidth;
			this.skipRows = skipRows;
		}

		public Charset getCharset() {
			return charset;
		}

		public char getDelimiter() {
			return delimiter;
		}

		public boolean isFixedWidth() {
			return fixedWidth;
		}

		public int getSkipRows() {
			return skipRows;
		}
	}

	/**
	 * Running totals over all sampled lines. The delimiter counts are summed across lines,
	 * lineLength is the first sampled line's length, and lineLengthMatches turns false once any
	 * later line differs from it.
	 */
	private class Counts {
		int commas = 0;
		int semicolons = 0;
		int tabs = 0;
		int lineLength = 0;
		boolean lineLengthMatches = true;
	}

	public TextFileCharacteristics checkTextFile(SubxURL url) throws IOException {
		if (url == null) {
			throw new IllegalArgumentException("URL cannot be null"); //$NON-NLS-1$
		}
		Charset charset = Charsets.UTF_8;
		if (url.isFile()) {
			// Check for a BOM
			try (InputStream stream = UrlHelper.getContents(url.toURL(), null);
					UnicodeBOMInputStream input = new UnicodeBOMInputStream(stream, false);) {
				UnicodeBOMInputStream.BOM bom = input.getBOM();
				Charset c = UnicodeBOMInputStream.getCharsetForBOM(bom);
				if (c != null) {
					charset = c;
				}
			} catch (IOException e) {
			}
		}

		Counts counts = new Counts();
		int skipRows = 0;
		int lineCount = 0;

		/*
		 * Sample up to the first 5 non-empty lines; empty lines met while sampling
		 * are counted as rows to skip.
		 */
		try (InputStream stream = UrlHelper.getContents(url.toURL(), null);
				BufferedReader reader = new BufferedReader(new InputStreamReader(new UnicodeBOMInputStream(stream, true), charset))) {
			String line = null;
			// readLine runs before the count test, so a sixth line is read and dropped; blank
			// lines after the first non-empty one also add to skipRows.
			while (((line = reader.readLine()) != null) && lineCount < 5) {
				if (line.length() > 0) {
					lineCount++;
					checkLine(line, counts);
				} else {
					skipRows++;
				}
			}
		} catch (IOException e) {
			throw e;
		}
		// This stays zero only when no non-empty line was sampled, and then null is returned. Ties
		// keep the earlier choice in the order comma, semicolon, tab, so 4 commas and 4 semicolons
		// give ','.
		if (counts.lineLength > 0) {
			int maxCount = counts.commas;
			char c = ','; // default for fixed width
			if (counts.semicolons > maxCount) {
				maxCount = counts.semicolons;
				c = ';';
			}
			if (counts.tabs > maxCount) {
				maxCount = counts.tabs;
				c = '\t';
			}

			// Fixed width needs at least three equal-length lines whose delimiter total is under a
			// tenth of one line's length, or no delimiter at all. For example, three 80-character
			// lines holding 7 commas give 7 < 80/10 = 8, so the file counts as fixed width.
			boolean isFixedWidth = ((counts.lineLengthMatches && (lineCount > 2) && (maxCount < counts.lineLength / 10)) || maxCount == 0)
					? true
					: false;

			return new TextFileCharacteristics(charset, c, isFixedWidth, skipRows);
		}

		return null;

	}

	private void checkLine(String line, Counts counts) {
		for (int ct = 0; ct < line.length(); ct++) {
			char c = line.charAt(ct);
			switch (c) {
				case ',':
					counts.commas++;
					break;
				case ';':
					counts.semicolons++;
					break;
				case '\t':
					counts.tabs++;
					break;
			}
		}
		if (counts.lineLength == 0) {
			counts.lineLength = line.length();
		} else {
			counts.lineLengthMatches &= counts.lineLength == line.length();
		}

	}

	/**
	 * Get the source file equivalent to the given URL.
	 * If URL is not a file, copy it to a temp file.
	 *
	 * @throws IOException if error reading the contents of the URL or creating the temp file
	 */
	protected File getFile(SubxURL url) throws IOException {
		if (url != null && url.isFile()) {
			return url.asFile();
		} else if (tempFile != null) {
			return tempFile;
		}
		if (url != null) {
			tempFile = File.createTempFile(TEMP_FILE_PREFIX, TEXT_FILE_EXT);
			copy(url.toURL(), null, tempFile);
			return tempFile;
		} else {
			throw new IOException(Messages.getString("TextFile2DDataSource.MissingSourceFile")); //$NON-NLS-1$
		}
	}

	private void copy(URL sourceUrl, IAuthInfoContext authContext, File destination)
			throws AuthenticationException, IOException {
		InputStream stream = UrlHelper.getContents(sourceUrl, authContext);
		FileUtils.copyStream(stream, destination);
	}
}
