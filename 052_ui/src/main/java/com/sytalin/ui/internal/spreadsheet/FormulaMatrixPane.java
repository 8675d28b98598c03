/*
 * Shows a formula table inside a borderless scroll pane and exposes it as a matrix pane with
 * formula commands. Most commands forward to the table, while the toolbar and function-list
 * actions go through the context. setContext must supply that context before didShowPane, the
 * toolbar methods or showFunctionDialog run, or they throw NullPointerException. Interface lookup
 * checks the pane first and falls back to the table.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.ui.api.grid.IMatrixPane;
import com.sytalin.ui.iapi.spreadsheet.QHasFormulae;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.border.EmptyBorder;

public class FormulaMatrixPane extends SubxScrollPane 
	implements IMatrixPane, QHasFormulae
{
	IMatrixPane.Context context ;
	
	FormulaTable formulaTable ;
	
	public FormulaMatrixPane( MFVFormulaPanel parent )
	{
		super( new FormulaTable( parent ) ) ;
		// The table passed to super is read back from the viewport, which is why this cast to
		// FormulaTable holds.
		formulaTable = (FormulaTable)getViewport().getView() ;
		formulaTable.setName("FormulaTable");
		setBorder(new EmptyBorder(0, 0, 0, 0)) ;	
		setMinimumSize( new Dimension( 100, 58 ) ) ;
		addMouseListener( new DeselectorMouseListener( parent.getModelFrame() ) ) ;
		setName("FormulaScrollPane");
	}

	/* (non-Javadoc)
	 * @see com.sytalin.ui.api.grid.IMatrixPane#getComponent()
	 */
	public Component getComponent()
	{
		return this ;
	}

	public boolean canShow()
	{
		// Returns false when no matrix is attached or the matrix cannot supply formulae.
		if (formulaTable.getMatrix() == null || !formulaTable.getMatrix().canGetFormulae())
			return false ;
		return true ;
	}

	public void setContext(IMatrixPane.Context context)
	{
		this.context = context ;
	}

	public void didShowPane()
	{
		context.setCurrentSelection( formulaTable.getFormulaSelection() ) ;
	}

	public FormulaTable getFormulae()
	{
		return formulaTable ;
	}

	public void doCreateFormula()
	{
		getFormulae().createNewFormula( "", false, true ) ;	 //$NON-NLS$
	}

	public boolean canCreateFormula()
	{
		if (getFormulae().getMatrix() == null || !getFormulae().getMatrix().canAddFormula())
			return false ;
		return true ;
	}

	public boolean canInsertFunction()
	{
		return getFormulae().isEditing() ;
	}

	public void doInsertFunctionIntoFormula(IFunction function)
	{
		getFormulae().insertFunction( function ) ;
	}


	public boolean isShowingFormulaToolbar()
	{
		return context.isShowingToolbar() ;
	}


	public void setShowingFormulaToolbar(boolean b)
	{
		context.setShowingToolbar( b ) ;
	}


	public boolean canSetShowingFormulaToolbar()
	{
		return true ;
	}


	public void showFunctionDialog()
	{
		// The pane is set hidden and then showing, so the last call leaves the "function-list"
		// pane requested as showing, whatever its prior state.
		context.getModelFrame().setToolPaneShowing( false, "function-list" ) ;
		context.getModelFrame().setToolPaneShowing( true, "function-list" ) ;
	}

	public void repaintSelection()
	{
		formulaTable.repaintSelection() ;
	}

	public Set<Class<?>> getAllInterfaces()
	{
		Set<Class<?>> results = AdaptableUtilities.defaultGetAllInterfaces( this ) ;
		// The table's interfaces are added to the set returned for the pane, so the result covers
		// both.
		results.addAll( AdaptableUtilities.getAllInterfaces( formulaTable ) ) ;
		return results ;
	}
	public <T> T getInterface(Class<T> type)
	{
		T result = AdaptableUtilities.defaultGetInterface( this, type ) ; 
		// Falls back to the table only when the pane yields null, so a type that both support
		// resolves to the pane.
		if (result == null)
			result = AdaptableUtilities.getInterface( formulaTable, type ) ;
		return result ;

	}

}
