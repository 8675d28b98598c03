package com.sytalin.ui.iapi.print.setup;

import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComponentPanel;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import javax.swing.Icon;

/**
 * Page setup pane for the notes format. It chooses how note references are displayed and whether
 * page axis notes are included.
 */
public class NotesInnerPane extends PageSetupInnerPane{
	private static final String   cDisplayReferenceComponent = "DisplayReference"; //$NON-NLS-1$
	private static final String   cShowFilterNotesComponent  = "ShowFilterNotes"; //$NON-NLS-1$
	IPageFormatSource source;
	
	public NotesInnerPane(IPageFormatSource source){
		// The source supplies the notes format to edit and later receives it in commit, so it must
		// be non-null.
		super(source.getNotesPageFormat());
		this.source = source;
		setName("NotesInnerPane"); //$NON-NLS-1$
		SubxLayout layout = (SubxLayout)getLayout();

		// The action fields are initialized after super(...) returns and before this line, so both
		// panels can register them even though they are declared further down.
		add(createNoteDisplayPanel(), cDisplayReferenceComponent);
		add(createSelectingNotesPanel(), cShowFilterNotesComponent);
		// The display panel sits top-aligned with "Orientation", 10 units right of it. The
		// selection panel goes 5 units below it, and the right edges of the two panels are tied.
		layout.addConstraint(cDisplayReferenceComponent, cTop, "Orientation", cTop); //$NON-NLS-1$
		layout.addConstraint(cDisplayReferenceComponent, cLeft, "Orientation", cRight, 10); //$NON-NLS-1$
		layout.addConstraint(cDisplayReferenceComponent, cRight, cShowFilterNotesComponent, cRight);

		layout.addConstraint(cShowFilterNotesComponent, cTop, cDisplayReferenceComponent, cBottom, 5);
		layout.addConstraint(cShowFilterNotesComponent, cLeft, cDisplayReferenceComponent, cLeft);
		// Sets all buttons from the working format now that their actions are registered.
		update();
	}

	/**
	 * Returns the icon for this form
	 */
	@Override
	public Icon getIcon() {
		return Images.instance().getIcon("PageNote.png");
	}

	@Override
	public String getPrintComponentName(){
		return Messages.getString("NotesInnerPane32"); //$NON-NLS-1$
	}


	private ComponentPanel createNoteDisplayPanel(){
		ComponentPanel panel = new ComponentPanel();
		SubxLayout layout = (SubxLayout)panel.getLayout();

		// Add the actions to the form
		addAction(noteNumberAction);
		addAction(namesAction);

		// Now we do the note reference display layout
		panel.add(new LabelLine(Messages.getString("NotesInnerPane3")), "display-line"); //$NON-NLS-1$
		layout.addConstraint("display-line", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("display-line", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("display-line", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(new RadioButton(noteNumberAction), "number-radio"); //$NON-NLS-1$
		noteNumberAction.setName(Messages.getString("NotesInnerPane9")); //$NON-NLS-1$
		layout.addConstraint("number-radio", cTop, "display-line", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("number-radio", cLeft, "display-line", cLeft, 5); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(new RadioButton(namesAction), "name-radio"); //$NON-NLS-1$
		namesAction.setName(Messages.getString("NotesInnerPane15")); //$NON-NLS-1$
		layout.addConstraint("name-radio", cTop, "number-radio", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("name-radio", cLeft, "number-radio", cLeft); //$NON-NLS-1$ //$NON-NLS-2$

		return panel;
	}

	/**
	 * This action is applied when the note no. button is chosen. 
	 */
	private final AbstractWidgetAction<Boolean> noteNumberAction = new AbstractWidgetAction<Boolean>(this){
		/**
		 * Switches the notes format to showing note numbers.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			// Both radios drive the single showCellNames flag, so they are mutually exclusive.
			getNotesFormat().setShowCellNames(false);
		}

		/**
		 * Selected when cell names are not shown; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			// Selected exactly when the names radio is not. Both are disabled when the component
			// is not printed.
			setCurrentValue(!getNotesFormat().isShowCellNames());
			setEnabled(getNotesFormat().isPrintComponent());
		}
	};

	/**
	 * This action is applied when the cell names button is chosen. 
	 */
	private final AbstractWidgetAction<Boolean> namesAction = new AbstractWidgetAction<Boolean>(this){
		/**
		 * Switches the notes format to showing cell names.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			getNotesFormat().setShowCellNames(true);
		}

		/**
		 * Selected when cell names are shown; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			setCurrentValue(getNotesFormat().isShowCellNames());
			setEnabled(getNotesFormat().isPrintComponent());
		}
	};

	private ComponentPanel createSelectingNotesPanel(){
		ComponentPanel panel = new ComponentPanel();
		SubxLayout layout = (SubxLayout)panel.getLayout();

		// Add the actions to the form
		addAction(pageAxisAction);

		// Now we do the note selection layout
		panel.add(new LabelLine(Messages.getString("NotesInnerPane20")), "notes-line"); //$NON-NLS-1$
		layout.addConstraint("notes-line", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("notes-line", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("notes-line", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$

		panel.add(new CheckBox(pageAxisAction), "page-button"); //$NON-NLS-1$
		pageAxisAction.setName(Messages.getString("NotesInnerPane26")); //$NON-NLS-1$
		layout.addConstraint("page-button", cTop, "notes-line", cBottom, 4); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("page-button", cLeft, "notes-line", cLeft, 5); //$NON-NLS-1$ //$NON-NLS-2$

		return panel;
	}

	private final AbstractWidgetAction<Boolean> pageAxisAction = new AbstractWidgetAction<Boolean>(this){
		/**
		 * Stores whether page axis notes are shown.
		 */
		protected void performAction(IWidget<Boolean> widget) {
			// A null widget value is stored as false.
			getNotesFormat().setShowPageAxisNotes(ObjectUtilities.getBooleanValue(widget.getValue(), Boolean.FALSE));
		}

		/**
		 * Shows whether page axis notes are shown; enabled when the
		 * component is printed.
		 */
		@Override
		protected void updateAction(){
			setCurrentValue(getNotesFormat().isShowPageAxisNotes());
			// Disabled along with the other note options when the component is not printed.
			setEnabled(getNotesFormat().isPrintComponent());
		}
	};
	
	@Override
	public void commit(){
		// Replaces the source's notes format with the working copy edited in this pane.
		source.setNotesPageFormat((QNotesPageFormat) workingFormat);
	}
	
	/**
	 * The working format must be a QNotesPageFormat. It comes from source.getNotesPageFormat() in
	 * the constructor.
	 */
	private QNotesPageFormat getNotesFormat(){
		return (QNotesPageFormat) workingFormat;
	}

}
