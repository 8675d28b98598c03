/*
 * Each test starts from setUp, which makes a document whose first matrix has row 0 named In and
 * row 1 named Out, with Out = In * 2, and adds an empty presentation view. The place helper puts a
 * widget on that view's canvas and binds it to row 0 or row 1 through the shared projection. The
 * in and number helpers build cells and values. waitFor repeats waitForCalculationToComplete on
 * doc until a condition holds, so checks on Out or on widgets bound to Out run only after
 * recalculation. Only doc's model is waited on, so the reopened document needs its own loop.
 */
package com.sytalin.presentation.core;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.canvas.core.internal.CheckBox;
import com.sytalin.canvas.core.internal.ComboBoxCanvasObject;
import com.sytalin.canvas.core.internal.RadioButtonGroup;
import com.sytalin.canvas.core.internal.Slider;
import com.sytalin.canvas.core.internal.StatusLight;
import com.sytalin.canvas.core.internal.ToggleSwitch;
import com.sytalin.canvas.core.internal.gadgets.DialCanvasObject;
import com.sytalin.canvas.core.internal.gadgets.ThermometerCanvasObject;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/**
 * J25: a presentation view whose widgets are bound to the cells of a matrix with two rows, In and
 * Out = In * 2. Setting a widget sets its cell, a recalculation moves the widgets bound to Out, and
 * the view comes back from its file with the same widgets and bindings.
 */
public class PresentationWidgetsTest extends AbstractSytalinCoreTestCase
{
	/**
	 * Set by setUp before every test and used by the helpers. The waitFor helper waits on this
	 * document's model only.
	 */
	private QModelDocument doc;
	/**
	 * The full projection of the first matrix. Its coordinate (row, 0) is In for row 0 and Out for
	 * row 1.
	 */
	private QInternalFullProjection projection;
	private QInternalPresentationView view;

	@Override
	@Before
	public void setUp() throws Exception
	{
		// The base class supplies sytalin, which is used on the next line, so this call must come
		// first.
		super.setUp();
		doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		// The modeling matrix's projection provides the node coordinates that widgets bind to.
		projection = (QInternalFullProjection) ( (QInternalModelDocument) doc ).getModelingMatrixFor( matrix, false, false ).getProjection();
		final QCategory rows = projection.getRowAxis().leafCategory();
		rows.getItemAt( 0 ).setName( "In" );
		final QItem out = QItem.cFactory.create();
		out.setName( "Out" );
		// Inserting Out at index 1 puts it after In, which matches the row numbers that place and
		// in use.
		rows.addChildNodes( 1, Collections.singletonList( out ) );
		matrix.createFormula().setStringRepresentation( "Out = In * 2" );
		view = (QInternalPresentationView) QPresentationView.cFactory.create();
		// Adding the view to the document is what lets viewSavedAndReadBack find it again among
		// the reopened document's views.
		doc.addDocumentView( view );
	}

	@Test
	public void widgetsSetTheirCell() throws Exception
	{
		final CheckBox checkBox = place( new CheckBox(), 0 );
		// The check box's on value sets In to 1, so Out should become 1 * 2 = 2.
		checkBox.setValue( checkBox.getOnValue() );
		assertEquals( 1.0, in().getValue().getNumberValue(), 0 );
		assertCalculated( "Out follows the check box", 2.0 );

		// Every widget in this test is bound to In, so each new widget overwrites the same cell.
		// The checks depend on this order.
		final ComboBoxCanvasObject comboBox = place( new ComboBoxCanvasObject(), 0 );
		comboBox.setValue( number( 3 ) );
		assertEquals( 3.0, in().getValue().getNumberValue(), 0 );

		final RadioButtonGroup radio = place( new RadioButtonGroup(), 0 );
		radio.setValue( radio.getOptions().get( 1 ) );
		// Compares string forms because the option's value type is not fixed here.
		assertEquals( radio.getOptions().get( 1 ).getStringRepresentation(), in().getValue().getStringRepresentation() );

		final Slider slider = place( new Slider(), 0 );
		slider.setValue( number( 7.5 ) );
		assertEquals( 7.5, in().getValue().getNumberValue(), 0 );
		// 7.5 * 2 = 15.
		assertCalculated( "Out follows the slider", 15.0 );

		final ToggleSwitch toggle = place( new ToggleSwitch(), 0 );
		toggle.setValue( toggle.getOnValue() );
		// Switching the toggle on writes the true value into In.
		assertEquals( QValueFactory.cTrueValue.getStringRepresentation(), in().getValue().getStringRepresentation() );
		// The check box was set earlier but is bound to the same cell, so it must now show what
		// the toggle wrote.
		assertEquals( "the other widgets on In follow it", in().getValue().getStringRepresentation(), checkBox.getValue().getStringRepresentation() );
	}

	@Test
	public void recalculationMovesWidgets() throws Exception
	{
		// The dial, thermometer and status light are all bound to Out, so they change only through
		// recalculation.
		final DialCanvasObject dial = place( new DialCanvasObject(), 1 );
		final ThermometerCanvasObject thermometer = place( new ThermometerCanvasObject(), 1 );
		final StatusLight light = place( new StatusLight(), 1 );
		// The light turns on only when Out is greater than the on value of 50.
		light.setValueComparison( QStatusLight.Comparison.GreaterThan );
		light.setOnValue( number( 50 ) );

		// In = 10 gives Out = 20. Once the dial shows 20 the thermometer is expected to show it
		// too, without a separate wait.
		in().setValue( number( 10 ) );
		waitFor( "the dial at 20", () -> dial.getValue().getNumberValue() == 20.0 );
		assertEquals( 20.0, thermometer.getValue().getNumberValue(), 0 );
		assertFalse( "20 is not above 50", light.isOn() );

		// In = 40 gives Out = 80, which is above 50, so the light turns on.
		in().setValue( number( 40 ) );
		waitFor( "the thermometer at 80", () -> thermometer.getValue().getNumberValue() == 80.0 );
		assertEquals( 80.0, dial.getValue().getNumberValue(), 0 );
		assertTrue( "80 is above 50", light.isOn() );
	}

	@Test
	public void viewSavedAndReadBack() throws Exception
	{
		// Setting In to 1 makes Out 2, which the dial should show.
		place( new CheckBox(), 0 ).setValue( number( 1 ) );
		place( new Slider(), 0 );
		final DialCanvasObject dial = place( new DialCanvasObject(), 1 );
		dial.setMaximum( 500 );
		view.setName( "Dashboard" );
		// Waits until the dial shows 2 before saving, so the file holds the recalculated value.
		waitFor( "the dial at 2", () -> dial.getValue().getNumberValue() == 2.0 );

		// The file name uses the extension that sytalin reports for its XML format, in a new
		// temporary directory.
		final File file = new File( Files.createTempDirectory( "j25" ).toFile(), "dashboard" + sytalin.getXMLFileExtension() );
		doc.saveToFile( file );
		// Closes the original first, so everything checked below comes only from the file.
		doc.closeDocument();

		final QModelDocument opened = sytalin.openDocument( file, false, false );
		QInternalPresentationView read = null;
		// Keeps the last presentation view found. setUp adds exactly one.
		for( final QDocumentView each : opened.getViews() )
			if( each instanceof QInternalPresentationView )
				read = (QInternalPresentationView) each;
		assertNotNull( "the presentation view", read );
		assertEquals( "Dashboard", read.getShortName() );
		final List<? extends XCanvasObject> objects = read.getSytalinCanvas().getXCanvas().getCanvasObjects();
		// Three widgets were placed: the check box, the slider and the dial.
		assertEquals( 3, objects.size() );
		// front first: the widget placed last is at 0
		assertTrue( objects.get( 2 ) instanceof CheckBox );
		assertTrue( objects.get( 1 ) instanceof Slider );
		final DialCanvasObject readDial = (DialCanvasObject) objects.get( 0 );
		assertEquals( 500.0, readDial.getMaximum(), 0 );
		assertEquals( 2.0, readDial.getValue().getNumberValue(), 0 );
		for( final XCanvasObject object : objects )
			assertTrue( object + " stays bound to a cell", object.getInterface( IHasBindingSource.Single.class ).getSource() instanceof QNodeCoordinate );
		// the check box is bound to In: a new In still moves the dial
		( (QNodeCoordinate) objects.get( 2 ).getInterface( IHasBindingSource.Single.class ).getSource() ).setValue( number( 5 ) );
		// The waitFor helper waits on the closed doc, so this loop waits on the reopened model
		// instead. It makes up to 100 tries of 50 ms, about 5 seconds. With In = 5, the dial
		// should show Out = 10.
		for( int i = 0; i < 100 && readDial.getValue().getNumberValue() != 10.0; i++ )
		{
			opened.getModel().waitForCalculationToComplete();
			Thread.sleep( 50 );
		}
		assertEquals( 10.0, readDial.getValue().getNumberValue(), 0 );
	}

	/**
	 * Puts the widget on the presentation and binds it to the cell of the row (0 In, 1 Out).
	 */
	private <W extends QCanvasWidget> W place( final W widget, final int row )
	{
		( (XInternalCanvas) view.getSytalinCanvas().getXCanvas() ).addCanvasObject( widget );
		// Binds the widget after adding it to the canvas. Column 0 is the only column of the
		// projection.
		widget.getInterface( IHasBindingSource.Single.class ).setSource( projection.getNodeCoordinate( row, 0 ) );
		return widget;
	}

	private QNodeCoordinate in()
	{
		// Row 0, column 0 is the In cell.
		return projection.getNodeCoordinate( 0, 0 );
	}

	private static QValue number( final double value )
	{
		// Wraps a double as an engine number value for setValue and the status light's on value.
		return QValueFactory.cInstance.createNumberValue( value );
	}

	private void assertCalculated( final String what, final double out ) throws Exception
	{
		// Out is row 1. An exact == is enough here because the expected values are In * 2 of
		// simple numbers such as 1 or 7.5.
		waitFor( what, () -> projection.getNodeCoordinate( 1, 0 ).getValue().getNumberValue() == out );
	}

	/**
	 * Runs up to 100 rounds, about 5 seconds of sleep. Each round waits for doc's calculation,
	 * then checks the condition.
	 */
	private void waitFor( final String what, final Callable<Boolean> condition ) throws Exception
	{
		for( int i = 0; i < 100; i++ )
		{
			doc.getModel().waitForCalculationToComplete();
			if( Boolean.TRUE.equals( condition.call() ) )
				return;
			Thread.sleep( 50 );
		}
		// Reached only when the condition never held within those 100 rounds.
		fail( "waited in vain for " + what );
	}
}
