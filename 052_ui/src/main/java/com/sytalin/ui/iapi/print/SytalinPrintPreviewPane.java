package com.sytalin.ui.iapi.print;

import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PageableSource;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.document.ui.iapi.actions.Printable;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.print.SubxPrintPreviewPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Print preview that adds one checkbox per print component choice of the format source. Toggling a
 * checkbox rebuilds the pageables and refreshes the preview.
 */
public class SytalinPrintPreviewPane extends SubxPrintPreviewPane
{
	protected PageableSource    						pageableSource;
	protected IPageFormatSource 						formatSource;
	private ModelFrame      								modelFrame;

	/** The checkboxes used to hide and show specific model components */
	protected CheckBox[]      							printComponents;

	/** The component descriptions */
	protected PrintComponentChoice[]					printComponentChoices;
	
	protected SubxPrintPreviewPane.MouseConsumer	mouseConsumer;

	public SytalinPrintPreviewPane(
		SytalinPrintComponent	printComponent, 
		QModelDocumentFrame       		modelFrame, 
		PageableSource				pageableSource, 
		IPageFormatSource 			formatSource)
	{
		super(printComponent);
		// The cast requires a ModelFrame, as in SytalinPrintComponent.
		this.modelFrame = (ModelFrame) modelFrame;
		this.pageableSource = pageableSource;
		this.formatSource = formatSource;

		// Order matters. addButtons sizes the checkbox array from printComponentChoices, so the
		// choices must be loaded before constructButtons. initializeButtonState reads the
		// checkboxes, so it must run after them.
		getPrintComponentChoices();
		constructButtons();
		initializeButtonState();
	}

	/**
	 * Invoked when the print preview should be closed
	 */
	@Override
	public void closePrintPreview(){
		modelFrame.uninstallPrintPreview();
		super.closePrintPreview();
	}

	/**
	 * Called on close: clears the print context and releases the pageables.
	 */
	@Override
	protected void onClose(){
		// Undoes what doPrintPreview set up: the page format source in the print context, the
		// preview context, and the gathered pageables.
		super.onClose();
		SytalinPrintContext.setPageFormatSource(null);
		SubxPrintContext.endPrintPreview();
		printComponent.removeAllPageables();
		pageableSource.doneWithPageables();
	}

	/**
	 * Create the components of the preview area: setup the preview panel
	 */
	protected void construct(){
		// Starts with a layout of one page across and one down.
		across = 1;
		down = 1;
		setLayout(new BorderLayout());

        // constructButtons attaches this consumer to the button panel, so it has to exist before
        // constructButtons runs.
        mouseConsumer = new MouseConsumer();
        
		previewPanel = new PreviewContentPane();
		previewPanel.addMouseListener(mouseConsumer);
		previewPanel.setLayout(new PreviewLayoutManager());
		addPreviewHolders();
		add(previewPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Construct the buttons for the top of the panel.
	 */
	protected void constructButtons(){
		JPanel buttonPanel = new JPanel();
		buttonPanel.addMouseListener(mouseConsumer);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK),
			BorderFactory.createEmptyBorder(3, 0, 3, 0)));
		addButtons(buttonPanel);
		this.add(buttonPanel, BorderLayout.NORTH);
		enableNavigationButtons();
		invalidate();
	}

	/**
	 * Retrieve the array of print component choices
	 */
	private void getPrintComponentChoices()	{
		printComponentChoices = formatSource.getPrintComponentChoices();
	}

	/**
	 * Perform the print preview if we are able
	 */
	public void doPrintPreview(){
		// First make sure the page pageables are set correctly.
		rebuildPrintables();
		// A null result means the setup is usable. Any other value is shown in an error dialog,
		// and the preview is not installed and the print context is not begun.
		String printSetupError = printComponent.checkForPrintSetupError();
		if(printSetupError == null){
			// We can proceed...
			modelFrame.installPrintPreview(this);
			SytalinPrintContext.setPageFormatSource(formatSource);
			SubxPrintContext.beginPrintPreview(this);
			printDefinitionChanged();
		} else {
			printComponent.printSetupErrorDialog(modelFrame, printSetupError);
			SytalinPrintContext.setPageFormatSource(null);
			printComponent.removeAllPageables();
			pageableSource.doneWithPageables();
		}
	}
	
	/**
	 * Add the buttons. For this version we add the buttons for 
	 * hiding and showing the various components.
	 */
	@Override
	protected void addButtons(JPanel buttonPanel){
		super.addButtons(buttonPanel);
		buttonPanel.add(new JLabel(Messages.getString("QuantrixPrintPreviewPane0"))); //$NON-NLS-1$
		// One checkbox per choice. Array positions match printComponentChoices, and each
		// PrintComponentChoiceAction looks up its choice by that index.
		printComponents = new CheckBox[printComponentChoices.length];
		for(int ct = 0; ct < printComponents.length; ct++){ 
			printComponents[ct] = new CheckBox(new PrintComponentChoiceAction(ct));
			addButton(buttonPanel, printComponents[ct]);
		}
		buttonPanel.add(Box.createGlue());
		buttonPanel.validate();
	}

	protected void initializeButtonState(){
		// Nothing to update until addButtons has created the checkboxes.
		if(printComponents == null)
			return;

		for(CheckBox element : printComponents){
			element.getInspectorAction().update();
		}
	}

	/**
	 * Bound by index to one entry of printComponentChoices. Note that rebuildPrintables reloads
	 * that array from the format source.
	 */
	private class PrintComponentChoiceAction extends AbstractWidgetAction<Boolean>{
		int index;

		/**
		 * construct the action
		 * @param index index of the print component choice
		 */
		PrintComponentChoiceAction(int index){
			this.index = index;
			setName(printComponentChoices[index].getLabel());
		}

		/**
		 * Stores the checkbox state in the choice and rebuilds the preview.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			// The widget is cast to JCheckBox, so this action only works with checkbox widgets.
			printComponentChoices[index].setSelected(((JCheckBox)widget).isSelected());
			// The whole array is written back so the format source holds the new selection before
			// the pageables are gathered again.
			formatSource.setPrintComponentChoices(printComponentChoices);
			// Order: gather new pageables, lay out holders for them, announce the change, then
			// repaint.
			rebuildPrintables();
			addPreviewHolders();
			printDefinitionChanged();
			repaint();
		}

		/**
		 * Enables the action and shows whether the choice is selected.
		 */
		@Override
		protected void updateAction(){
			setEnabled(true);
			setCurrentValue(printComponentChoices[index].isSelected());
		}
	}

	/**
	 * Runs the page setup of the model frame and rebuilds the printables.
	 */
	protected void onPageSetup(){
		Printable printable = modelFrame.getInterface(Printable.class);
		// Page setup is skipped when the frame has no Printable interface. The printables are then
		// left as they are.
		if(printable != null){
		    printable.doPageSetup();
		    rebuildPrintables();
		}
	}

	/**
	 * when we print, we have to rebuild the printables.... Otherwise, the
	 * printables may be stale...
	 * Overrides base class to rebuild the pageable
	 */
	@Override
	protected void onPrint(){
		rebuildPrintables();
		super.onPrint();
	}

	/**
	 * Rebuild the printables. This can potentially be time consuming...
	 */
	private void rebuildPrintables(){
		// Old pageables are dropped and released before new ones are gathered. The format source
		// is placed in the print context and the choices are reloaded first, so gathering sees the
		// current settings.
		printComponent.removeAllPageables();
		SytalinPrintContext.setPageFormatSource(formatSource);
		getPrintComponentChoices();
		pageableSource.doneWithPageables();
		// The flag is true only when the format source is a QProjectedView.
		pageableSource.gatherPageables(printComponent, (formatSource instanceof QProjectedView));
	}
}
