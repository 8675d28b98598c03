/*
 * File chooser filter that keeps every directory, so it can still be browsed, and keeps a file
 * only when its whole path matches a regular expression.
 */
package com.dornelix.general.ui.iapi.widgets;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class PatternFileFilter extends FileFilter {
    Pattern pattern;
    String description;

    public PatternFileFilter(String pattern, String description) {
        // A pattern given as a string is compiled case-insensitively, so ".*\.txt" matches a path
        // ending in ".TXT".
        this(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE), description);
    }

    public PatternFileFilter(Pattern pattern, String description) {
        this.pattern = pattern;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        //Always accept directories so they can be drilled into
        if (f.isDirectory()) {
            return true;
        }
        // A null pattern accepts every file.
        if (pattern == null) {
            return true;
        }


        // matches() needs the entire path to match, not just a part, so the pattern usually starts
        // with ".*".
        Matcher matcher = pattern.matcher(f.getPath());
        return matcher.matches();
    }

    //The description of this filter
    public String getDescription() {
        return description;
    }
}
