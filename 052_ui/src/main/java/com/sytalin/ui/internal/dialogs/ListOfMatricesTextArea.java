/*
 * Shows a read-only, non-focusable line of text whose "{0}" placeholder is replaced by a count
 * label. Hovering over that label shows every matrix name in an HTML tooltip. The constructor
 * builds the label with getLabelText and records its character range. Only for a non-empty list
 * does it color that range as a hyperlink and register for tooltips. getToolTipText maps the mouse
 * point to a document offset and answers only inside that range.
 */
package com.sytalin.ui.internal.dialogs;

import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ListOfMatricesTextArea extends JTextPane {
	
	public enum EmptyOption {
		Matrices(""),
		NoMatrices(Messages.getString("ListOfMatricesLabel_NoMatricesDisplayOption")),
		ZeroMatrices(Messages.getString("ListOfMatricesLabel_0MatricesDisplayOption"));
		
		private String display;
		private EmptyOption(String display) {
			this.display = display;
		}
		
		public String getDisplay() {
			return display;
		}
	}
	
	private int tooltipStartIndex;
	private int tooltipEndIndex;
	
	private List<? extends QMatrix> matrices;
	
	public ListOfMatricesTextArea(String text, List<? extends QMatrix> matrices) {
		this(text, matrices, EmptyOption.Matrices, null);
	}
	
	public ListOfMatricesTextArea(String text, List<? extends QMatrix> matrices, EmptyOption emptyOption, String infixTerm) {
		String labelText = getLabelText(emptyOption, infixTerm, matrices);
		this.matrices = matrices;
		// The range assumes the label starts where "{0}" sits in the raw pattern. For example,
		// "Found {0}." with label "2 matrices" gives start 6 and end 16.
		tooltipStartIndex = text.indexOf("{0}");
		tooltipEndIndex  = tooltipStartIndex + labelText.length();
		
		setFont(UIManager.getDefaults().getFont("Label.font"));
		setFocusable(false);
		setEditable(false);
		setOpaque(false);
		setMinimumSize(new Dimension(1, 0));
		setText(MessageFormat.format(text, labelText));
		
		if (matrices != null && !matrices.isEmpty()) {
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			attributes.addAttribute(StyleConstants.Foreground, UIManager.getColor("textHyperlink"));
			getStyledDocument().setCharacterAttributes(tooltipStartIndex, labelText.length(), attributes, false);
			SubxToolTipManager.sharedInstance().registerComponent(this);
		}
	}
	
	/**
	 * A null list gives "" whatever the other arguments are. Otherwise the text is a prefix, then
	 * the optional infix term, then the matrix noun. The prefix is the count, or for an empty list
	 * the option's display text when that is not empty. For example, an empty list with Matrices
	 * yields just the pluralized noun.
	 */
	public static String getLabelText(EmptyOption emptyOption, String infixTerm, List<? extends QMatrix> matrices) {
		if (matrices == null) {
			return "";
		}
		
		StringBuffer buff = new StringBuffer();
		if(matrices.isEmpty()) {
			if (!emptyOption.getDisplay().isEmpty()) {
				buff.append(emptyOption.getDisplay()).append(' ');
			}
		} else {
			buff.append(Integer.toString(matrices.size())).append(' ');
		}
		
		if (infixTerm != null && !infixTerm.isEmpty()) {
			buff.append(infixTerm).append(' ');
		}
		
		String matrix = Messages.getString("ListOfMatrices_MatrixLabel");
		// Only a size of exactly 1 keeps the singular noun, so zero is plural too.
		if (matrices.size() != 1) {
			matrix = StringUtilities.pluralize(matrix);
		}
		
		return buff.append(matrix).toString();
	}
	
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = new SubxScrollableToolTip();
		tip.setComponent(this);
		return tip;
	}
	
	@Override
	public String getToolTipText(MouseEvent me) {
		int loc = viewToModel2D(me.getPoint());
		// The range is half-open, so the offset at tooltipEndIndex, just after the label, shows
		// nothing; returning null means no tooltip.
		if (matrices != null && !matrices.isEmpty() && loc >= tooltipStartIndex && loc < tooltipEndIndex) {
			StringBuffer buff = new StringBuffer();
			buff.append("<html>");
			for (QMatrix matrix : matrices) {
				buff.append(matrix.getName()+"<br>");
			}

			buff.append("</html>");
			return buff.toString();
		}
		return null;
	}
}
