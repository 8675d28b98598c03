/*
 * Task pane that never takes focus, always uses SubxTaskPaneUI and has a background from the
 * UIManager key TaskPane.titleOver. On macOS, fonts above 11 pt are reduced to 11 pt.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.property.SubxTaskPaneUI;

import java.awt.Color;
import java.awt.Font;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.plaf.TaskPaneUI;

public class SubxTaskPane extends JXTaskPane {
	
	public static final Color BACKGROUND = UIUtilities.getColorFromUIManager("TaskPane.titleOver");
	
	/**
	 * For example, a 13 pt bold font on macOS becomes the same face in 11 pt bold. Other
	 * platforms, fonts of 11 pt or less, and null are returned unchanged.
	 */
	public static Font getOSXFont(Font originalFont) {
		return (Platform.isOSX() && originalFont != null && originalFont.getSize() > 11) ?
				FontUtilities.getFont(originalFont.getName(), originalFont.getStyle(), 11) :
				originalFont;
	}
	
	public SubxTaskPane(String title) {
		super(title);
		setFocusable(false);
		Font font = getOSXFont(getFont());
		if (font != null) {
			setFont(font);
		}
		setBackground(BACKGROUND);
	}
	
	/**
	 * Ignores the argument, so look-and-feel changes still install SubxTaskPaneUI.
	 */
	@Override
	public void setUI(TaskPaneUI ui) {
		super.setUI(new SubxTaskPaneUI());
	}

}
