package com.sytalin.core.iapi.print;

import java.awt.Insets;

/**
 * Gives the space a printed grid keeps free around its cells on each page.
 */
@FunctionalInterface
public interface PrintInsetsProvider
{
	public Insets getPrintInsets( QMatrixGridPageFormat pageFormat );
}
