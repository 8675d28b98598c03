/*
 * Checks that HelpManager lists a HelpResource and that the contents topic loads into a
 * JEditorPane as HTML with the expected title. Each anchor's href is resolved against the contents
 * URL and must name an existing file, and there must be exactly four anchors.
 */
package com.sytalin.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.ui.iapi.help.HelpManager;

import java.io.File;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/**
 * J7: the help contents that HelpManager finds through the registered HelpResource open as a page
 * whose topic links lead to pages that exist.
 */
public class HelpResourceTest
{
	@Test
	public void helpContentsOpenThePage() throws Exception
	{
		assertTrue( HelpManager.instance().getAllEntries().stream().anyMatch( r -> r instanceof HelpResource ) );
		final URL contents = HelpManager.instance().getHelpTopicResource( "contents" );

		final JEditorPane page = new JEditorPane();
		page.setContentType( "text/html" );
		// The page is read from the topic's stream, so relative links are resolved by hand below
		// against the contents URL.
		page.read( contents.openStream(), null );
		assertEquals( "Sytalin Help", page.getDocument().getProperty( Document.TitleProperty ) );
		int links = 0;
		// Walks every A tag in the document, and links counts how many were checked.
		for( HTMLDocument.Iterator a = ( (HTMLDocument) page.getDocument() ).getIterator( HTML.Tag.A ); a.isValid(); a.next(), links++ )
			assertTrue( new File( new URL( contents, (String) a.getAttributes().getAttribute( HTML.Attribute.HREF ) ).toURI() ).isFile() );
		assertEquals( 4, links );
	}
}
