package com.sytalin.ui.iapi.print.setup;

import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.ui.internal.general.Images;

import javax.swing.Icon;

/**
 * Page setup pane for the formula page format of a matrix view. It commits back to the same view.
 */
public class FormulaInnerPane extends PageSetupInnerPane{
	QInternalModelingMatrixView spreadsheetView;
	
	public FormulaInnerPane(QInternalModelingMatrixView view){
		// The view is dereferenced here before it is stored, so a null view fails immediately.
		super(view.getFormulaPageFormat());
		setName("FormulaInnerPanel");
		spreadsheetView = view;		
	}

	/**
	 * Returns the icon for this form
	 */
	@Override
	public Icon getIcon() {
		return Images.instance().getIcon("PageFormula.png");
	}

	/**
	 * Returns the name of this print component
	 */
	@Override
	public String getPrintComponentName(){
		return Messages.getString("FormulaInnerPane2");
	}
	
	/**
	 * Commit the working format to the view.
	 */
	@Override
	public void commit(){
		// Replaces the view's formula page format with the working copy edited in this pane.
		spreadsheetView.setFormulaPageFormat(workingFormat);
	}
}
