package com.dornelix.general.data.ui.iapi.text;

import com.dornelix.general.data.ui.iapi.FileImportPane;

import java.util.regex.Pattern;

/**
 * Initial panel for setting up a text file.
 */
public class TW1_FilePane extends FileImportPane {
	
	public TW1_FilePane() {
		// Accepts names ending in .csv or .txt in any case, e.g. DATA.CSV.
		super(Pattern.compile("^(.*\\.csv)|(.*\\.txt)$", Pattern.CASE_INSENSITIVE),Messages.getString("TW1_FilePane5"),new TW2_DelimiterPane());
	}
}
