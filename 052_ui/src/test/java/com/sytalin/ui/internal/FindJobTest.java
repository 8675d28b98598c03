package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.iapi.find.AdvancedFindPanel;
import com.sytalin.ui.iapi.find.BasicFindPanel;
import com.sytalin.ui.iapi.find.FindResultsTree;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.spreadsheet.ModelingMatrixViewUI;
import com.dornelix.general.core.iapi.find.IFindLocation;
import com.dornelix.general.ui.iapi.find.FindReplacePanel;
import com.dornelix.general.ui.iapi.widgets.PopupPanelButton;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * J13: on a matrix holding apple, banana and cherry, the find bar selects the cells that match one
 * after the other, the find/replace dialog replaces a match in a cell, the advanced find lists
 * the matches of the current view and, run again after the model changed, honours Match case,
 * and Replace All replaces each match in a cell, then in item and matrix names, one right after
 * another too.
 */
public class FindJobTest extends AbstractProgramWindowTest
{
	@Test
	public void findsReplacesAndListsMatches() throws Exception
	{
		final ModelFrame frame = openNewModel();
		find( c -> c instanceof MatrixGridBodyComponent && c.getWidth() > 0 );
		waitFor( () -> frame.getCurrentView() != null );
		final ModelingMatrixViewUI view = onEventThread( () -> (ModelingMatrixViewUI) frame.getCurrentView().getView() );
		final QInternalFullProjection projection = view.getProjection();
		onEventThread( () -> {
			final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
			matrix.getCategoryAt( 0 ).createChildItem();
			matrix.getCategoryAt( 1 ).createChildItem();
			projection.setFormattedValueAt( "apple", 0, 0, false );
			projection.setFormattedValueAt( "banana", 0, 1, false );
			projection.setFormattedValueAt( "cherry", 1, 1, false );
			return null;
		} );

		// the find bar: "e" is in apple and in cherry
		fire( frame, "BasicFind" );
		final BasicFindPanel bar = find( c -> c instanceof BasicFindPanel );
		final JLabel count = onEventThread( () -> (JLabel) below( bar, c -> c instanceof JLabel ) );
		onEventThread( () -> {
			bar.textField.setText( "e" );
			return null;
		} );
		SwingUtilities.invokeLater( () -> bar.getActionMap().get( BasicFindPanel.FIRE_ACTION ).actionPerformed( null ) );
		waitFor( () -> "1/2".equals( count.getText() ) );
		assertEquals( new RowColumn( 0, 0 ), onEventThread( () -> selectedCell( view ) ) );
		SwingUtilities.invokeLater( () -> bar.getActionMap().get( BasicFindPanel.FIRE_ACTION ).actionPerformed( null ) );
		waitFor( () -> "2/2".equals( count.getText() ) );
		assertEquals( new RowColumn( 1, 1 ), onEventThread( () -> selectedCell( view ) ) );

		// the find/replace dialog, searching cell values: "an" first found in banana
		fire( frame, "FindReplace" );
		final FindReplacePanel dialog = find( c -> c instanceof FindReplacePanel );
		onEventThread( () -> {
			final JComboBox<?> findCombo = (JComboBox<?>) below( dialog, c -> c instanceof JComboBox );
			type( findCombo, "an" );
			type( (JComboBox<?>) below( dialog, c -> c instanceof JComboBox && c != findCombo ), "AN" );
			( (JCheckBox) below( dialog, c -> c instanceof JCheckBox && QInternalProjectedView.cCellType.equals( ( (JCheckBox) c ).getText() ) ) ).doClick();
			return null;
		} );
		click( dialog, "FindReplacePanel4" );
		waitFor( () -> new RowColumn( 0, 1 ).equals( selectedCell( view ) ) );
		click( dialog, "FindReplacePanel6" );
		waitFor( () -> "bANana".equals( projection.getFormattedValueAt( 0, 1, false ) ) );
		assertEquals( "bANana", onEventThread( () -> projection.getCellAt( 0, 1 ).getValue().getStringValue() ) );
		click( dialog, "FindReplacePanel1" );

		// the advanced find, in the current view
		fire( frame, "AdvancedFind" );
		final AdvancedFindPanel advanced = find( c -> c instanceof AdvancedFindPanel );
		click( advanced, com.sytalin.ui.iapi.find.Messages.getString( "AdvancedFindPanel_SelectedViewTypesScope" ) );
		final AbstractButton currentView = find( c -> c instanceof AbstractButton
			&& com.sytalin.ui.iapi.find.Messages.getString( "AdvancedFindPanel_CurrentViewScopeRadioButton" ).equals( ( (AbstractButton) c ).getText() ) );
		onEventThread( () -> {
			currentView.doClick();
			// the click into the search field closes the scope popup
			final JTextField field = (JTextField) below( advanced, c -> c instanceof JTextField );
			clickNow( field, 1, 1 );
			field.setText( "e" );
			return null;
		} );
		click( advanced, com.sytalin.ui.iapi.find.Messages.getString( "AdvancedFindPanel_SearchButton" ) );
		final JTree tree = onEventThread( () -> (JTree) below( advanced, c -> c instanceof JTree
			&& SwingUtilities.getAncestorOfClass( FindResultsTree.class, c ) != null ) );
		waitFor( () -> matches( tree ).size() == 2 );
		assertEquals( List.of( "apple", "cherry" ), matches( tree ) );

		// the model changes, the user runs the search again from the results dialog, then turns on
		// Match case: "E" then matches none of apple, berry and cherry
		onEventThread( () -> {
			projection.setFormattedValueAt( "berry", 0, 1, false );
			return null;
		} );
		SwingUtilities.invokeLater( advanced::showInvalidResultsDialog );
		final JOptionPane confirm = find( c -> c instanceof JOptionPane );
		onEventThread( () -> {
			confirm.setValue( JOptionPane.OK_OPTION );
			return null;
		} );
		waitFor( () -> matches( tree ).size() == 3 );
		onEventThread( () -> {
			( (AbstractButton) below( advanced, c -> c instanceof PopupPanelButton && ( (AbstractButton) c ).getIcon() != null ) ).doClick();
			return null;
		} );
		final String matchCase = com.sytalin.ui.iapi.find.Messages.getString( "AdvancedFindPanel_CaseSensitiveOptionCheckbox" );
		final AbstractButton caseSensitive = find( c -> c instanceof AbstractButton && matchCase.equals( ( (AbstractButton) c ).getText() ) );
		onEventThread( () -> {
			caseSensitive.doClick();
			( (JTextField) below( advanced, c -> c instanceof JTextField ) ).setText( "E" );
			return null;
		} );
		click( advanced, com.sytalin.ui.iapi.find.Messages.getString( "AdvancedFindPanel_SearchButton" ) );
		waitFor( () -> matches( tree ).isEmpty() );

		// Replace All of 2 with 9 in a cell holding 22: the match right after a replaced one too (in
		// cell values only, as the items A2 and B2 hold a 2 in their names)
		fire( frame, "FindReplace" );
		final FindReplacePanel replaceAll = find( c -> c instanceof FindReplacePanel );
		onEventThread( () -> {
			projection.setFormattedValueAt( "22", 1, 0, false );
			( (JCheckBox) below( replaceAll, c -> c instanceof JCheckBox && QFindable.cNameType.equals( ( (JCheckBox) c ).getText() ) ) ).doClick();
			final JComboBox<?> findCombo = (JComboBox<?>) below( replaceAll, c -> c instanceof JComboBox );
			type( findCombo, "2" );
			type( (JComboBox<?>) below( replaceAll, c -> c instanceof JComboBox && c != findCombo ), "9" );
			return null;
		} );
		click( replaceAll, "FindReplacePanel7" );
		final String replaced = com.dornelix.general.ui.iapi.find.Messages.getString( "FindReplacePanel18" ).replace( "{0}", "2" );
		waitFor( () -> below( replaceAll, c -> c instanceof JTextField && replaced.equals( ( (JTextField) c ).getText() ) ) != null );
		assertEquals( "99", onEventThread( () -> projection.getFormattedValueAt( 1, 0, false ) ) );

		// and in names: an item b22, the matrix m22n2 (in the model browser), and the items A2, B2
		final QMatrix matrix = onEventThread( () -> frame.getModel().getMatrices().get( 0 ) );
		final QItem item = onEventThread( () -> (QItem) matrix.getCategoryAt( 1 ).getItems().get( 0 ) );
		onEventThread( () -> {
			matrix.setName( "m22n2" );
			item.setName( "b22" );
			( (JCheckBox) below( replaceAll, c -> c instanceof JCheckBox && QFindable.cNameType.equals( ( (JCheckBox) c ).getText() ) ) ).doClick();
			return null;
		} );
		click( replaceAll, "FindReplacePanel7" );
		final String inNames = com.dornelix.general.ui.iapi.find.Messages.getString( "FindReplacePanel18" ).replace( "{0}", "7" );
		waitFor( () -> below( replaceAll, c -> c instanceof JTextField && inNames.equals( ( (JTextField) c ).getText() ) ) != null );
		assertEquals( List.of( "b99", "m99n9" ), onEventThread( () -> List.of( item.getName(), matrix.getName() ) ) );
	}

	/** The texts of the matches the results tree lists */
	private static List<String> matches( final JTree tree )
	{
		final List<String> texts = new ArrayList<String>();
		final Enumeration<?> nodes = ( (DefaultMutableTreeNode) tree.getModel().getRoot() ).depthFirstEnumeration();
		for( final Object node : Collections.list( nodes ) )
			if( ( (DefaultMutableTreeNode) node ).getUserObject() instanceof IFindLocation )
				texts.add( ( (IFindLocation<?>) ( (DefaultMutableTreeNode) node ).getUserObject() ).getContextString() );
		return texts;
	}

	/** The first cell the grid's selection holds, on the event thread */
	private static RowColumn selectedCell( final ModelingMatrixViewUI view )
	{
		final Object selection = view.getSpreadsheetComponent().getMatrixGrid().getSpreadsheetSelection();
		return selection instanceof QProjectionCellRange ? ( (QProjectionCellRange) selection ).getUpperLeft() : null;
	}

	/** Types the text into the combo box's editor, its last letter as a key */
	private static void type( final JComboBox<?> combo, final String text )
	{
		final JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
		editor.setText( text.substring( 0, text.length() - 1 ) );
		editor.dispatchEvent( new KeyEvent( editor, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt( text.length() - 1 ) ) );
	}

	/** Clicks the button with the text (or the find dialog's message key) on the event thread */
	private static void click( final Container in, final String text ) throws Exception
	{
		final String label = text.startsWith( "FindReplacePanel" ) ? com.dornelix.general.ui.iapi.find.Messages.getString( text ) : text;
		onEventThread( () -> {
			( (AbstractButton) below( in, c -> c instanceof AbstractButton && label.equals( ( (AbstractButton) c ).getText() ) ) ).doClick();
			return null;
		} );
	}

	private static void waitFor( final Callable<Boolean> condition ) throws Exception
	{
		for( int ct = 0; ct < 100 && !onEventThread( condition ); ct++ )
			Thread.sleep( 100 );
		assertTrue( onEventThread( condition ) );
	}
}
