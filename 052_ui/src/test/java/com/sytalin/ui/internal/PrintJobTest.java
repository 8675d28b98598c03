package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.iapi.print.PrintNotesComponent;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.print.EditHeaderFooterDialog;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.ui.iapi.print.SubxPreviewPrintComponentHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J12: from the File menu, page setup with a header picked and a footer written in its editor; a
 * page break on an item from the Insert menu, shown from the View menu; print preview of the two
 * pages; printing through the print dialog to a file (no printer here: the only print service is
 * one that takes jobs to a file), where each shipped header and footer prints its parts left,
 * centre and right with the page numbers and the date filled in.
 */
public class PrintJobTest extends AbstractProgramWindowTest
{
	@Test
	public void setsUpPreviewsAndPrints() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final IPageFormatSource source = onEventThread( () -> (IPageFormatSource) frame.getModelDocument().getViews().get( 0 ) );
		// the print actions follow the current view
		for( int ct = 0; ct < 100 && onEventThread( frame::getCurrentView ) == null; ct++ )
			Thread.sleep( 100 );

		// the first header of the list after None, and a new footer written in the header and footer editor
		fire( frame, "DocPageSetup" );
		final PageSetupDialog setup = find( c -> c instanceof PageSetupDialog );
		@SuppressWarnings( "rawtypes" )
		final List<JComboBox> combos = all( setup, JComboBox.class, "HeaderCombo" );
		final List<AbstractButton> adds = all( setup, AbstractButton.class, "AddButton" );
		SwingUtilities.invokeLater( () -> combos.get( 0 ).setSelectedIndex( 1 ) );
		SwingUtilities.invokeLater( adds.get( 1 )::doClick );
		final EditHeaderFooterDialog edit = find( c -> c instanceof EditHeaderFooterDialog );
		final JTextPane center = all( edit, JTextPane.class, null ).get( 1 );
		onEventThread( () -> {
			center.setText( "Quarterly plan" );
			return null;
		} );
		SwingUtilities.invokeLater( button( edit, "OK" )::doClick );
		SwingUtilities.invokeLater( button( setup, "OK" )::doClick );
		final QSharedPageFormat format = onEventThread( source::getSharedPageFormat );
		assertEquals( "Page number", format.getHeader().getName() );
		assertEquals( "Quarterly plan", onEventThread( () -> format.getFooter().getCenterDocument().getText( 0, format.getFooter().getCenterDocument().getLength() ) ) );

		// a second row, and a page break after the first, from the first row's item selected
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final QInternalProjectionNodeRange first = onEventThread( () -> {
			final QProjection projection = (QProjection) grid.getProjection();
			( (QInternalCategory) projection.getRowAxis().getCategories().get( 0 ) ).createChildItem();
			final QInternalProjectionNodeRange range = (QInternalProjectionNodeRange) projection.createNodeRange( projection.getRowAxis().getAxisNodeAtOffset( 0 ) );
			grid.setSelection( range, true );
			return range;
		} );
		fire( frame, "NodePageBreak" );
		fire( frame, "ViewShowPageBreaks" );
		FormulaJobTest.waitUntil( () -> first.isPageBreak() && ( (QProjection) grid.getProjection() ).isShowingPageBreaks() );

		// the preview shows two pages, and closes
		fire( frame, "DocPrintPreview" );
		final SytalinPrintPreviewPane preview = find( c -> c instanceof SytalinPrintPreviewPane );
		assertTrue( onEventThread( frame::isInPrintPreview ) );
		final AbstractButton next = button( preview, com.dornelix.general.ui.iapi.print.Messages.getString( "SubxPrintPreviewPane10" ) );
		assertTrue( "two pages", onEventThread( next::isEnabled ) );
		SwingUtilities.invokeLater( next::doClick );
		assertFalse( "no third page", onEventThread( next::isEnabled ) );
		final Component page = find( c -> c instanceof SubxPreviewPrintComponentHolder );
		onEventThread( () -> {
			final BufferedImage image = new BufferedImage( page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB );
			page.paint( image.getGraphics() );
			return null;
		} );
		SwingUtilities.invokeLater( button( preview, com.dornelix.general.ui.iapi.print.Messages.getString( "SubxPrintPreviewPane12" ) )::doClick );
		assertFalse( onEventThread( frame::isInPrintPreview ) );

		// printed to a file from the print dialog, as PostScript, with the page numbers in the
		// header's centre
		PrintServiceLookup.registerService( filePrinter() );
		final String postScript = printToFile( frame, "model.ps" );
		assertTrue( postScript.startsWith( "%!PS" ) );
		assertTrue( "two pages", postScript.contains( "%%Page: 2 2" ) && !postScript.contains( "%%Page: 3" ) );
		List<List<String>> pages = printed( postScript );
		assertPrinted( pages.get( 0 ), "header centre Page 1" );
		assertPrinted( pages.get( 1 ), "header centre Page 2" );

		// the other shipped headers and footers, each part where it belongs
		final String date = "[A-Z][a-z]+ \\d{1,2}, \\d{4}";
		pageSetup( frame, "Date and page", "Page of pages" );
		pages = printed( printToFile( frame, "model2.ps" ) );
		for( int number = 1; number <= 2; number++ )
			assertPrinted( pages.get( number - 1 ), "header left " + date, "header right Page " + number, "footer centre Page " + number + " of 2" );
		pageSetup( frame, "Date and page", "Date, time and page" );
		pages = printed( printToFile( frame, "model3.ps" ) );
		for( int number = 1; number <= 2; number++ )
			assertPrinted( pages.get( number - 1 ), "footer left " + date + " \\d{1,2}:\\d{2} [ap]m", "footer right Page " + number + " of 2" );

		// the notes page lists a note on an item of a page-axis category, the model's only note
		assertEquals( 2, (int) onEventThread( () -> {
			final QProjection projection = (QProjection) grid.getProjection();
			final QInternalCategory year = (QInternalCategory) projection.getMatrix().createCategory();
			projection.moveCategory( year, projection.getPageAxis(), 0 );
			year.getChildAt( 0 ).set( IHasNotes.ANONYMOUS_NOTE, "Budget year" );
			return new PrintNotesComponent( (QProjectedView) source, source.getNotesPageFormat() ).getRowCount();
		} ) );
	}

	/** Picks the header and the footer by name in File > Page Setup */
	private void pageSetup( final ModelFrame frame, final String header, final String footer ) throws Exception
	{
		fire( frame, "DocPageSetup" );
		final PageSetupDialog setup = find( c -> c instanceof PageSetupDialog && c.isShowing() );
		@SuppressWarnings( "rawtypes" )
		final List<JComboBox> combos = all( setup, JComboBox.class, "HeaderCombo" );
		onEventThread( () -> {
			for( int ct = 0; ct < 2; ct++ )
				for( int index = 0; index < combos.get( ct ).getItemCount(); index++ )
					if( ( ct == 0 ? header : footer ).equals( ( (SubxHeaderFooter) combos.get( ct ).getItemAt( index ) ).getName() ) )
						combos.get( ct ).setSelectedIndex( index );
			return null;
		} );
		SwingUtilities.invokeLater( button( setup, "OK" )::doClick );
		FormulaJobTest.waitUntil( () -> !setup.isShowing() );
	}

	/** Prints the current view from File > Print to the file in target, and returns the PostScript */
	private String printToFile( final ModelFrame frame, final String name ) throws Exception
	{
		final File file = new File( "target", name ).getAbsoluteFile();
		file.delete();
		fire( frame, "DocPrint" );
		final JCheckBox toFile = find( c -> c instanceof JCheckBox && "Print To File".equals( ( (JCheckBox) c ).getText() ) );
		final AbstractButton print = button( SwingUtilities.getWindowAncestor( toFile ), "Print" );
		SwingUtilities.invokeLater( () -> {
			toFile.setSelected( true );
			print.doClick();
		} );
		final JFileChooser chooser = find( c -> c instanceof JFileChooser );
		SwingUtilities.invokeLater( () -> {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
		for( int ct = 0; ct < 300 && !( file.isFile() && read( file ).contains( "%%EOF" ) ); ct++ )
			Thread.sleep( 100 );
		return read( file );
	}

	/**
	 * The header and footer texts printed on each page, as "header left ..." and the like. A text
	 * pane prints where a concat moves to, clipped to the pane (whose first line gives the width),
	 * in strings that follow on from each other; the header's are nearest the top of the page, the
	 * footer's nearest the bottom.
	 */
	private static List<List<String>> printed( final String postScript )
	{
		final List<List<String>> pages = new ArrayList<List<String>>();
		final Pattern place = Pattern.compile( "\\[(\\S+ ){5}(\\S+)\\] concat" );
		final Pattern text = Pattern.compile( "<([0-9a-f]*)> (\\S+) (\\S+) \\S+ S" );
		for( final String page : postScript.split( "%%Page: " ) )
		{
			// top of the pane, its width, and left, right and text of each run of strings
			final TreeMap<Double, List<String>> byTop = new TreeMap<Double, List<String>>();
			double top = 0, width = -1, left = 0, right = -1;
			StringBuilder printed = null;
			for( final String line : ( page + "\n[0 0 0 0 0 0] concat" ).split( "\n" ) )
			{
				final Matcher moved = place.matcher( line ), shown = text.matcher( line );
				if( moved.matches() || shown.matches() && Math.abs( Double.parseDouble( shown.group( 3 ) ) - right ) > 0.5 )
				{
					if( printed != null )
						byTop.computeIfAbsent( top, t -> new ArrayList<String>() ).add( ( left < 10 ? "left " : width - right < 10 ? "right "
							: Math.abs( left + right - width ) < 10 ? "centre " : "at " + left + " " ) + printed );
					printed = null;
				}
				if( moved.matches() )
				{
					top = Double.parseDouble( moved.group( 2 ) );
					width = -1;
				}
				else if( width < 0 && line.endsWith( " L" ) )
					width = Double.parseDouble( line.split( " " )[0] );
				else if( shown.matches() )
				{
					if( printed == null )
					{
						printed = new StringBuilder();
						left = Double.parseDouble( shown.group( 3 ) );
					}
					right = Double.parseDouble( shown.group( 3 ) ) + Double.parseDouble( shown.group( 2 ) );
					for( int ct = 0; ct < shown.group( 1 ).length(); ct += 2 )
						printed.append( (char) Integer.parseInt( shown.group( 1 ).substring( ct, ct + 2 ), 16 ) );
				}
			}
			if( byTop.isEmpty() )
				continue;
			final List<String> texts = new ArrayList<String>();
			byTop.firstEntry().getValue().forEach( t -> texts.add( "header " + t ) );
			byTop.lastEntry().getValue().forEach( t -> texts.add( "footer " + t ) );
			pages.add( texts );
		}
		return pages;
	}

	/** Each pattern matches one of the texts printed on the page */
	private static void assertPrinted( final List<String> page, final String... patterns )
	{
		for( final String pattern : patterns )
			assertTrue( pattern + " in " + page, page.stream().anyMatch( t -> t.matches( pattern ) ) );
	}

	/** The button of the container with the text */
	static AbstractButton button( final Container container, final String text ) throws Exception
	{
		for( final AbstractButton button : all( container, AbstractButton.class, null ) )
			if( text.equals( button.getText() ) )
				return button;
		throw new AssertionError( "no button " + text );
	}

	private static String read( final File file ) throws Exception
	{
		return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.ISO_8859_1 );
	}

	@SuppressWarnings( "unchecked" )
	private static <T> List<T> all( final Container container, final Class<T> type, final String name ) throws Exception
	{
		return onEventThread( () -> {
			final List<T> found = new ArrayList<T>();
			collect( container, type, name, (List<Object>) found );
			return found;
		} );
	}

	private static void collect( final Container container, final Class<?> type, final String name, final List<Object> found )
	{
		for( final Component c : container.getComponents() )
		{
			if( type.isInstance( c ) && ( name == null || name.equals( c.getName() ) ) )
				found.add( c );
			if( c instanceof Container )
				collect( (Container) c, type, name, found );
		}
	}

	/**
	 * The print service of this machine, which has no printer: it takes pageable jobs and prints
	 * them as PostScript to the file the print dialog names (its only attribute)
	 */
	private static PrintService filePrinter()
	{
		final DocFlavor[] flavors = { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
		final Object[] service = new Object[2];
		final InvocationHandler handler = ( proxy, method, args ) -> {
			switch( method.getName() )
			{
				case "getName":
				case "toString":
					return "File printer";
				case "getSupportedDocFlavors":
					return flavors;
				case "isDocFlavorSupported":
					return List.of( flavors ).contains( args[0] );
				case "getSupportedAttributeCategories":
					return new Class<?>[] { Destination.class };
				case "isAttributeCategorySupported":
					return args[0] == Destination.class;
				case "isAttributeValueSupported":
					return args[0] instanceof Destination;
				case "getAttributes":
					return new HashPrintServiceAttributeSet();
				case "createPrintJob":
					return Proxy.newProxyInstance( PrintJobTest.class.getClassLoader(), new Class<?>[] { DocPrintJob.class }, (InvocationHandler) service[1] );
				case "getPrintService":
					return service[0];
				case "print":
					try( OutputStream out = new FileOutputStream( new File( ( (Destination) ( (AttributeSet) args[1] ).get( Destination.class ) ).getURI() ) ) )
					{
						StreamPrintServiceFactory.lookupStreamPrintServiceFactories( flavors[0], "application/postscript" )[0].getPrintService( out ).createPrintJob()
							.print( (Doc) args[0], new HashPrintRequestAttributeSet() );
					}
					return null;
				case "hashCode":
					return 1;
				case "equals":
					return proxy == args[0];
				default:
					return null;
			}
		};
		service[1] = handler;
		service[0] = Proxy.newProxyInstance( PrintJobTest.class.getClassLoader(), new Class<?>[] { PrintService.class }, handler );
		return (PrintService) service[0];
	}
}
