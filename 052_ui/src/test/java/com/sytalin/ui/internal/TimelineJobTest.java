package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.fireOn;
import static com.sytalin.ui.internal.FilterJobTest.in;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.sytalin.ui.iapi.locking.LockingWidget;
import com.sytalin.ui.iapi.locking.TimelineLocksEntry;
import com.sytalin.ui.internal.dialogs.ConfigureTimelineDialog;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.Test;

import com.dornelix.general.ui.iapi.widgets.IntegerTextField;

/**
 * J19: a timeline of years and months inserted into the new model's matrix through its dialog,
 * lengthened to three years, removed (its categories stay as plain ones) and detected again from
 * those categories. The grid shows the years and months as columns, and the Locks pane lists the
 * matrix under the timeline locks again once the timeline is detected.
 */
public class TimelineJobTest extends AbstractProgramWindowTest
{
	private static final String cOK = com.dornelix.general.ui.iapi.dialogs.Messages.getString( "DialogContentPane0" );

	private static String names( final QCategory category )
	{
		return category.getItems().stream().map( QItem::getName ).collect( Collectors.joining( " " ) );
	}

	/** Types the value into the dialog's n-th number field and tabs out of it */
	private static void type( final ConfigureTimelineDialog dialog, final int field, final String value ) throws Exception
	{
		final IntegerTextField text = all( dialog, IntegerTextField.class ).get( field );
		onEventThread( () -> {
			text.setText( value );
			text.fireActionPerformed();
			return null;
		} );
	}

	@Test
	public void insertConfigureRemoveAndDetect() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent );
		final QInternalMatrix matrix = (QInternalMatrix) frame.getModel().getMatrices().get( 0 );
		final QCategoryAxis columns = grid.getProjection().getColumnAxis();

		// two years of months from January 2024
		fireOn( frame, grid, "A1", "InsertTimeline" );
		final ConfigureTimelineDialog insert = find( c -> c instanceof ConfigureTimelineDialog );
		type( insert, 0, "2024" );
		type( insert, 1, "2" );
		final AbstractButton months = in( insert, c -> c instanceof AbstractButton && "Months".equals( ( (AbstractButton) c ).getText() ) );
		onEventThread( () -> {
			months.doClick();
			return null;
		} );
		press( insert, cOK );
		await( () -> matrix.getTimelineConfiguration() != null );
		fire( frame, "ViewLockSetup" );
		final LockingWidget locks = find( c -> c instanceof LockingWidget );
		assertEquals( "2024 2025", names( matrix.getCategoryNamed( "Year" ) ) );
		assertEquals( 12, matrix.getCategoryNamed( "Month" ).getItems().size() );
		assertEquals( List.of( "A", "Year", "Month" ), columns.getCategories().stream().map( QCategory::getName ).collect( Collectors.toList() ) );
		assertEquals( 24, columns.getLeafItemCount() );

		fireOn( frame, grid, "A1", "ConfigureTimeline" );
		final ConfigureTimelineDialog configure = find( c -> c instanceof ConfigureTimelineDialog );
		type( configure, 1, "3" );
		press( configure, cOK );
		await( () -> "2024 2025 2026".equals( names( matrix.getCategoryNamed( "Year" ) ) ) );
		assertEquals( 36, columns.getLeafItemCount() );

		fireOn( frame, grid, "A1", "RemoveTimeline" );
		press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.okButtonText" ) );
		await( () -> matrix.getTimelineConfiguration() == null );
		assertEquals( "2024 2025 2026", names( matrix.getCategoryNamed( "Year" ) ) );

		// the years and months left behind are recognised as a timeline again
		fireOn( frame, grid, "A1", "DetectTimeline" );
		press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.okButtonText" ) );
		await( () -> matrix.getTimelineConfiguration() != null );
		final TimelineConfiguration detected = matrix.getTimelineConfiguration();
		assertEquals( 2024, detected.getStartYear() );
		assertEquals( 3, detected.getYearConfiguration().getNumberOfItems() );
		assertTrue( detected.getMonthConfiguration().isIncluded() );
		assertEquals( 36, columns.getLeafItemCount() );
		// the Locks pane lists the matrix under the timeline locks again
		final LockEntry<?> timelines = onEventThread( () -> entry( (LockEntry<?>) locks.getLockTree().getModel().getRoot() ) );
		await( () -> timelines.getChildren().stream().anyMatch( e -> e.getTarget() == matrix ) );

		// once deactivated, the entry no longer follows the matrix's timeline
		onEventThread( () -> {
			( (TimelineLocksEntry) timelines ).removeListeners();
			return null;
		} );
		fireOn( frame, grid, "A1", "RemoveTimeline" );
		press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.okButtonText" ) );
		await( () -> matrix.getTimelineConfiguration() == null );
		assertTrue( onEventThread( () -> timelines.getChildren().stream().anyMatch( e -> e.getTarget() == matrix ) ) );
	}

	/** The timeline locks entry under the entry, or null */
	private static LockEntry<?> entry( final LockEntry<?> entry )
	{
		if( entry instanceof TimelineLocksEntry )
			return entry;
		for( final LockEntry<?> child : entry.getChildren() )
			if( entry( child ) != null )
				return entry( child );
		return null;
	}
}
