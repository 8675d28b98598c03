package com.sytalin.ui.internal.clipboard;

import com.sytalin.core.api.grid.format.QBasicFormat;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.engine.api.QExpression;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cell formats captured by the last copy so that a later paste can apply them to another
 * range; one shared instance serves the whole application.
 */
public class ClipboardCellFormats {
	private QHasCellFormatProperties.Mutable cellFormats;

	private static ClipboardCellFormats sInstance = null;

	/**
	 * The first call creates the instance, and that registers the clipboard listener.
	 */
	public static ClipboardCellFormats instance() {
		if (sInstance == null) {
			sInstance = new ClipboardCellFormats();
		}
		return sInstance;
	}

	private ClipboardCellFormats() {
		// Any change to the system clipboard drops the stored formats, so formats only paste while
		// the copy they came with is still current.
		SystemClipboard.instance().addListener(new SystemClipboard.ListenerAdapter() {
			@Override
			public void clipboardChanged(SystemClipboard sender) {
				clearFormats();
			}
		});
	}

	public boolean hasFormats() {
		return (cellFormats != null);
	}

	public void clearFormats() {
		cellFormats = null;
	}

	/**
	 * Returns the stored object itself, so changes made by the caller change what a later paste
	 * applies.
	 */
	public QHasCellFormatProperties.Mutable getCellFormat() {
		return cellFormats;
	}

	public void setCellFormat(QHasCellFormatProperties.Mutable cellFormat) {
		cellFormats = cellFormat;
	}

	public void applyFormats(QInternalFullProjectionRange cellSelection) {
		// If there are no cell format properties stored, there are no formats
		// to transfer to the model view.
		if (cellFormats == null)
			return;

		// Since we will be making multiple property setting calls which will
		// all have the possibility of throwing MultipleValueExceptions which
		// all actually tell us to do the same thing, wrap this all in a
		// try/catch block and then perform no action in the catch.
		try {
			// A MultipleValueException from any setter skips every setter after it, while those
			// already run stay applied to the selection.
			cellSelection.setFontFace(cellFormats.getFontFace());
			cellSelection.setFontSize(cellFormats.getFontSize());
			cellSelection.setFontBold(cellFormats.isFontBold());
			cellSelection.setFontItalic(cellFormats.isFontItalic());
			cellSelection.setFontUnderline(cellFormats.isFontUnderline());
			cellSelection.setFontStrikethrough(cellFormats.isFontStrikethrough());
			cellSelection.setForegroundColor(cellFormats.getForegroundColor());
			cellSelection.setBackgroundColor(cellFormats.getBackgroundColor());
			cellSelection.setHorizontalAlignment(cellFormats.getHorizontalAlignment());
			cellSelection.setVerticalAlignment(cellFormats.getVerticalAlignment());
			cellSelection.setNumberFormat(cellFormats.getNumberFormat());

			// Rebuild the stored conditional format against the target matrix.
			List<QExpression> expressions = new ArrayList<QExpression>();
			List<QBasicFormat> basicFormats = new ArrayList<QBasicFormat>();
			// Conditions and formats are paired by index. With zero conditions both lists are
			// empty and are still passed on, replacing the target's conditional format.
			for (int ct = 0; ct < cellFormats.getConditionalFormat().getConditionCount(); ct++) {
				expressions.add(cellFormats.getConditionalFormat().getCondition(ct));
				basicFormats.add(cellFormats.getConditionalFormat().getFormat(ct));
			}
			QConditionalFormat conditional = QConditionalFormat.cFactory.create(expressions, basicFormats, cellSelection.getProjection().getMatrix());
			cellSelection.setConditionalFormat(conditional);
		}
		catch (MultipleValueException e) {
			// Silently discard
		}
	}

}
