package com.dornelix.general.ui.iapi.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.swing.SwingUtilities;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.junit.Test;

/**
 * The grid's note tooltips: their style rules stay with the tooltip.
 */
public class SubxScrollableToolTipTest
{
	@Test
	public void keepsItsRulesOutOfOtherHtmlPanes() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			final StyleSheet shared = new HTMLEditorKit().getStyleSheet();
			final Object body = shared.getRule( "body" ).getAttribute( CSS.Attribute.FONT_SIZE );
			final SubxScrollableToolTip tip = new SubxScrollableToolTip();
			tip.setTipText( "<html><body><a class=\"unstyled_link\" href=\"x\">note</a></body></html>" );

			// the tooltip's own text has its rules
			assertNotNull( ( (HTMLDocument) tip.noteArea.getDocument() ).getStyleSheet().getRule( ".unstyled_link" ).getAttribute( CSS.Attribute.COLOR ) );
			// any other HTML pane keeps the default rules
			assertNull( shared.getRule( ".unstyled_link" ).getAttribute( CSS.Attribute.COLOR ) );
			assertEquals( String.valueOf( body ), String.valueOf( shared.getRule( "body" ).getAttribute( CSS.Attribute.FONT_SIZE ) ) );
		} );
	}
}
