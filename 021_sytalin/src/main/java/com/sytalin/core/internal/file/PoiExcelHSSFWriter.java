/*
 * Writes the legacy binary Excel format, where cells cannot carry arbitrary RGB colours and must
 * point into the workbook's custom palette. createWorkbook must run first, because it captures the
 * palette that every colour setter later rewrites. The font, fill and border setters each pass
 * their colour through convertToHSSFSheetColor. That method hands out palette slots downward from
 * 63 and caches them per Color, so reusing a colour reuses its slot.
 */
package com.sytalin.core.internal.file;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.file.ExportProperties;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * The Excel 2003 version of our writer
 *
 * @see PoiExcelSpreadsheetWriter The Excel 2007 version of our writer
 */
public class PoiExcelHSSFWriter
    extends PoiExcelWriter
{
    private HSSFPalette palette;
    /**
     * Next free palette slot. It counts down from 63, and 0 means no slots are left.
     */
    private int currentPaletteIndex = 63;
    /**
     * Keyed by java.awt.Color equality (RGB plus alpha). A repeated colour therefore maps to the
     * same slot without touching the palette again.
     */
    private HashMap<Color, Integer> paletteMap = new HashMap<Color, Integer>();

    protected PoiExcelHSSFWriter(QModelDocument modelDocument, List<QDocumentView> documentViews, File file,
            ExportProperties.ExcelExportProperties exportProperties)
    {
        super(modelDocument, documentViews, file, exportProperties);
    }

    @Override
    protected HSSFWorkbook createWorkbook()
    {
        HSSFWorkbook wb = new HSSFWorkbook();
        palette = wb.getCustomPalette();
        return wb;
    }

    protected short convertToHSSFSheetColor(Color color, boolean isForegroundColor)
    {
        // Fallback indexes are never cached here, so every later request for an unplaced colour
        // takes the fallback branch again.
        Integer paletteIndex = paletteMap.get(color);
        if (paletteIndex == null)
        {
            if (currentPaletteIndex <= 0)
                return (short) (isForegroundColor ? 0 : 1); // palette exhausted: fall back to a built-in index
            // The current slot is taken and then the counter is decremented. The first new colour
            // gets 63 and leaves the counter at 62.
            paletteIndex = currentPaletteIndex--;

            palette.setColorAtIndex(paletteIndex.shortValue(), (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
            paletteMap.put(color, paletteIndex);

            // After slot 10 is filled the counter reads 9, so 54 colours (63 down to 10) can be
            // placed. Slots 8 and 9 are then set explicitly, and the counter is parked at 0 so
            // later new colours take the fallback.
            if (currentPaletteIndex == 9)
            {
                // keep black and white:
                palette.setColorAtIndex((short) 8, (byte) 0, (byte) 0, (byte) 0);
                palette.setColorAtIndex((short) 9, (byte) 255, (byte) 255, (byte) 255);
                currentPaletteIndex = 0;
            }
        }
        return paletteIndex.shortValue();
    }

    @Override
    protected void setFontColor(Font ssFont, Color fontColor)
    {
        // Font and fill colours use the foreground fallback. Border colours pass false and get the
        // other fallback.
        ssFont.setColor(convertToHSSFSheetColor(fontColor, true));
    }

    @Override
    protected void setFillForegroundColor(CellStyle currentStyle, Color foreground)
    {
        currentStyle.setFillForegroundColor(convertToHSSFSheetColor(foreground, true));
    }

    @Override
    protected void setRightBorder(CellStyle currentStyle, short rightBorderStyle, Color lineColor)
    {
        currentStyle.setBorderRight(rightBorderStyle);
        currentStyle.setRightBorderColor(convertToHSSFSheetColor(lineColor, false));
    }

    @Override
    protected void setBottomBorder(CellStyle currentStyle, short bottomBorderStyle, Color lineColor)
    {
        currentStyle.setBorderBottom(bottomBorderStyle);
        currentStyle.setBottomBorderColor(convertToHSSFSheetColor(lineColor, false));
    }

    @Override
    protected void protectSheet(Sheet sheet)
    {
        ((HSSFSheet) sheet).protectSheet("");
    }

}
