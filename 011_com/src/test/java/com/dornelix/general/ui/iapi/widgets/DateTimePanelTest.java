/*
 * Builds date panels for 15 March 2024 through the picker's Double converter and checks what OK
 * and dismiss report to the callback. With a constraint that returns false, OK reports nothing.
 * With one that returns true, OK reports the OK state with the same date. Dismissing with false
 * under a refusing constraint reports Cancel.
 */
package com.dornelix.general.ui.iapi.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.widgets.DialogState;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The date picker's panel hands back the shown date, and refuses dates its constraint rejects.
 */
public class DateTimePanelTest
{
	@Test
	public void acceptsTheShownDateUnlessTheConstraintRejectsIt()
	{
		final DatePicker.DoubleConverter converter = new DatePicker.DoubleConverter();
		// The panel holds the date as the converter's Double, and the final assertion converts it
		// back to the same day.
		final Double date = converter.convertToValue( LocalDate.of( 2024, 3, 15 ) );

		final AtomicReference<DialogState> refused = new AtomicReference<DialogState>();
		// With the constraint refusing, OK reports nothing at all, not even Cancel.
		new DateTimePanel<Double>( refused::set, date, d -> false, converter ).actionDoOK();
		assertNull( refused.get() );

		final AtomicReference<DialogState> accepted = new AtomicReference<DialogState>();
		final DateTimePanel<Double> panel = new DateTimePanel<Double>( accepted::set, date, d -> true, converter );
		panel.actionDoOK();
		assertEquals( ReturnState.State.OK, accepted.get().result );
		assertEquals( LocalDate.of( 2024, 3, 15 ), converter.convertToLocalDate( (Double) accepted.get().value ) );
	}

	@Test
	public void closingThePopupOnARefusedDateCancels()
	{
		final DatePicker.DoubleConverter converter = new DatePicker.DoubleConverter();
		final AtomicReference<DialogState> result = new AtomicReference<DialogState>();
		// Here the refused date leads to a Cancel report instead of no report at all.
		new DateTimePanel<Double>( result::set, converter.convertToValue( LocalDate.of( 2024, 3, 15 ) ), d -> false, converter ).dismiss( false );
		assertNotNull( result.get() );
		assertEquals( ReturnState.State.Cancel, result.get().result );
	}
}
