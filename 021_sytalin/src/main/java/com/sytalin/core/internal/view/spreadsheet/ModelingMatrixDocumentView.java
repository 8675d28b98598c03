/*
 * Extends a matrix view with the matrix's formulae: reading and editing them through the
 * projection's matrix, printing them as their own component, searching and replacing in their text
 * and notes, and saving extra settings as XML tags. On load, setXMLTagValue pushes the deprecated
 * modeling-matrix flag into the XML context. resolveObject then pops it to decide whether this
 * object stays the matrix's modeling view or is replaced by a plain matrix view that copies its
 * tag values. Print choices come in a fixed order that getPrintComponentChoices and
 * setPrintComponentChoices share. Find runs as a chain of visitors that begins with the formulae.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.dhtml.DHTMLWriterRegistry;
import com.sytalin.core.iapi.general.IHasWarningLevel;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.internal.dhtml.SpreadsheetViewWriter;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.List;

public class ModelingMatrixDocumentView extends MatrixDocumentView implements QInternalModelingMatrixView, IHasWarningLevel, IXMLableAdapter<QMatrixView>
{
	/**
	 * Stored flag only; getAreFormulaeHidden also reports formulae as hidden in a viewer
	 * application.
	 */
	protected boolean formulaeHidden;
	
	
	protected QPageFormat formulaPageFormat;
	/**
	 * Starts visible and is written through setFormulaToolbarVisibility, including when loaded
	 * from XML.
	 */
	private Boolean formulaToolbarVisibility = new Boolean(true);
	
	private static final XMLTag sFormulaPageFormatTag;
	private static final XMLTag sFormulaeHiddenTag;
	private static final XMLTag sFormulaToolbarVisibilityTag;
	private static final XMLTag sModelingMatrixTag;
	
	/**
	 * The tags are static singletons because getXMLTagValue and setXMLTagValue pick their branch
	 * by identity (==), not by name.
	 */
	static
	{
		// Runs once at class load, so DHTML output for this class uses the spreadsheet writer.
		DHTMLWriterRegistry.instance().registerViewWriter(ModelingMatrixDocumentView.class,
				new SpreadsheetViewWriter());
		
		sFormulaPageFormatTag = XMLObjectTag.createObjectTag("page-format-formula", QPageFormat.cFactory);
		sFormulaeHiddenTag = new XMLBooleanTag("formulae-hidden", false);
		sFormulaToolbarVisibilityTag = new XMLBooleanTag("formula-toolbar-visibility");
		
		// setXMLTagValue forwards this tag's value to the XML context instead of storing it;
		// getXMLTagValue has no branch of its own for it.
		sModelingMatrixTag = new XMLBooleanTag("modeling-matrix").deprecate();
	}

	public ModelingMatrixDocumentView()
	{
	}

	public ModelingMatrixDocumentView(QInternalMatrix table)
	{
		super(table);
	}

	/**
	 * With a non-null document, clears viewName and records this view under modelingMatrix on the
	 * matrix, the entry resolveObject checks; with null, only the superclass runs.
	 */
	public void setModelDocument(QModelDocument modelDocument)
	{
		super.setModelDocument(modelDocument);
		if (getModelDocument() != null)
		{
			viewName = null;
			
			getMatrix().set(modelingMatrix, this);
		}
	}

	public void setFormulaeHidden(boolean hidden)
	{
		// The old and new values go into a posted change whose set override writes the field;
		// listeners are then told even when the value did not change.
		new BooleanValueChange(formulaeHidden, hidden){
			protected void set(boolean value)
			{
				formulaeHidden = value;
			}
		}.post();
		for ( QModelingMatrixView.Listener listener : getListenerArray(QModelingMatrixView.Listener.class))
		{
			listener.formulaeHiddenChanged(this);
		}
	}

	/**
	 * Returns false only when the flag is clear and the application is not a viewer; a set flag or
	 * a viewer application gives true.
	 */
	public boolean getAreFormulaeHidden()
	{
		if (!formulaeHidden)
		{
			QInternalModelDocumentApplication application =
				QInternalModelDocumentApplication.cFactory.getInstance();
			if (!application.isViewerApplication())
			{
				return false;
			}
		}
		return true;
	}

	public QPageFormat getFormulaPageFormat()
	{
		// isModelingMatrix is always true here, so the first call creates the format, bound to
		// this view, with printing switched off, so formulae are left out of print until chosen.
		if (isModelingMatrix() && formulaPageFormat == null)
		{
			formulaPageFormat = QPageFormat.cFactory.create(this);
			formulaPageFormat.setPrintComponent(false);
		}
		return formulaPageFormat;
	}

	public void setFormulaPageFormat(QPageFormat formulaPageFormat)
	{
		// Binds the incoming format to this view before the change is posted, so undo and redo
		// swap formats that already point here.
		formulaPageFormat.setup(this);
		new ValueChange<QPageFormat>(this.formulaPageFormat, formulaPageFormat){
		
			protected void set(QPageFormat value)
			{
				ModelingMatrixDocumentView.this.formulaPageFormat = value;
			}
		
		}.post();
	}

	public PrintComponentChoice[] getPrintComponentChoices()
	{
		PrintComponentChoice[] choices;
		// Example: formulae shown gives [table, formulae, notes]; hidden gives [table, notes], so
		// a viewer application never offers formulae.
		if (isModelingMatrix() && !getAreFormulaeHidden())
		{
			choices = new PrintComponentChoice[3];
			choices[0] = new PrintComponentChoice(
					Messages.getString("SpreadsheetDocumentView_TablePrintChoice"), //$NON-NLS-1$
					getSpreadsheetPageFormat().isPrintComponent());
			choices[1] = new PrintComponentChoice(
					Messages.getString("SpreadsheetDocumentView_FormulaePrintChoice"), //$NON-NLS-1$
					getFormulaPageFormat().isPrintComponent());
			choices[2] = new PrintComponentChoice(
					Messages.getString("SpreadsheetDocumentView_NotesPrintChoice"), //$NON-NLS-1$
					getNotesPageFormat().isPrintComponent());
		}
		else
		{
			choices = new PrintComponentChoice[2];
			choices[0] = new PrintComponentChoice(
					Messages.getString("SpreadsheetDocumentView_TablePrintChoice"), //$NON-NLS-1$
					getSpreadsheetPageFormat().isPrintComponent());
			choices[1] = new PrintComponentChoice(
					Messages.getString("SpreadsheetDocumentView_NotesPrintChoice"), //$NON-NLS-1$
					getNotesPageFormat().isPrintComponent());
		}
		return choices;
	}

	public void setPrintComponentChoices(PrintComponentChoice[] choices)
	{
		// Picks the mapping by array length, in the order getPrintComponentChoices builds: 3 means
		// table, formulae, notes; 2 means table, notes; null or any other length changes nothing.
		if (choices != null)
		{
			if (choices.length == 3)
			{
				getSpreadsheetPageFormat().setPrintComponent(
							choices[0].isSelected());
				getFormulaPageFormat().setPrintComponent(
						choices[1].isSelected());
				getNotesPageFormat().setPrintComponent(
						choices[2].isSelected());
			}
			else if (choices.length == 2)
			{
				getSpreadsheetPageFormat().setPrintComponent(
							choices[0].isSelected());
				getNotesPageFormat().setPrintComponent(
						choices[1].isSelected());
			}
		}
	}

	@Override
	public boolean isModelingMatrix()
	{
		return true;
	}

	@Override
	public ModelingMatrixDocumentView clone()
	{
		// Matrix and view are cloned inside one begin/end bracket of the clone context; end runs
		// in finally so the bracket closes even if cloning throws.
		XCloneContext.cInstance.begin();
		try
		{
			XCloneContext.cInstance.clone(getProjection().getMatrix());
			
			ModelingMatrixDocumentView clone = (ModelingMatrixDocumentView)XCloneContext.cInstance.clone(
					this, 
					super.clone());

			
			if (formulaPageFormat != null)
			{
				// The formula page format is cloned through the same context and rebound with
				// setup to the clone, not the original view.
				clone.formulaPageFormat = (QPageFormat)XCloneContext.cInstance.clone(formulaPageFormat);
				clone.formulaPageFormat.setup(clone);
			}
			
			return clone;
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}

	
	@Override
	public ModelingMatrixDocumentView createCopy()
	{
		return (ModelingMatrixDocumentView) super.createCopy();
	}

	public int getFormulaCount()
	{
		// The formula accessors below all work on the projection's matrix, so indices are
		// positions in that matrix's formula list.
		return getProjection().getMatrix().getFormulae().size();
	}
	public QInternalFormula getFormulaAt(int index)
	{
		return getProjection().getMatrix().getFormulaAt(index);
	}
	public void addFormula(QFormula formula, int index)
	{
		getProjection().getMatrix().addFormula(formula, index);
	}
	public QInternalFormula removeFormulaAt(int index)
	{
		// The formula is looked up first because removal works by object, not by index; the
		// removed formula is returned.
		QInternalFormula formula = getProjection().getMatrix().getFormulaAt(index);
		getProjection().getMatrix().removeFormula(formula);
		return formula;
	}
	public void setFormulaString(String s, int index)
	{
		QInternalFormula formula = getFormulaAt(index);
		// The change permission for this index is asserted on the matrix before the new string is
		// applied.
		QInternalMatrix.cCanChangeFormula.assertPermission(getMatrix(), index);
		formula.setStringRepresentation(s);
	}
	
	public String getDescription()
	{
		return Messages.getString("SpreadsheetDocumentView4");
	}
	/**
	 * QHasFormulaFormats
	 */
	public QHasFormulaFormats getFormulaTableModelView()
	{
		// The projection is cast to Projection, which supplies the formula formats.
		return (Projection)getProjection();
	}
	public IFindable getNextFinder(IFindable current, QInternalFullProjectionCellRange range)
	{
		QProjectedViewFindVisitor.Factory factory = QProjectedViewFindVisitor.cFactory;

		// Each call returns the visitor after current: null, formula, page item, row item, row
		// item descriptor, column item, column item descriptor, cell value, then null to end the
		// search. Context names are compared by identity.
		if (current == null)
		{
			return factory.create(QProjectedViewFindVisitor.cFormula, getProjection(), range);
		}
		else if (current.getContextName() == QProjectedViewFindVisitor.cFormula)
		{
			return factory.create(QProjectedViewFindVisitor.cPageItem, getProjection(), range);
		}
		else if (current.getContextName() == QProjectedViewFindVisitor.cPageItem)
		{
			return factory.create(QProjectedViewFindVisitor.cRowItem, getProjection(), range);
		}
		else if (current.getContextName() == QProjectedViewFindVisitor.cRowItem)
		{
			return factory.create(QProjectedViewFindVisitor.cRowItemDescriptor, getProjection(), range);
		}
		else if (current.getContextName() == QProjectedViewFindVisitor.cRowItemDescriptor)
		{
			return factory.create(QProjectedViewFindVisitor.cColumnItem, getProjection(), range);
		}
		else if (current.getContextName() == QProjectedViewFindVisitor.cColumnItem)
		{
			return factory.create(QProjectedViewFindVisitor.cColumnItemDescriptor, getProjection(), range);
		}
		else if (current.getContextName() == QProjectedViewFindVisitor.cColumnItemDescriptor)
		{
			return factory.create(QProjectedViewFindVisitor.cCellValue, getProjection(), range);
		}
		else
		{
			return null;
		}
	}
	
	public void setFormulaToolbarVisibility(Boolean visibility)
	{
		// Unlike setFormulaeHidden, the value is assigned directly rather than posted as a change;
		// listeners are told every time.
		this.formulaToolbarVisibility = visibility;
		for ( QInternalModelingMatrixView.Listener listener : getListenerArray(QInternalModelingMatrixView.Listener.class))
		{
			listener.formulaToolbarVisibilityChanged(this);
		}
	}
	
	public boolean getFormulaToolbarVisibility()
	{
		return this.formulaToolbarVisibility;
	}
	
	
	
	
	
	

	/**
	 * Searches formula text and formula notes. The location's context object holds the formula
	 * index and its offset the match position. onNote remembers whether the last match was in a
	 * note, and replace and canReplace read it to decide which text to edit.
	 */
	public static class FindFormulaVisitor extends FindVisitor implements QProjectedViewFindVisitor
	{
		protected List<? extends QInternalFormula> formulae;
		private boolean onNote;

		public FindFormulaVisitor(List<? extends QInternalFormula> formulae)
		{
			super(cFormula);
			onNote = false;
			// Copies the list so indices stored in locations stay valid against this visitor's own
			// list.
			this.formulae = new ArrayList<QInternalFormula>(formulae);
		}

		public IFindLocation findNext(IFindLocation location, String findWhat, XFindOptions settings, boolean partialOnly)
		{

			boolean matchFormulae = settings.getTypes().contains(cFormulaType);
			boolean matchNotes = settings.getTypes().contains(cCommentType);
			// When neither formulae nor comments are among the requested types, there is nothing
			// to search.
			if (!(matchFormulae || matchNotes))
			{
				return null;
			}
			FindLocation ssContext;
			if (location instanceof FindLocation)
			{
				ssContext = (FindLocation)location;
			}
			else
			{
				ssContext = new FindLocation();
			}
			// Resumes at the formula index of the previous match; a new location starts at the
			// first formula.
			int start = 0;
			if (ssContext.getContextObject() != null)
			{
				start = ((Integer)ssContext.getContextObject()).intValue();
			}
			for ( int i = start; i < formulae.size(); i++)
			{
				QInternalFormula formula = formulae.get(i);
				// While onNote is set, formula text is skipped so the search continues in that
				// formula's note.
				if (matchFormulae && !onNote && matchFormula(formula, ssContext, findWhat, settings))
				{
					
					ssContext.setContextString(formula.getStringRepresentation());
					ssContext.setContextObject(i);
					ssContext.setLocationName(cFormula);
					return ssContext;
				}
				else if (matchNotes)
				{
					String note = formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
					
					if (note != null)
					{
						ssContext.setContextString(note);
						// Searches the note from just past the previous offset; a non-negative
						// result is a match and sets onNote.
						ssContext.setOffset(FindUtilities.match(note, findWhat, ssContext.getOffset() + 1, settings));
						onNote = ssContext.getOffset() >= 0;
						if (onNote)
						{
							ssContext.setContextObject(i);
							return ssContext;
						}
					}
					else
					{
						// A formula without a note clears onNote before the loop moves on.
						onNote = false;
					}
				}
			}
			return null;
		}

		/**
		 * Side effect: writes the formula string and the match offset (negative when none) into
		 * the context even when nothing matches.
		 */
		private boolean matchFormula(QInternalFormula formula, FindLocation context, String findWhat, XFindOptions settings)
		{
			String string = formula.getStringRepresentation();
			context.setContextString(string);
			context.setOffset(FindUtilities.match(string, findWhat, context.getOffset() + 1, settings));
			if (context.getOffset() >= 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public IFindLocation replace(IFindLocation location, int matchLength, String replace, XFindOptions settings, boolean partialOnly)
		{
			// Expects a location from a successful findNext, with the formula index stored as its
			// context object.
			FindLocation ssContext = (FindLocation)location;

			int index = ((Integer)ssContext.getContextObject()).intValue();

			QInternalFormula formula = formulae.get(index);
			if (onNote)
			{
				String note = formula.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
				
				// The edit is applied only when the note still equals the text that was matched;
				// otherwise the location comes back unchanged.
				if (ObjectUtilities.equals(note, ssContext.getContextString()))
				{
					String replaced = FindUtilities.replace(note, replace, ssContext.getOffset(), matchLength);
					formula.set(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note), replaced);
					ssContext.setContextString(replaced);
                    // Moves to the last inserted character: a match at 4 replaced by "ab" leaves
                    // offset 5, and the next search starts at 6.
                    ssContext.setOffset(ssContext.getOffset() + replace.length() - 1);
				}
			}
			else
			{
				// The formula string must still equal the matched text; otherwise nothing is
				// replaced.
				if (ObjectUtilities.equals(formula.getStringRepresentation(), ssContext.getContextString()))
				{
					String replaced = FindUtilities.replace(formula.getStringRepresentation(), replace, ssContext.getOffset(), matchLength);
					formula.setStringRepresentation(replaced);
					ssContext.setContextString(replaced);
                    ssContext.setOffset(ssContext.getOffset() + replace.length() - 1);
				}
			}

			return ssContext;
		}

		public boolean canReplace(IFindLocation location, int matchLength, String replace, XFindOptions settings)
		{
			FindLocation ssContext = (FindLocation)location;

			// Gives false for a null location or one with no stored index, so replacement is
			// offered only after a match.
			if (ssContext == null || ssContext.getContextObject() == null)
			{
				return false;
			}
			int index = ((Integer)ssContext.getContextObject()).intValue();

			QInternalFormula formula = formulae.get(index);
			if (onNote)
			{
				// Note edits need the notes-and-descriptors permission on the formula's matrix;
				// formula edits need canEditFormula for that index.
				return QMatrix.cCanEditNotesDescriptors.checkPermission(formula.getMatrix(), null);
			}
			else
			{
				return formula.getMatrix().canEditFormula(index);
			}
		}
	};
	public List<XMLTag> getXMLTags()
	{
		// The four tags are appended to the superclass's list.
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sFormulaPageFormatTag);
		tags.add(sModelingMatrixTag);
		tags.add(sFormulaeHiddenTag);
		tags.add(sFormulaToolbarVisibilityTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag key)
	{
		// sModelingMatrixTag has no branch here and falls through to the superclass.
		if (key == sFormulaPageFormatTag)
		{
			return formulaPageFormat;
		}
		else if (key == sFormulaeHiddenTag)
		{
			return formulaeHidden;
		}
		else if (key == sFormulaToolbarVisibilityTag)
		{
			return formulaToolbarVisibility;
		}
		else
		{
			return super.getXMLTagValue(key);
		}
	}

	public void setXMLTagValue(XMLTag key, Object value)
	{
		if (key == sFormulaPageFormatTag)
		{
			// Null is accepted; setup binds the format to this view only when one is given.
			formulaPageFormat = (QPageFormat)value;
			if (formulaPageFormat != null)
			{
				formulaPageFormat.setup(this);
			}
		}
		else if (key == sModelingMatrixTag)
		{
			// Stored under the same key that resolveObject pops, so the flag read from XML reaches
			// resolveObject.
			XMLContext.getCurrentContext().push("modeling-matrix", value);
		}
		else if (key == sFormulaeHiddenTag)
		{
			// Assigned directly, without posting a change or notifying listeners.
			formulaeHidden = ((Boolean)value).booleanValue();
		}
		else if (key == sFormulaToolbarVisibilityTag)
		{
			// Goes through the setter so listeners learn of the loaded value.
			setFormulaToolbarVisibility((Boolean)value);
		}
		else
		{
			super.setXMLTagValue(key, value);
		}
	}

	private static final String cModelingMatrixFlagKey = "modeling-matrix";
	
	/*
	 * Used as an XMLableAdapter
	 */
	public QMatrixView resolveObject()
	{
		// Example: a popped FALSE flag, or a matrix whose modelingMatrix entry is already another
		// view, yields a plain matrix view; a missing flag or TRUE with no other owner keeps this
		// view and registers it on the matrix.
		XMLContext context = XMLContext.getCurrentContext();
		Boolean flag = (Boolean)context.pop(cModelingMatrixFlagKey);
		if(Boolean.FALSE.equals(flag) || getMatrix().get(modelingMatrix) != null && getMatrix().get(modelingMatrix) != this){
			// Create a regular view, not modeling!
			QInternalMatrixView view = (QInternalMatrixView) QInternalMatrixView.cFactory.create();
			for(XMLTag t : view.getXMLTags()){
				Object value = getXMLTagValue(t);
				// Each tag's value is read before setView(null) clears the view here, so the new
				// view still receives it.
				if (t == sViewTag)
				{
					setView(null);
				}
				view.setXMLTagValue(t, value);
			}
			
			// Global id and lock-setting references to this object are moved to the new view so
			// other loaded objects point at it.
			XMLInternalContext.getCurrentContext().swapGlobalIdReference(this, view);
			LockSettingXMLContext.swapGlobalReferences(this, view);
			return view;
		}
		getMatrix().set(modelingMatrix, this);
		return this;
	}
	
	/*
	 * IHasWarningLevel
	 */
	public WarningLevel getWarningLevel()
	{
		// Checked in order of severity: matrix error, then invalid cells, then warnings, else
		// none.
		if (getMatrix().hasError())
		{
			return WarningLevel.Error;
		}
		else if (getMatrix().getInvalidCellCount() > 0)
		{
			return WarningLevel.Critical;
		}
		else if (getMatrix().hasWarning())
		{
			return WarningLevel.Warning;
		}
		else
		{
			return WarningLevel.None;
		}
	}

	@Override
	public QInternalDocumentView createNewView()
	{
		return null;
	}
}
