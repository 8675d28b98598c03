/*
 * Stores templates A and B as bar charts, writes a file holding A and B as line charts, and
 * imports that file through the program's window. The test selects every template in the import
 * list and clicks OK. It answers Yes to the first overwrite question and closes the second
 * question's window. Afterwards exactly one stored template is a line chart.
 */
package com.sytalin.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.ChartTemplate;
import com.sytalin.chart.core.iapi.ChartTemplatesData;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.dornelix.general.ui.iapi.widgets.CheckList;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J27 in the program's window: Format | Chart | Import Chart Templates... of templates named as
 * stored ones asks for each whether to overwrite it; Yes overwrites that one, and a question
 * closed with its window keeps the stored one.
 */
public class ChartTemplateOverwriteJobTest extends AbstractStructureJobTest
{
	@Test
	public void closingTheOverwriteQuestionKeepsTheStoredTemplate() throws Exception
	{
		openGrid();
		fire( frame, "ChartCreateView" );
		final ChartGridComponent chart = find( c -> c instanceof ChartGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final QInternalChartDefinition bar = (QInternalChartDefinition) chart.getChartGrid().getChartDefinition().clone();
		final QInternalChartDefinition line = (QInternalChartDefinition) bar.clone();
		line.setChartType( IChartType.cRegistry.getChartType( "Line" ) );
		// A null file writes the stored templates, the same set getTemplates(null) reads at the
		// end.
		ChartTemplatesData.persistTemplates( List.of( ChartTemplate.cFactory.create( "A", bar ), ChartTemplate.cFactory.create( "B", bar ) ), null );
		final File file = new File( DocumentsJobTest.folder(), "lines.xml" );
		ChartTemplatesData.persistTemplates( List.of( ChartTemplate.cFactory.create( "A", line ), ChartTemplate.cFactory.create( "B", line ) ), file );
		fire( frame, "ChartImportTemplates" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );
		final CheckList<?> list = find( c -> c instanceof CheckList );
		onEventThread( () -> {
			list.selectAll();
			return null;
		} );
		final JButton ok = find( c -> c instanceof JButton && "OK".equals( ( (JButton) c ).getText() ) && SwingUtilities.getWindowAncestor( c ) == SwingUtilities.getWindowAncestor( list ) );
		// Clicked later on the event thread, so the test thread is free to find and answer the
		// questions the click raises.
		SwingUtilities.invokeLater( ok::doClick );
		// Yes to the first question; the second one's window is closed
		final JOptionPane first = find( c -> c instanceof JOptionPane && ( (JOptionPane) c ).getOptions() != null );
		onEventThread( () -> {
			// The first option is taken as Yes.
			first.setValue( first.getOptions()[0] );
			return null;
		} );
		// Excludes the answered pane in case it is still in the component tree.
		final JOptionPane second = find( c -> c instanceof JOptionPane && c != first && ( (JOptionPane) c ).getOptions() != null );
		onEventThread( () -> {
			final Window window = SwingUtilities.getWindowAncestor( second );
			// WINDOW_CLOSING acts like the window's close box, so no option is chosen for B.
			window.dispatchEvent( new WindowEvent( window, WindowEvent.WINDOW_CLOSING ) );
			return null;
		} );
		await( "the import done", () -> !list.isShowing() );
		// Yes turns only A into a line chart, so the count is 1; closing counted as Yes would give
		// 2, and an ignored Yes would give 0.
		assertEquals( 1, ChartTemplatesData.getTemplates( null ).stream().filter( t -> "Line".equals( t.getDefinition().getChartType().getType() ) ).count() );
	}
}
