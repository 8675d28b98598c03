/*
 * Supplies and stores the shared and notes page formats and the print component choices an object
 * prints with, and exposes its effective page format.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.permission.XPermission;

public interface IPageFormatSource
{
  /**
   * Permission for changing headers and footers, typed with a page format source as sender and no
   * context.
   */
  public static final XPermission<IPageFormatSource, Void> cCanChangeHeaderFooter = XPermission.cFactory.create(IPageFormatSource.class, Void.class, "CanChangeHeaderFooter");

  public QSharedPageFormat getSharedPageFormat();

  public QNotesPageFormat getNotesPageFormat();

  public void setSharedPageFormat(QSharedPageFormat sharedPageFormat);

  public void setNotesPageFormat(QNotesPageFormat notesPageFormat);

  public QPageFormat getPageFormat();

  public PrintComponentChoice[] getPrintComponentChoices();

  public void setPrintComponentChoices(PrintComponentChoice[] choices);
}
