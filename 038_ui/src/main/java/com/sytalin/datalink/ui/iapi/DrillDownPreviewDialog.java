/*
 * Builds a panel that shows a drilldown source's filter constraints in one table and its fetched
 * data in a second table, then hosts itself in a modal dialog through run(). The constraint table
 * reads source.getFilters() once, sorted by key. The preview table's model starts empty and begins
 * an asynchronous fetch the first time Swing queries it while the panel is showing. On success the
 * data is wrapped, the table structure is rebuilt and the headers are set; on failure an error
 * message is shown and the dialog closes. The create button closes the dialog and then passes
 * frame and source to DataLinkWizard.
 */
package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.core.iapi.source.drilldown.Drilldown2DDataSource;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.data.ui.iapi.PreviewTableModel2DDataWrapper;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that allows one to preview drilldown values.
 */
public class DrillDownPreviewDialog extends UpdatablePanel {

	/**
	 * May be null; run() then creates an ownerless dialog, and the create button skips the wizard.
	 */
	final QModelDocumentFrame	frame;
	final Drilldown2DDataSource	source;
	final JTable				dataTable;

	/**
	 * Construct a dialog for previewing drilldown values
	 * 
	 * @param frame
	 *            containing document frame
	 * @param source
	 *            drilldown 2D data source
	 */
	public DrillDownPreviewDialog( QModelDocumentFrame frame, Drilldown2DDataSource source ) {
		this.source = source;
		this.frame = frame;
		// The single-column wrap puts each added label, table and button panel on its own row.
		setLayout( new MigLayout( MigLayoutConstants.extendContentPaneConstraints( "wrap 1" ) ) );

		add( new Label( Messages.getString( "DrillDownPreviewDialog_ConstraintsLabel" ) ) );
		JTable constraintTable = new JTable();
		constraintTable.setModel( new ConstraintTableModel() );
		constraintTable.setName( "ConstraintTable" );
		constraintTable.getTableHeader().setReorderingAllowed( false );
		// Headers are set on the column model because ConstraintTableModel does not supply column
		// names.
		constraintTable.getColumnModel().getColumn( 0 ).setHeaderValue( Messages.getString( "DrillDownPreviewDialog_ConstraintTableColumnHeader_Column" ) ); //$NON-NLS-1$
		constraintTable.getColumnModel().getColumn( 0 ).setWidth( 100 );
		constraintTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 100 );
		constraintTable.getColumnModel().getColumn( 1 ).setHeaderValue( Messages.getString( "DrillDownPreviewDialog_ConstraintTableColumnHeader_Values" ) ); //$NON-NLS-1$
		constraintTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 370 );
		// With auto-resize off, the preferred widths of 100 and 370 hold, and because the
		// horizontal scrollbar is disabled, anything wider is clipped.
		constraintTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		add( new JScrollPane( constraintTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ), "push, grow" );

		add( new Label( Messages.getString( "DrillDownPreviewDialog_ResultsLabel" ) ) );
		dataTable = new JTable();
		dataTable.setModel( new PreviewTableModel() );
		dataTable.setName( "PreviewTable" );
		// Auto-resize is off and the scroll pane keeps its default policy, so a wide preview
		// scrolls horizontally instead of squeezing its columns.
		dataTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		dataTable.getTableHeader().setReorderingAllowed( false );
		add( new JScrollPane( dataTable ), "push, grow" );

		add( new MigButtonPanel.HorizontalButtonPanel( new AbstractSubxAction[] { new AbstractInspectorAction<Void>( Messages.getString( "DrillDownPreviewDialog_CreateDatalinkButton" ) ) { //$NON-NLS-1$
			@Override
			protected void performAction( ActionEvent e ) {
				// Closing first disposes the modal dialog before the wizard opens.
				DrillDownPreviewDialog.this.close();
				if ( DrillDownPreviewDialog.this.frame != null ) {
					DataLinkWizard.doDrilldownImport( DrillDownPreviewDialog.this.frame, DrillDownPreviewDialog.this.source );
				}
			}
		}, new AbstractInspectorAction<Void>( Messages.getString( "DrillDownPreviewDialog_CloseButton" ) ) { //$NON-NLS-1$
			@Override
			protected void performAction( ActionEvent e ) {
				DrillDownPreviewDialog.this.close();
			}
		} }, 0, false, "" ), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10" );

		setPreferredSize( new Dimension( 500, 500 ) );
	}

	/**
	 * Set by run() and cleared by close(); a null value means no dialog is open.
	 */
	private SubxDialog	dialog;

	/**
	 * Safe to call repeatedly: once dialog is null, later calls do nothing.
	 */
	private void close() {
		if ( dialog != null ) {
			dialog.dispose();
			dialog = null;
		}
	}

	/**
	 * Run the modal dialog and wait for it to complete.
	 */
	public void run() {
		// Disposes any dialog left from an earlier run() so that each call owns exactly one
		// dialog.
		close();
		dialog = SubxDialog.createDialog( DrillDownPreviewDialog.this.frame != null ? DrillDownPreviewDialog.this.frame.getFrame() : null, Messages.getString( "DrillDownPreviewDialog_DrillDownResultsTitle" ), true ); //$NON-NLS-1$
		dialog.setContentPane( DrillDownPreviewDialog.this );
		dialog.setResizable( true );
		dialog.pack();
		dialog.centerToOwner();

		// The minimum width is the packed width, while the height can shrink to 250.
		dialog.setMinimumSize( new Dimension( dialog.getWidth(), 250 ) );

		// Because the dialog is modal, this call blocks until close() disposes it.
		dialog.setVisible( true );
	}

	/**
	 * Lazily loaded model: every query made before data arrives reports an empty table and
	 * triggers fetchData().
	 */
	private class PreviewTableModel extends AbstractTableModel {
		PreviewTableModel2DDataWrapper	data;

		PreviewTableModel() {}

		/**
		 * Swing calls the count and value methods many times, so this flag keeps those calls from
		 * starting more than one fetch.
		 */
		private boolean	fetching	= false;

		private void fetchData() {
			// Before the panel is on screen, queries return empty without fetching; a later query,
			// made once the panel is showing, starts the load.
			if ( !fetching && DrillDownPreviewDialog.this.isShowing() ) {
				fetching = true;
				AsyncUtilities.run( DrillDownPreviewDialog.this, Messages.getString( "DrillDownPreviewDialog_ProgressMessage" ), new AbstractAsyncTask<ITwoDimensionalData>( source.isCancelable() ) { //$NON-NLS-1$
					@Override
					public ITwoDimensionalData run() throws Exception {
						// Runs inside the async task with an AuthInfoDialog parented on this
						// panel.
						return source.getData( new AuthInfoDialog( DrillDownPreviewDialog.this ) );
					}

					@Override
					public void success( ITwoDimensionalData value ) {
						data = new PreviewTableModel2DDataWrapper( value );

						// Rebuilds the columns from getColumnCount(), which is now non-zero. The
						// headers are set afterwards because the rebuild replaces the column
						// objects.
						PreviewTableModel.this.fireTableStructureChanged();
						final int end = PreviewTableModel.this.getColumnCount();
						for ( int ct = 0; ct < end; ct++ ) {
							dataTable.getColumnModel().getColumn( ct ).setHeaderValue( data.getColumnName( ct ) );
						}
						// data is already non-null at this point, so later queries read from it
						// and no longer fetch.
						fetching = false;
					}

					@Override
					public void exception( Exception t ) throws Exception {
						// The root cause's message is appended to the localized error text shown
						// to the user.
						Throwable root = ExceptionUtilities.getRootCause( t );
						JOptionPane.showMessageDialog( DrillDownPreviewDialog.this, Messages.getString( "DrillDownPreviewDialog_ProblemFetchingErrorMessage" ) + root.getMessage(), Messages.getString( "DrillDownPreviewDialog_DrillDownErrorTitle" ), JOptionPane.ERROR_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
						DrillDownPreviewDialog.this.close();
					}
				}, 100 );
			}

		}

		@Override
		public int getColumnCount() {
			if ( data == null ) {
				fetchData();
				return 0;
			} else
				return data.getColumnCount();
		}

		@Override
		public int getRowCount() {
			if ( data == null ) {
				fetchData();
				return 0;
			} else
				return data.getRowCount();
		}

		@Override
		public Object getValueAt( int row, int column ) {
			if ( data == null ) {
				fetchData();
				return null;
			} else
				return data.getValue( row, column );
		}
	}

	/**
	 * One row per filter key: column 0 holds the key and column 1 holds that key's values joined
	 * with a localized separator.
	 */
	private class ConstraintTableModel extends AbstractTableModel {
		String[]	columns;

		ConstraintTableModel() {
			// The keys are captured once here, so later key changes are not shown, although column
			// 1 reads the values live from source.getFilters().
			columns = source.getFilters().keySet().toArray( new String[] {} );
			QuickSort.sort( columns );
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return columns.length;
		}

		@Override
		public Object getValueAt( int rowIndex, int columnIndex ) {
			if ( columnIndex == 0 ) {
				return columns[rowIndex];
			}
			if ( columnIndex == 1 ) {
				return StringUtilities.join( source.getFilters().get( columns[rowIndex] ), Messages.getString( "DrillDownPreviewDialog_ConstraintValueSeparator" ) ); //$NON-NLS-1$
			}
			// Any column index other than 0 or 1 is rejected.
			throw new IndexOutOfBoundsException( "Illegal column: " + columnIndex ); //$NON-NLS-1$
		}

	}
}
