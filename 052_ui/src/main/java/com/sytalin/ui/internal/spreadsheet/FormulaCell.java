/*
 * Shows one formula row of a FormulaTable as a Swing component: a row number label, a status icon
 * (on screen only), the formula text, a wrapped error or warning area and a wrapped eclipse area,
 * placed by FormulaCellLayoutManager. The nested Renderer and Editor each keep a single
 * FormulaCell and call setup for every row they serve, so all per-row state (formula, selection,
 * fonts, colors, visibility) is rewritten on each call. setup must run before paint or
 * getToolTipText, since both read the formula it stores. In editor mode the cell also gets paren
 * matching, a context menu, double-click selection and text insertion helpers that keep the
 * tooltip manager in step with the caret.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.core.iapi.general.TextInsertion;
import com.sytalin.core.iapi.print.PrintedNotesCollection;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.render.internal.NoteCellPreferences;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.TextSelection;
import com.dornelix.general.ui.iapi.swing.DirectionalBorder;
import com.dornelix.general.ui.iapi.swing.SubxComponent;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.security.AccessController;
import java.util.EventObject;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class FormulaCell extends SubxComponent
{
	// configurable variables
	private static final boolean cHighlightComments = AccessController.doPrivileged(
		Priv.getBooleanSystemProperty("com.sytalin.ui.FormulaRender.HighlightComments", true))
		.booleanValue();

	/**
	 * Replaced on every setup call, so it always refers to the table of the most recent row.
	 */
	protected FormulaTable table;
	/**
	 * False when printing; setIcon does nothing then, which matters because iconArea is null in
	 * that mode.
	 */
	protected boolean showIcon;
	/**
	 * Null for printing cells; any code touching it must first check forPrinting or showIcon.
	 */
	protected JLabel iconArea;
	protected FormulaTextEditor formulaText;
	protected JTextArea formulaErrorText;
	protected JTextArea formulaEclipseText;
	protected JLabel formulaNumberArea;
	/**
	 * Stays null until the first successful setup; paint and getToolTipText dereference it.
	 */
	protected QInternalFormula formula;
	protected boolean selected;
	protected boolean editor;
	protected boolean forPrinting;

	/**
	 * Static, so every cell shares these sizes; printFontSize is rewritten by setPrintFontSize and
	 * picked up by print cells constructed afterwards.
	 */
	protected static int screenFontSize = (Platform.isOSX() ? 11 : 12);
	protected static int defaultFontSize = 12;
	protected static int printFontSize = 12;

	protected Font formulaFont;
	protected Font formulaErrorFont;
	protected Font formulaEclipseFont;
	protected FormulaHighlighter highlighter;

	protected static final int sErrorIconSize = 10;
	protected static final int sErrorPadding = 2;
	protected static final int sIconIndent = 3;
	protected static final int sFormulaNumberSpace = 18;
	protected static final int sHeightPadding = 2;
	protected static final String sFormulaFontName = UIDefaults.getDefaultFontName();
	protected static final Icon sErrorArrowIcon = Images.instance().getIcon("ErrorArrow.png");

	protected FormulaToolTipManager tipManager;

	public static final String cFormulaEditContext = "Formula Edit";

	public FormulaCell(FormulaTable aTable, int numberOfTableRows)
	{
		this(aTable, false, false, numberOfTableRows);
	}

	public FormulaCell(FormulaTable aTable, boolean aEditor, boolean aForPrinting, int numberOfTableRows, FormulaTable parent)
	{
		this(aTable, aEditor, aForPrinting, numberOfTableRows);
		if (aEditor)
		{
			TextSelection selection =
				new FormulaTextSelection(parent.getParentView(), formulaText);
			ContextMenuFactory.setupContextMenu(formulaText, parent.getParentView().getModelFrame(), selection);
			
		}
	}

	/**
	 * Fonts are built first because formulaText and the labels read them, and the highlighter is
	 * created only after formulaText exists because it wraps that component.
	 */
	public FormulaCell(FormulaTable aTable, boolean aEditor, boolean aForPrinting, int numberOfTableRows)
	{
		showIcon = !aForPrinting;
		editor = aEditor;
		forPrinting = aForPrinting;
		table = aTable;

		// Print cells use printFontSize; screen cells use 11 points on OS X and 12 elsewhere.
		if (forPrinting)
		{
			formulaFont = new Font(sFormulaFontName, Font.PLAIN, printFontSize);
			formulaErrorFont = new Font(sFormulaFontName, Font.BOLD, printFontSize);
		}
		else
		{
			formulaFont = new Font(sFormulaFontName, Font.PLAIN, screenFontSize);
			formulaErrorFont = new Font(sFormulaFontName, Font.BOLD, screenFontSize);
		}
		formulaEclipseFont = formulaErrorFont.deriveFont(Font.ITALIC);

		setBorder(new DirectionalBorder(sIconIndent, sHeightPadding, sHeightPadding, sHeightPadding));
		formulaText = new FormulaTextEditor(aTable.getParentView().getModelFrame());
		formulaText.setFont(formulaFont);

		// Renderers get plain padding; editors get a black outer and white inner line. Opacity set
		// here is overridden by setup.
		if (!editor)
		{
			formulaText.setBorder(new DirectionalBorder(sHeightPadding, sHeightPadding, sHeightPadding, sHeightPadding));
		}
		else
		{
			formulaText.setBorder(
				new CompoundBorder(
					BorderFactory.createLineBorder(Color.black),
					BorderFactory.createLineBorder(Color.white)));
			formulaText.setBackground(Color.white);
			formulaText.setOpaque(false);
			// The matcher hooks itself onto formulaText; no reference is kept.
			new ParenMatcher(formulaText);
		}

		createHighlighter();

		add(formulaText);
		formulaErrorText = new JTextArea();
		formulaErrorText.setFont(formulaErrorFont);
		formulaErrorText.setLineWrap(true);
		formulaErrorText.setWrapStyleWord(true);
		// Disabled so the area cannot be edited or focused; the disabled text color is set so the
		// message still reads in black.
		formulaErrorText.setEnabled(false);
		formulaErrorText.setOpaque(false);
		formulaErrorText.setDisabledTextColor(Color.black);
		add(formulaErrorText);

		formulaEclipseText = new JTextArea();
		formulaEclipseText.setFont(formulaEclipseFont);
		formulaEclipseText.setLineWrap(true);
		formulaEclipseText.setWrapStyleWord(true);
		formulaEclipseText.setEnabled(false);
		formulaEclipseText.setOpaque(false);
		// Same read-only setup as the error area, but gray and in the italic variant of the bold
		// font.
		formulaEclipseText.setDisabledTextColor(Color.gray);
		add(formulaEclipseText);

		if (!forPrinting)
		{
			iconArea = new JLabel();
			iconArea.setHorizontalAlignment(SwingConstants.LEFT);
			iconArea.setVerticalAlignment(SwingConstants.TOP);
			// Width is pinned to 32 pixels while height may grow with the row.
			iconArea.setMinimumSize(new Dimension(32, 0));
			iconArea.setMaximumSize(new Dimension(32, 32000));
			iconArea.setBorder(new DirectionalBorder(0, sHeightPadding, 0, 0));
			iconArea.setFont(formulaFont);
			iconArea.setVerticalTextPosition(SwingConstants.TOP);
			add(iconArea);
		}
		else
		{
			iconArea = null;
		}

		formulaNumberArea = new JLabel();
		formulaNumberArea.setVerticalAlignment(SwingConstants.TOP);
		formulaNumberArea.setHorizontalAlignment(SwingConstants.RIGHT);
		formulaNumberArea.setFont(formulaFont);
		formulaNumberArea.setBorder(new DirectionalBorder(sHeightPadding, sHeightPadding, sHeightPadding, sHeightPadding));
		add(formulaNumberArea);

		// iconArea is passed even when null, for printing cells.
		setLayout(new FormulaCellLayoutManager(numberOfTableRows, iconArea, formulaNumberArea, formulaText, formulaErrorText, formulaEclipseText));
		// Only editors react to double-clicks; the listener is not added to formulaText itself, so
		// a double-click inside the text keeps normal text behavior.
		if (editor)
		{
			FormulaCellMouseListener adapter = new FormulaCellMouseListener();
			addMouseListener(adapter);
			if (!forPrinting)
			{
				iconArea.addMouseListener(adapter);
			}
			formulaNumberArea.addMouseListener(adapter);
			formulaErrorText.addMouseListener(adapter);
		}
		// Obtained here but not registered; registerForTooltips must be called to hook
		// formulaText.
		tipManager = FormulaToolTipManager.getManager();
	} // end of constructor

	/**
	 * Leaves highlighter null for renderers when comment highlighting is off; setup checks for
	 * null before every highlighter call. Also called from Renderer.installHighlighter to rebuild
	 * it.
	 */
	protected void createHighlighter()
	{
		if (editor || cHighlightComments)
		{
			highlighter = new FormulaHighlighter(formulaText, editor);
		}
	} // end of createHighlighter()

	public void registerForTooltips()
	{
		tipManager.registerComponent(formulaText);
	} // end of registerForTooltips()

	public void unregisterForTooltips()
	{
		tipManager.unRegisterComponent(formulaText);
	} // end of unRegisterForTooltips()

	/**
	 * Overridable hook for the font used by the formula text.
	 */
	protected java.awt.Font getFormulaTextFont(QFormulaFormat aFormat)
	{
		return FontUtilities.getFont(aFormat);
	} // end of getFormulaTextFont()

	public Color getSelectedForeground(QFormulaFormat aFormat)
	{
		return ColorUtilities.selectedColor(aFormat.getForegroundColor());
	} // end of getSelectedForeground()

	public Color getHighlitForeground(QFormulaFormat aFormat)
	{
		return ColorUtilities.highlitColor(aFormat.getForegroundColor());
	} // end of getHighlitForeground()

	/**
	 * Returns without changing anything when the table has no view, so the cell keeps the previous
	 * row's formula and table. The index is zero-based and shown as index + 1 with a period: row 0
	 * shows "1.".
	 */
	public void setup(FormulaTable aTable, QInternalFormula aFormula, int index, boolean aSelected, Color selectedColor)
	{
	
		QHasFormulaFormats view = aTable.getView();
		if (view == null)
		{
			return;
		}
		QFormulaFormat format = view.getFormulaFormatFor(aFormula);
		table = aTable;
		formula = aFormula;
		selected = aSelected;
		String formulaRepresentation = aFormula.getStringRepresentation();
		formulaNumberArea.setText(String.valueOf(index + 1) + ".");
		setIcon(aFormula, formulaRepresentation);

		formulaText.setTable(aFormula.getMatrix());
		if (highlighter != null)
		{
			// textWillChange and textDidChange bracket the text replacement so the highlighter can
			// handle the new text as a whole.
			highlighter.textWillChange();
		}
		formulaText.setText(formulaRepresentation);
		if (highlighter != null)
		{
			highlighter.textDidChange();
		}
		java.awt.Font formulaFont = getFormulaTextFont(format);
		formulaText.setFont(formulaFont);
		if (highlighter != null)
		{
			highlighter.setFont(formulaFont);
		}
			
	
		formulaNumberArea.setFont(
			FontUtilities.getFont(format));
		formulaText.setForeground(format.getForegroundColor());
		if (highlighter != null)
		{
			// Editors always draw highlighted text in black; renderers follow the format's
			// foreground color.
			highlighter.setForeground(editor ? Color.BLACK : format.getForegroundColor());
		}
		formulaNumberArea.setForeground(format.getForegroundColor());

//TODO: do we want to make eclipse info part of hasWarning?
		if (aFormula.hasError())
		{
			formulaErrorText.setVisible(true);
			formulaErrorText.setText(aFormula.getErrorMessage());
		}
		else if (aFormula.hasWarning())
		{
			formulaErrorText.setVisible(true);
			formulaErrorText.setText(aFormula.getWarningString());
		}
		else
		{
			formulaErrorText.setVisible(false);
		}

		if (aFormula.hasEclipses())
		{
			formulaEclipseText.setVisible(true);
			formulaEclipseText.setText(aFormula.getEclipseString());
		}
		else
		{
			formulaEclipseText.setVisible(false);
		}

		// an editor that is not printing gets an opaque white text background
		if (editor && !forPrinting)
		{
			formulaText.setBackground(Color.white);
			formulaText.setOpaque(true);
		}
		else
		{
			formulaText.setBackground(SubxColors.cTransparent);
			formulaText.setOpaque(false);
		}
		formulaErrorText.setBackground(SubxColors.cTransparent);
		formulaEclipseText.setBackground(SubxColors.cTransparent);

		// Selected rows in an indirect selection get the highlight variant of the format
		// background; other selected rows get the selected variant.
		SubxPaint background = format.getBackgroundColor();
		if (selected)
		{
			if (table.isIndirectSelection())
			{
				background = ColorUtilities.highlitPaint(background);
			}
			else
			{
				background = ColorUtilities.selectedPaint(background);
			}
		}
		setBackgroundPaint(background);

		// Laid out again because the error and eclipse areas may have changed visibility and text.
		doLayout();
	} // end of setup()

	/**
	 * Relies on the layout installed by the constructor being a FormulaCellLayoutManager.
	 */
	public void updateNumberOfTableRows(int aNumberOfRows)
	{
		((FormulaCellLayoutManager) getLayout()).setNumberOfTableRows(aNumberOfRows);
	}

	/**
	 * Priority is error, then warning, then a non-empty formula gets the OK icon; an empty formula
	 * clears the icon.
	 */
	protected void setIcon(QInternalFormula aFormula, String aFormulaRepresentation)
	{	
		if (showIcon)
		{
			if (aFormula.hasError())
			{
				iconArea.setIcon(Images.cFormulaBadIcon);
			}
			else if (aFormula.hasWarning())
			{
				iconArea.setIcon(Images.cFormulaWarningIcon);
			}
			else if (aFormulaRepresentation.length() > 0)
			{
				iconArea.setIcon(Images.cFormulaOKIcon);
			}
			else
			{
				iconArea.setIcon(null);
			}
		}
	} // end of setIcon()

	@Override
	protected void paintBackground(Graphics g)
	{
		super.paintBackground(g);

		// During an indirect selection, stripes every selected row except the one whose formula is
		// the table's indirectly selected calculator (compared by identity).
		if (selected && table.isIndirectSelection() && formula != table.getIndirectSelectedCalculator())
		{
			UIDefaults.getURLLStripedOverlayPaint().fill((Graphics2D) g,
				new SubxRectangle(0d, 0d, getWidth(), getHeight()));
		}
	}

	/**
	 * Paints nothing at all when the table has no view. The note is read before the children paint
	 * so both print and screen branches can use it.
	 */
	public void paint(Graphics g)
	{
		if (table.getView() == null)
		{
			return;
		}
		boolean printing = SytalinPrintContext.isPrinting() || SytalinPrintContext.isPrintPreview();
		
		String note = formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)); 
		super.paint(g);

		
//area used for the note flag
		Rectangle bounds = new Rectangle(0,0,getWidth(),getHeight());
		
		// On print or print preview, a note is marked only if the notes page prints. Without cell
		// names and with a notes collection, a positive note number is drawn in a 6-point font one
		// 'm' width right of the last character; otherwise a flag is drawn unless notes use a
		// background.
		if (printing)
		{
	
			QInternalMatrixView docView = table.getParentView().getDocumentView();
			if (docView != null)
			{
				QNotesPageFormat notesFormat = docView.getNotesPageFormat();
				if (note != null && notesFormat.isPrintComponent())
				{
					PrintedNotesCollection collection = SytalinPrintContext.getPrintNotes();
					if (!notesFormat.isShowCellNames() && collection != null)
					{
						int index = collection.getNoteNumber(note);
						if (index > 0)
						{
							Point loc = null;
				
							try
							{
								int offset = g.getFontMetrics().charWidth('m');
	 							// For empty text the position is -1; modelToView then throws
	 							// BadLocationException, which is caught and nothing is drawn.
	 							Rectangle r = formulaText.modelToView(formulaText.getDocument().getLength() - 1);
	 							if (r != null)
		 						{
		 							loc = SubxSwingUtilities.convertPoint(formulaText,r.x, r.y, this);
		 					
									Font oldFont = g.getFont();
									g.setFont(new Font(UIDefaults.getDefaultFontName(), Font.PLAIN, 6));
		
									g.setColor(getForeground());
									String indexStr = Integer.toString(index);
									Rectangle2D sb = g.getFontMetrics().getStringBounds(indexStr, g);
									int h = (int)sb.getHeight();
									g.drawString(indexStr, loc.x + offset, loc.y + h);
									g.setFont(oldFont);
		 						}
							}
							catch (BadLocationException e)
							{
							}
				 		}
					}
					else if (!NoteCellPreferences.getPreferences().isUseBackground())
					{
						SytalinNoteRenderer.renderFlag(g, bounds, NoteCellPreferences.getPreferences(), 1.0d) ;
					}		
				}
			}		
		}
		// Renderers mark a non-negative error position with an arrow under that character: the
		// icon is centered by shifting left half its width (5 pixels for a 10-pixel icon) and
		// placed at the character's bottom edge.
		if (!editor)
		{
			int position = formula.getErrorPosition();
			if (position >= 0)
			{	
				try
				{
					Rectangle rect = formulaText.modelToView(position);
					if (rect != null)
					{
						rect = SwingUtilities.convertRectangle(formulaText, rect, this);
		
						int x = rect.x;
						int y = rect.y + rect.height;
						x -= (sErrorArrowIcon.getIconWidth() / 2);
		
						sErrorArrowIcon.paintIcon(this, g, x, y);
					}
				}
				catch (BadLocationException e)
				{
				}
			}
			// On screen the note flag appears only when the view shows notes, the formula has a
			// note and notes are not shown as a background.
			if (	!printing 
					&& table.getView().isShowingNotes() 
					&& formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null
					&& !NoteCellPreferences.getPreferences().isUseBackground())
			{
			
				SytalinNoteRenderer.renderFlag(g, bounds, NoteCellPreferences.getPreferences(), 1.0d) ;
			}
		}
		// Drawn last so the light gray separator along the bottom edge sits above all children.
		g.setColor(java.awt.Color.lightGray);
		g.drawLine(0,getHeight()-1,getWidth(),getHeight()-1);
	}

	public FormulaTextEditor textEditor()
	{
		return formulaText;
	} // end of textEditor()

	public void setText(String aText)
	{
		formulaText.setText(aText);
	}

	public void requestFocus()
	{
		formulaText.requestFocus();
	}

	/**
	 * When no binding handles a typed key, the text is replaced by that character and focus moves
	 * into it, so typing 'a' starts the text as "a". An unhandled F2 just moves focus without
	 * changing the text.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{

		boolean ret = super.processKeyBinding(ks, e, condition, pressed);
		if (!ret && e.getID() == KeyEvent.KEY_TYPED) // hack
		{
			formulaText.setText("" + e.getKeyChar()); //$NON-NLS-1$

			// get proper focus
			formulaText.grabFocus();
			ret = true;
		}
		else if (!ret && ks.getKeyCode() == KeyEvent.VK_F2)
		{
			formulaText.grabFocus();
			ret = true;
		}

		return ret;
	} // end of processKeyBinding()

	/**
	 * A single FormulaCell is shared by every row; each call resizes it to the table width and its
	 * preferred height, then reconfigures it.
	 */
	public static class Renderer implements TableCellRenderer
	{
		private FormulaCell renderer = null;

		public Renderer(FormulaTable aTable)
		{
			renderer = new FormulaCell(aTable, aTable.getModel().getRowCount());
		}

		public Component getTableCellRendererComponent(
			JTable aTable,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
		{
			// Without a view the cell is returned unconfigured; its paint also returns early, so
			// nothing is drawn.
			if (((FormulaTable ) aTable).getView() == null)
			{
				return renderer;
			}		

			renderer.updateNumberOfTableRows(aTable.getModel().getRowCount());
			Dimension size = new Dimension(aTable.getWidth(), renderer.getPreferredSize().height);
			if (value == null)
			{
				// A null value is looked up from the table's model position instead.
				value = aTable.getValueAt(row, column);
			}
			renderer.setSize(size);
			// Selection is shown only when the table also agrees to paint selection.
			renderer.setup((FormulaTable ) aTable, (QInternalFormula) value, row, isSelected && ((FormulaTable )aTable).shouldPaintSelection(), aTable.getSelectionBackground());
			return renderer;
		}
		/**
		 * Dropping and recreating the highlighter lets the table switch it off and on for the
		 * shared renderer cell.
		 */
		public void uninstallHighlighter()
		{
			renderer.highlighter = null;
		}

		public void installHighlighter()
		{
			renderer.createHighlighter();
		}
	} // end of class FormulaCell.Renderer

	/**
	 * Keeps one editor-mode FormulaCell with the context menu and mouse handling; the edited value
	 * is the raw text, not a formula object.
	 */
	public static class Editor extends AbstractCellEditor implements TableCellEditor
	{
		private FormulaCell editor = null;
		private FormulaTable parent;

		public Editor(FormulaTable aTable)
		{
			super();
			parent = aTable;
			editor = new FormulaCell(parent, true, false, aTable.getModel().getRowCount(), parent);
		}
		
		
 		/**
 		 * Unlike the renderer, no null-value lookup or shouldPaintSelection check is applied.
 		 */
 		public Component getTableCellEditorComponent(JTable aTable, Object value, boolean isSelected, int row, int column)
		{
			editor.updateNumberOfTableRows(aTable.getModel().getRowCount());
			Dimension size = new Dimension(aTable.getWidth(), editor.getPreferredSize().height);
				
			editor.setSize(size);
			editor.setup((FormulaTable)aTable, (QInternalFormula) value, row, isSelected, aTable.getSelectionBackground());
			return editor;
		}

		public Object getCellEditorValue()
		{
			return editor.formulaText.getText();
		}

		/**
		 * Mouse events start editing only on a double (or higher) click; key events, other events
		 * and a null event start it right away.
		 */
		public boolean isCellEditable(EventObject anEvent)
		{
	        if (anEvent instanceof MouseEvent) 
	        {
	            if ( ((MouseEvent)anEvent).getClickCount() >= 2) 
	            {
	            	return true;
	            }
	            else
	            {
	            	return false;
	            }
	        }

			return true;
		}

		/**
		 * Snapshot of the editor text, caret and selection so an edit can be put back later.
		 */
		public class CachedEditInfo
		{
			private String cachedText;
			private int cachedCaretPosition;
			private int cachedSelectionStart;
			private int cachedSelectionEnd;
		}

		public CachedEditInfo backupEditor()
		{
			CachedEditInfo backup = new CachedEditInfo();
			backup.cachedText = editor.formulaText.getText();
			backup.cachedCaretPosition = editor.formulaText.getCaretPosition();
			backup.cachedSelectionStart = editor.formulaText.getSelectionStart();
			backup.cachedSelectionEnd = editor.formulaText.getSelectionEnd();
			return backup;
		}

		/**
		 * Text is set first because replacing it moves the caret; caret and selection are then
		 * restored in that order and focus is returned to the text.
		 */
		public void restoreEditor(CachedEditInfo backup)
		{
			editor.formulaText.setText(backup.cachedText);
			editor.formulaText.setCaretPosition(backup.cachedCaretPosition);
			editor.formulaText.setSelectionStart(backup.cachedSelectionStart);
			editor.formulaText.setSelectionEnd(backup.cachedSelectionEnd);
			editor.requestFocus();
		}
	
		/**
		 * Both cancel and a successful stop notify the parent table with the formula under edit
		 * after the superclass has fired its editing events.
		 */
		public void cancelCellEditing()
		{
			super.cancelCellEditing();
			didEndEdit(true);
		}
		/**
		 * Notifies and drops text focus only when the superclass accepted the stop; a refused stop
		 * leaves the editor untouched.
		 */
		public boolean stopCellEditing()
		{
			boolean stopped = super.stopCellEditing();
			if (stopped)
			{
				didEndEdit(false);
				editor.formulaText.lostFocus();	
			}
			return stopped;
		}

		protected void didEndEdit(boolean cancel)
		{
			parent.notifyEndEdit(formulaUnderEdit()); 
		
		}
		/**
		 * The formula from the last setup call; null before the editor has been configured once.
		 */
		public QInternalFormula formulaUnderEdit()
		{	
			return editor.formula;
		}

	} // end of class FormulaCell.Editor

	/**
	 * Double-click selects the whole formula and focuses the text.
	 */
	protected class FormulaCellMouseListener extends MouseAdapter
	{

		public void mousePressed(MouseEvent e)
		{
			if (e.getClickCount() == 2)
			{
				formulaText.selectAll();
				formulaText.requestFocus();
			}
		}

	}

	/**
	 * Connects the editor text to the selection manager and its context menu type, and routes text
	 * insertions back to the cell.
	 */
	protected class FormulaTextSelection extends TextSelection
	{

		public FormulaTextSelection(ISelectionManager selectionSink, JTextComponent textComponent)
		{
			super(selectionSink, textComponent);
			setContextMenuType(cFormulaEditContext);
		}

		/**
		 * Skips the selection update while the editor is doing a replacement, but always refreshes
		 * the tooltip at the lower of selection start and caret.
		 */
		protected void updateSelection()
		{
			if (! FormulaCell.this.textEditor().doingReplacement())
			{
				super.updateSelection();	
			}
			int pos = Math.min(textComponent.getSelectionStart(), textComponent.getCaretPosition());

			if (FormulaCell.this.tipManager != null) {
				FormulaCell.this.tipManager.refreshTip(FormulaCell.this.formulaText.getText(), pos);
			}
		}

		public Set<Class<?>> getAllInterfaces()
		{
			Set<Class<?>> set = super.getAllInterfaces();
			set.addAll(AdaptableUtilities.defaultGetAllInterfaces(FormulaCell.this));
			return set;
		}

		/**
		 * Falls back to the enclosing cell when the selection itself does not supply the interface
		 * and the cell's class is assignable to it.
		 */
		public <T>T getInterface(Class<T> clazz)
		{
			T value = super.getInterface(clazz);
			if ((value == null) && clazz.isAssignableFrom(FormulaCell.this.getClass()))
			{
				value = AdaptableUtilities.defaultGetInterface(FormulaCell.this, clazz);
			}
			return value;
		}
		
		public MenuConfiguration getDefaultConfiguration()
		{
			return MenuManager.instance().getConfiguration(cFormulaEditContext);
		}

		public void doTextInsertion(TextInsertion textInsertion)
		{
			FormulaCell.this.doTextInsertion(textInsertion);
		}

		/**
		 * Insertion is allowed only while the table is editing.
		 */
		public boolean canInsertText()
		{
			return FormulaCell.this.table.isEditing();
		}
	}

	public int getDefaultPrintFontSize()
	{
		return defaultFontSize;
	}

	/**
	 * Also writes the shared static size, then rebuilds this cell's fonts and revalidates so the
	 * layout reflects the new metrics.
	 */
	public void setPrintFontSize(int aFontSize)
	{
		printFontSize = aFontSize;

		formulaFont = new Font(UIDefaults.getDefaultFontName(), Font.PLAIN, aFontSize);
		formulaErrorFont = new Font(UIDefaults.getDefaultFontName(), Font.BOLD, aFontSize);
		formulaEclipseFont = formulaErrorFont.deriveFont(Font.ITALIC);
		formulaText.setFont(formulaFont);
		formulaErrorText.setFont(formulaErrorFont);
		formulaEclipseText.setFont(formulaEclipseFont);
		invalidate();
		validate();
	}

	/**
	 * Non-infix functions are inserted with "()" and the caret is put between the parentheses:
	 * inserting SUM into empty text gives "SUM()" with the caret at 4. Infix names are inserted
	 * bare with the caret after them.
	 */
	public void insertFunction(IFunction function)
	{
		String functionString = function.getName();
		if (!function.isInfix())
		{
			functionString += "()";
		}
		FormulaTextEditor textEditor = textEditor();
		// this reset is needed to put the right text in
		textEditor.resetSelectionChangeListener();

		textEditor.replaceSelection(functionString);

		// Clear the auto-complete state, since we just did an auto-insertion.
		textEditor.commitAutoComplete();

		if (!function.isInfix())
		{
			int caret = textEditor.getCaretPosition() - 1;
			textEditor.select(caret, caret);
		}

		textEditor.requestFocus();
		tipManager.refreshTip(textEditor.getText(), textEditor.getCaretPosition());
	}

	/**
	 * With requiresSpaces, a space is added where the neighbor is not already a space. Inserting
	 * "x" at 1 in "a+b" gives " x ", text "a x +b", and the caret at 1 + 3 + offset, so offset 0
	 * puts it after the trailing space.
	 */
	public void doTextInsertion(TextInsertion textInsertion)
	{
		String text = textInsertion.text;
		FormulaTextEditor textEditor = textEditor();
		// this reset is needed to put the right text in
		textEditor.resetSelectionChangeListener();

		// Clear the auto-complete state, since we just did an auto-insertion.
		textEditor.commitAutoComplete();

		String formulaText = textEditor.getText();
		int selectionStart = textEditor.getSelectionStart();
		int selectionEnd = textEditor.getSelectionEnd();

		if (textInsertion.requiresSpaces)
		{
			if ((selectionStart > 0) && (formulaText.charAt(selectionStart - 1) != ' '))
			{
				text = " ".concat(text);
			}
			if ((selectionEnd >= formulaText.length()) || (formulaText.charAt(selectionEnd) != ' '))
			{
				text = text.concat(" ");
			}
		}

		textEditor.replaceSelection(text);

		// move to the selected position.
		selectionEnd = selectionStart + text.length() + textInsertion.offset;
		textEditor.select(selectionEnd, selectionEnd);
	}

	/**
	 * Walks parents up to the topmost container; a component without a parent returns itself and
	 * null returns null.
	 */
	protected java.awt.Component getRootContainer(java.awt.Component c)
	{
		if (c == null)
			return null;
		java.awt.Component current = c;
		while ((c = current.getParent()) != null)
		{
			current = c;
		}
		return current;
	}

	/**
	 * Returns the note only while notes are shown, the formula has one and the pointer, converted
	 * from the event source into this cell, lies in the 10 by 10 square at the cell origin.
	 */
	public String getToolTipText(MouseEvent e)
	{
		if (table.getView().isShowingNotes() 
				&& formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null)

		{
			Point p = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), this);
			Rectangle rect = new Rectangle(0,0,10,10);
			if (rect.contains(p) )
			{
				return formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)); 
			}
		}
		return super.getToolTipText();
	}

	/**
	 * Forwards to the text editor; the null checks make both calls harmless if the editor is
	 * absent.
	 */
	public void listenToSelectionChanges() 
	{
		if (textEditor() != null)
		{
			textEditor().listenToSelectionChanges();
		}
	}

	public void unlistenToSelectionChanges() 
	{
		if (textEditor() != null)
		{
			textEditor().unlistenToSelectionChanges();
		}
	}
}
