package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.buildFruit;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.jdbc.core.iapi.DriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.ui.internal.Messages;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J33 Data > DataPush > Push Data, twice: a matrix of fruit prices pushed to a table keyed by the
 * fruit's name; after a price changes, the second push updates that fruit's row.
 */
public class PushAgainJobTest extends AbstractProgramWindowTest
{
	private static final String cURL = "jdbc:h2:mem:j33again;DB_CLOSE_DELAY=-1";

	@Test
	public void aSecondPushUpdatesTheChangedRow() throws Exception
	{
		try( Connection database = DriverManager.getConnection( cURL, "sa", "" ) )
		{
			final ModelFrame frame = openNewModel();
			final QMatrix fruit = buildFruit( frame, new double[] { 3, 1, 4, 2 }, new double[] { 10, 40, 20, 30 } );
			// the H2 driver, as Tools > Preferences > JDBC adds it
			final DriverInfo.Mutable h2 = new DriverInfo.Mutable();
			h2.setDriverName( "H2" );
			h2.setDriverClassName( "org.h2.Driver" );
			h2.setJar( new File( org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI() ) );
			DriverRegistry.instance().addDriver( h2, ConfigurationScope.UserScope );
			// the push: rows keyed by the fruit's name, a column for the price and the quantity
			onEventThread( () -> {
				final DataPushConfig push = (DataPushConfig) DataPushManager.createDataPush( fruit );
				push.setUrl( cURL );
				push.setTable( "FRUIT" );
				push.setPrimaryKeyCategory( fruit.getCategoryNamed( "B" ) );
				push.setDataItemCategory( fruit.getCategoryNamed( "A" ) );
				push.commit();
				for( final QSchemaChange change : push.checkSchema( null, cUser ) )
					change.executeSql( cUser );
				return null;
			} );
			// the user clicks into the matrix, which the menu's actions then act on
			final MatrixGridComponent<?> grid = DocumentsJobTest.grid( frame );
			onEventThread( () -> grid.getBody().requestFocusInWindow() );
			awaitFocus( grid.getBody() );
			onEventThread( () -> {
				grid.selectCell( new RowColumn( 0, 0 ), false );
				return null;
			} );

			pushData( frame );
			onEventThread( () -> {
				fruit.getNodeCoordinate( "Price:Pears" ).getCell( null ).setNumberValue( 5 );
				return null;
			} );
			pushData( frame );
			try( Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery( "SELECT COUNT(*), SUM(\"Price\") FROM FRUIT" ) )
			{
				assertTrue( rows.next() );
				assertEquals( 4, rows.getInt( 1 ) );
				assertEquals( 14, rows.getDouble( 2 ), 0 );
			}
		}
	}

	/** Pushes the matrix from the menu, logs in as sa and waits for the push to be reported done */
	private void pushData( final ModelFrame frame ) throws Exception
	{
		fire( frame, "DataPushPush" );
		final AuthInfoDialog login = find( c -> c instanceof AuthInfoDialog );
		final JTextField user = all( login, JTextField.class ).get( 0 );
		onEventThread( () -> {
			user.setText( "sa" );
			return null;
		} );
		press( login, ConstraintJobTest.OK );
		final JOptionPane report = find( c -> c instanceof JOptionPane );
		assertEquals( Messages.getString( "Pusher_Success" ), onEventThread( report::getMessage ) );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( report ).dispose();
			return null;
		} );
	}

	private static final IDataPushContext cUser = new IDataPushContext()
	{
		public AuthInfo getAuthenticationInfo( final String uri, final AuthInfo lastAuth )
		{
			return new AuthInfo( "sa", "", false );
		}

		public boolean shouldRetry( final String uri, final String message )
		{
			return false;
		}

		public boolean promptForCustomFields( final List<? extends QCustomField> customFields )
		{
			return true;
		}
	};
}
