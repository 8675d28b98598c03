package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.ui.internal.general.Images;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The definitive layout algorithm for the formula cell.
 */
public class FormulaCellLayoutManager implements LayoutManager
{
	/** Icon area */
	private Component iconArea;
	/** Number area */
	private Component numberArea;
	/** Actual formula text */
	private JComponent formulaText;
	/** Formula error message text area */
	private Component formulaErrorText;
	/** Eclipse message text area */
	private Component formulaEclipseText;
	/** Minimum icon size */
	private int minIconWidth;

	/** Width required for the number to match the number of rows */
	private int numberWidth;
	/** Number of rows in the table */
	private int numberOfTableRows;

	/**
	 * Constant for control of the area taken up by
	 * the number string
	 */
	private static final int sTopInset = 2;
	private static final int sBottomInset = 2;
	private static final int sLeftInset = 3;

	/**
	 * Constant for the calculation of how much room left for
	 * the formulaText when we subtract icon area and numberwidth
	 * from max width
	 */
	private static final int sWidthPadding = 2;

	public FormulaCellLayoutManager(int numberOfTableRows, Component iconArea, Component numberArea,
		JComponent formulaText, Component formulaErrorText, Component formulaEclipseText)
	{
		this.iconArea = iconArea;
		this.numberArea = numberArea;
		this.formulaText = formulaText;
		this.numberOfTableRows = numberOfTableRows;
		this.formulaErrorText = formulaErrorText;
		this.formulaEclipseText = formulaEclipseText;

		// The icon column is at least as wide as the widest status icon, so the column does not
		// shift when the icon changes.
		minIconWidth = Math.max(Images.cFormulaBadIcon.getIconWidth(),
			Math.max(Images.cFormulaWarningIcon.getIconWidth(), Images.cFormulaOKIcon.getIconWidth()));

		calculateMaxNumberWidth(numberArea);
	}

	/** Sets the number of rows the layoutmanager knows about */
	public void setNumberOfTableRows(int numberOfTableRows) {
		this.numberOfTableRows = numberOfTableRows;
	}

	/** Calculates the maximum number area width from the number of lines */
	protected void calculateMaxNumberWidth(Component numberArea) {
		// The label's text is temporarily replaced with the widest possible number, then measured
		// and restored. For 123 rows: 12.3, then 1.23, gives 3 digits, so "999." is measured and 1
		// is added. Zero rows still gives one digit.
		String originalText = ((JLabel) numberArea).getText();

		JLabel label = (JLabel) numberArea;

		int numberOfDigits = 1;
		double numberCheck = numberOfTableRows;
		// count the digits of the row count
		while ((numberCheck = numberCheck / 10.0) >= 1.0)
			numberOfDigits++;

		StringBuffer widestNumber = new StringBuffer();
		for (int index = 0; index < numberOfDigits; index++) {
			widestNumber.append("9");
		}
		widestNumber.append(".");

		label.setText(widestNumber.toString());
		numberWidth = label.getPreferredSize().width + 1;

		// set the original text again
		label.setText(originalText);
	}

	public void addLayoutComponent(String name, Component comp) {
		// do nothing
	}

	public void removeLayoutComponent(Component comp) {
		// do nothing
	}

	public Dimension preferredLayoutSize(Container parent) {

		synchronized (parent.getTreeLock()) {
			// Recomputed on every layout because setNumberOfTableRows can change the digit count.
			calculateMaxNumberWidth(numberArea);

			Insets insets = parent.getInsets();

			int requestedHeight = 0, requestedWidth = 0;
			// iconarea or not
			Dimension iconAreaDimension;
			if (iconArea != null) {
				iconAreaDimension = iconArea.getPreferredSize();
				iconAreaDimension.width = Math.max(iconAreaDimension.width, minIconWidth);
			}
			else
				iconAreaDimension = new Dimension(0, 0);

			Dimension formulaTextDimension = formulaText.getPreferredSize();

			// Width is icon + number + padding + formula text. The returned size also adds the
			// insets, sLeftInset and 4.
			requestedWidth = iconAreaDimension.width + numberWidth + sWidthPadding
				+ formulaTextDimension.width;

			// One line is as tall as the taller of the formula text and the icon. The error and
			// eclipse lines add their height only when visible.
			requestedHeight = Math.max(formulaTextDimension.height, iconAreaDimension.height);

			// formulaErrorText.isVisible()
			if (formulaErrorText.isVisible())
				requestedHeight += formulaErrorText.getPreferredSize().height;

			// and eclipse?
			if (formulaEclipseText.isVisible())
				requestedHeight += formulaEclipseText.getPreferredSize().height;

			// add a pixel at the bottom
			return new Dimension(insets.left + insets.right + requestedWidth + sLeftInset
				+ 4, insets.top + insets.bottom + requestedHeight + sTopInset + sBottomInset + 1);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		// Minimum size is the same as preferred size.
		return preferredLayoutSize(parent);
	}

	/** This is the main layout method responsible for sizing the sub-components */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();

			calculateMaxNumberWidth(numberArea);

			Dimension formulaTextSize = formulaText.getSize();
			Insets formulaTextInsets = formulaText.getInsets();


			// A formula text whose size does not exceed its own insets is reset to 0x0 before its
			// preferred size is read.
			if (formulaTextSize.width <= formulaTextInsets.left + formulaTextInsets.right
				|| formulaTextSize.height <= formulaTextInsets.top + formulaTextInsets.bottom)
				formulaText.setSize(new Dimension(0, 0));

			Dimension formulaTextDimension = formulaText.getPreferredSize();

			// the icon area size
			Dimension iconAreaDimension;
			if (iconArea != null) {
				iconAreaDimension = iconArea.getPreferredSize();
				iconAreaDimension.width = Math.max(iconAreaDimension.width, minIconWidth);
			}
			else
				iconAreaDimension = new Dimension(0, 0);

			int lineHeight = Math.max(iconAreaDimension.height, formulaTextDimension.height);

			// maybe an icon
			Rectangle numberAreaRectangle = new Rectangle(insets.left + sLeftInset, insets.top,
				iconAreaDimension.width, lineHeight);

			// This one rectangle is moved along as a cursor for each child in turn: icon, number,
			// formula, error, eclipse.
			numberAreaRectangle.y += sTopInset;
			if (iconArea != null) {
				// move the component down to fill out the lineheight
				numberAreaRectangle.y += (numberArea.getPreferredSize().height - iconAreaDimension.height) / 2;
				numberAreaRectangle.height = iconAreaDimension.height;

				iconArea.setBounds(numberAreaRectangle);

				// After the icon, the cursor returns to the line top at full line height and steps
				// right past the icon column.
				numberAreaRectangle.y = insets.top + sTopInset;
				numberAreaRectangle.height = lineHeight;
				numberAreaRectangle.x += numberAreaRectangle.width;
			}

			numberAreaRectangle.width = numberWidth;
			numberArea.setBounds(numberAreaRectangle);

			// XXX what if formula goes away due to inset
			Dimension formulaSize = formulaTextDimension;
			// The formula fills the remaining width. For example, a 300-wide parent with no
			// insets, a 16 icon and a 30 number gives 300 - 16 - 30 - 4 = 250.
			formulaSize.width = parent.getWidth() - (insets.left + insets.right) - iconAreaDimension.width
				- numberWidth - 4;

			// The formula starts sWidthPadding pixels to the right of the number column.
			numberAreaRectangle.x += numberAreaRectangle.width + sWidthPadding;

			formulaSize.height = lineHeight;

			numberAreaRectangle.setSize(formulaSize);
			formulaText.setBounds(numberAreaRectangle);

			// The error line goes directly below the formula line, at the same x and width. The
			// eclipse line goes below the previous child.
			if (formulaErrorText.isVisible()) {
				Dimension errorTextSize = formulaErrorText.getPreferredSize();

				lineHeight += errorTextSize.height;

				errorTextSize.width = formulaSize.width;

				numberAreaRectangle.y += numberAreaRectangle.height;
				numberAreaRectangle.setSize(errorTextSize);

				formulaErrorText.setBounds(numberAreaRectangle);
			}

			if (formulaEclipseText.isVisible()) {
				Dimension eclipseSize = formulaEclipseText.getPreferredSize();

				eclipseSize.width = formulaSize.width;

				numberAreaRectangle.y += numberAreaRectangle.height;
				numberAreaRectangle.setSize(eclipseSize);

				formulaEclipseText.setBounds(numberAreaRectangle);
			}
		}
	}
}
