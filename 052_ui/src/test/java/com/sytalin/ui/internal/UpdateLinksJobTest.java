/*
 * Writes a separate model file whose matrix Rates holds a rate, links a formula in the open
 * window's matrix to it, and reads the grid's shown cells before and after the file is rewritten
 * and Update Links is run. The three shown cells trace the link: Price comes from the file, the
 * middle cell holds 3, and Revenue = Price * Quantity gives 4, 3, 12 at rate 4 and 5, 3, 15 at
 * rate 5. The renderer from FormulaJobTest is registered so that the shown text can be read back
 * from the grid body.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalEngine;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.iapi.dialogs.ListSelectionDialog;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J15: a formula linked to a matrix of another model file takes its value; after the file
 * changes, Update Links, with the file kept checked in its dialog, brings the new value in and the
 * grid recomputes.
 */
public class UpdateLinksJobTest extends AbstractProgramWindowTest
{
	/** Saves a model whose matrix Rates holds the rate in its item Rate */
	static void saveRates( final File file, final double rate ) throws Exception
	{
		// A new engine from the factory writes the file without opening it in a window.
		final QInternalEngine engine = QInternalEngine.cFactory.create();
		final QInternalModel model = engine.createModel();
		final QMatrix rates = model.createMatrix( "Rates" );
		( (QItem) rates.getCategoryAt( 0 ).getItems().get( 0 ) ).setName( "Rate" );
		rates.getNodeCoordinate( "Rate" ).getCell( null ).setNumberValue( rate );
		// The save waits until calculation has completed, so the value written is the one just
		// set.
		model.waitForCalculationToComplete();
		engine.saveModelAs( model, file.getPath(), false );
		engine.closeModel( model );
	}

	@Test
	public void updateLinksReadsTheLinkedModel() throws Exception
	{
		// The path is made absolute because it is put into the formula and later compared with the
		// model's link paths.
		final File source = new File( "target/links/rates.model" ).getAbsoluteFile();
		source.getParentFile().mkdirs();
		saveRates( source, 4 );

		final ModelFrame frame = openNewModel();
		CellRendererExtensionManager.instance().registerRenderer( new FormulaJobTest.ShownRenderer(), 99, CellRendererExtensionManager.RendererType.BODY );
		final QMatrix matrix = FormulaJobTest.build( frame );
		// Both formula edits run in one perform: the first formula is rewritten as Revenue, and a
		// new one links Price to the file's Rate item with the !path!Matrix::Item form.
		onEventThread( () -> frame.perform( "Formulas", (VoidOperation) () -> {
			matrix.getFormulae().get( 0 ).setStringRepresentation( "Revenue = Price * Quantity" );
			matrix.createFormula().setStringRepresentation( "Price = !" + source.getPath() + "!Rates::Rate" );
		} ) );
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		FormulaJobTest.waitUntil( () -> FormulaJobTest.shown( body ).equals( List.of( "4", "3", "12" ) ) );

		// The file now holds 5, while the window keeps showing 4 until Update Links reads the file
		// again.
		saveRates( source, 5 );
		fire( frame, "DocUpdateLinks" );
		final ListSelectionDialog<?> dialog = find( c -> c instanceof ListSelectionDialog );
		final JButton ok = find( c -> c instanceof JButton && "ok".equals( c.getName() ) && SwingUtilities.isDescendingFrom( c, dialog ) );
		SwingUtilities.invokeLater( ok::doClick );
		FormulaJobTest.waitUntil( () -> FormulaJobTest.shown( body ).equals( List.of( "5", "3", "15" ) ) );
		// Exactly one link path is recorded, the source file's path as it appears in the formula.
		assertEquals( List.of( source.getPath() ), frame.getModel().getLinkPaths() );
	}
}
