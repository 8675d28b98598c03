/*
 * Writes the XML-based Excel format, which stores full RGB colours directly, so each setter wraps
 * the java.awt.Color in a new XSSFColor and needs no palette or cache. Each colour setter casts
 * the shared POI interfaces to their XSSF types. They rely on fonts and styles coming from the
 * XSSFWorkbook returned by createWorkbook. Sheet protection is a no-op here, unlike the HSSF
 * writer.
 */
package com.sytalin.core.internal.file;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.file.ExportProperties;

import java.awt.Color;
import java.io.File;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The Excel 2007 version of our writer
 * 
 * @see PoiExcelHSSFWriter The Excel 2003 version of our writer
 */
public class PoiExcelSpreadsheetWriter
    extends PoiExcelWriter
{

    protected PoiExcelSpreadsheetWriter(QModelDocument modelDocument, List<QDocumentView> documentViews, File file,
            ExportProperties.ExcelExportProperties exportProperties)
    {
        super(modelDocument, documentViews, file, exportProperties);
    }

    @Override
    protected XSSFWorkbook createWorkbook()
    {
        // A fresh, empty workbook. Any font, style or sheet passed to the setters below must come
        // from it, or the XSSF casts fail.
        return new XSSFWorkbook();
    }

    @Override
    protected void setFontColor(Font ssFont, Color fontColor)
    {
        ((XSSFFont) ssFont).setColor(new XSSFColor(fontColor));
    }

    @Override
    protected void setFillForegroundColor(CellStyle currentStyle, Color foreground)
    {
        ((XSSFCellStyle) currentStyle).setFillForegroundColor(new XSSFColor(foreground));
    }

    @Override
    protected void setRightBorder(CellStyle currentStyle, short rightBorderStyle, Color rightColor)
    {
        // The line style goes through the common CellStyle interface. Only the colour needs the
        // XSSF-specific setter.
        currentStyle.setBorderRight(rightBorderStyle);
        ((XSSFCellStyle) currentStyle).setRightBorderColor(new XSSFColor(rightColor));
    }

    @Override
    protected void setBottomBorder(CellStyle currentStyle, short bottomBorderStyle, Color topColor)
    {
        // The colour parameter is applied as the bottom border colour here.
        currentStyle.setBorderBottom(bottomBorderStyle);
        ((XSSFCellStyle) currentStyle).setBottomBorderColor(new XSSFColor(topColor));
    }

    @Override
    protected void protectSheet(Sheet sheet)
    {
        // Sheets are not protected in this format.
    }


}
