package com.dornelix.general.ui.iapi.widgets;

import static org.junit.Assert.assertEquals;

import com.dornelix.general.ui.iapi.swing.SearchBox;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The filterable list tells its handler about every entry chosen, also after a search.
 */
public class SubxFilterableListPanelTest
{
	/**
	 * The program's look and feel sets the shade that the search box's clear button is made from.
	 */
	@Before
	public void setUp()
	{
		UIManager.put( "borderLightGrey", new Color( 0xDADADA ) );
	}

	@After
	public void tearDown()
	{
		UIManager.put( "borderLightGrey", null );
	}

	@Test
	public void anEntryChosenAfterASearchReachesTheHandler()
	{
		final SubxFilterableListPanel<String> panel = new SubxFilterableListPanel<String>( Arrays.asList( "alpha", "beta", "bravo" ), null );
		final List<String> chosen = new ArrayList<String>();
		panel.setSelectionChangedHandler( chosen::add );
		( (SearchBox.SearchBoxClient) panel.getModel() ).update( "b" );
		panel.getList().setSelectedIndex( 1 );
		assertEquals( Arrays.asList( "bravo" ), chosen );
	}
}
