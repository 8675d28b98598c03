/*
 * Declares a single-valued, XML-serialisable node format whose Factory offers three ways to create
 * one. It can be empty, built from font, background, line colour, alignments and an external line
 * style, or built from font, background, line colour and primary width and height. cFactory is
 * bound to NodeFormat's factory.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.internal.view.spreadsheet.NodeFormat;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.IXMLable;

import java.awt.Color;
import java.awt.Font;

public interface QNodeFormat extends QHasNodeFormat.Single, IXMLable
{
  
  public interface Factory extends IFactory<QNodeFormat>
  {
    public QNodeFormat create();
    public QNodeFormat create(Font font, SubxPaint background, Color primaryLineColor, Alignment.HorizontalAlignment horizontalAlignment,
                              Alignment.VerticalAlignment verticalAlignment, QSpreadsheetLineStyle externalLineStyle);
    public QNodeFormat create(Font font, SubxPaint background, Color primaryLineColor, int aPrimaryWidth, int aPrimaryHeight);
  }
  Factory cFactory = NodeFormat.cFactory;

}
