/*
 * Runs a modal dialog for copying tables between two JDBC databases. The source URL field opens a
 * connection and wraps it as a `Database`, and the check-box tree then lists that database's
 * tables grouped by schema name. The target URL field opens a second connection. "Copy Data"
 * copies each checked table in order under a progress panel. `run` builds the dialog on the Swing
 * event thread and blocks its caller until that work ends, after both connections have been
 * closed.
 */
package com.dornelix.general.data.ui.internal.copy;

import com.dornelix.framework.IApplication;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.collection.Aggregator;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.iapi.jdbc.JDBCConnectionException;
import com.dornelix.general.data.core.iapi.jdbc.JDBCUtilities;
import com.dornelix.general.data.ui.iapi.jdbc.JDBCUrlField;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.actions.AbstractVoidAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.tristate.SimpleCheckBoxTree;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseCatalog;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.meta.DatabaseSchema;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class Copy implements IApplication {
	public void run(List<String> args) throws Exception {
		// The one-element array lets the anonymous `Runnable` set the flag. The flag lets the
		// waiting loop survive spurious wakeups and the case where the dialog finishes before
		// `wait` starts.
		final Object lock = new Object();
		final boolean[] done = { false };
		SwingUtilities.invokeLater(new Runnable() {
			// State shared by all nested actions and closed in `finally`. `tables` starts as an
			// empty list, so the Copy button's size check works before any choice is made.
			String fromURL;
			Database from;
			String toURL;
			Connection toConnex;
			List<DatabaseObject> tables = Collections.emptyList();

			@Override
			public void run() {
				try {
					final WidgetPanel panel = new WidgetPanel();
					panel.setLayout(new MigLayout());
					panel.add(new JLabel("From URL:"));
					panel.add(new JDBCUrlField(new AbstractValueAction<String>() {
						@Override
						protected String getValue() {
							return ( fromURL );
						}
						
						@Override
						protected void setValue(String value) {
							// Reconnects only when the URL actually changes, closing the old
							// source connection first. A failed connection leaves `from` null,
							// which disables copying and empties the table list.
							if ( ObjectUtilities.equals(value, fromURL) == false ) {
								fromURL = value;
								if ( from != null ) {
									close( from.getConnection() );
								}
								Connection connex = getConnection(fromURL);
								if ( connex != null ) {
									from = new Database( connex );
								} else {
									from = null;
								}
							}
						}
						
					}),"growx,pushx,wrap");
					panel.add(new JLabel("Tables:"),"aligny top");
					SimpleCheckBoxTree<DatabaseObject> tree = new SimpleCheckBoxTree<DatabaseObject>(new AbstractValueAction<Collection<DatabaseObject>>() {
						@Override
						protected Collection<DatabaseObject> getValue() {
							return ( tables );
						}
						
						@Override
						protected void setValue(Collection<DatabaseObject> value) {
							// Keeps its own list copy of the checked tables, which the copy loop
							// iterates.
							tables = CollectionUtilities.createArrayList( value );
						}}, new Aggregator<DatabaseObject,String>() {
							@Override
							public String getGroup( DatabaseObject object ) {
								return ( object.getSchema().getName() );
							}
						}
					) {
						@Override
						protected String getLabel( DatabaseObject object ) {
							return ( object.getName() );
						}
						
						@Override
						public void update() {
							super.update();
							Set<DatabaseObject> empty = Collections.emptySet();
							if ( from != null ) {
								try {
									List<DatabaseObject> set = CollectionUtilities.createArrayList();
									// Only the database's first child is scanned, and the tables
									// of all its schemas are gathered into one list.
									for ( DatabaseSchema schema : from.getChildren().get(0).getChildren() ) {
										set.addAll( schema.getChildren() );
									}
									// Sorted ignoring case, so "accounts" comes before "Orders".
									QuickSort.sort( set, new Comparator<DatabaseObject>() {
										@Override
										public int compare( DatabaseObject o1, DatabaseObject o2 ) {
											return ( o1.getName().compareToIgnoreCase( o2.getName() ) );
										}}
									);
									setValueOptions( set );
								} catch ( SQLException e ) {
									setValueOptions( empty );
								}
							
							} else {
								setValueOptions( empty );
							}
							
						}
					};
					panel.wire( tree );
					panel.add(new JScrollPane(tree),"wmin 400,hmin 200,grow,push,wrap");
					panel.add(new JLabel("To URL:"));
					panel.add(new JDBCUrlField(new AbstractValueAction<String>() {
						@Override
						protected String getValue() {
							return ( toURL );
						}
						
						@Override
						protected void setValue(String value) {
							// Unlike the source field, this closes and reopens the target
							// connection on every set, even for the same URL. A failure leaves
							// `toConnex` null.
							toURL = value;
							close( toConnex );
							toConnex = getConnection(toURL);
						}
						
					}),"growx, pushx,wrap");
					panel.add(new Button(new AbstractVoidAction("Copy Data") {
						@Override
						protected void action() {
							ProgressPanel.run(panel,"Copying data...", new AbstractVoidAsyncTask() {
								@Override
								protected void execute() throws Exception {
									IProgressManager manager = ThreadProgressManager.getCurrent();
									double count = 0;
									for ( DatabaseObject table : tables ) {
										manager.update("Copying " + table.getName() +"...");
										JDBCUtilities.copyTable(from.getConnection(), toConnex, table);
										// Uses `count` before incrementing it, so with 4 tables
										// the reports are 0.0, 0.25, 0.5 and 0.75. The final 1.0
										// is set after the loop.
										manager.update( count++ / tables.size() );
									}
									manager.update( 1.0 );
								}
								
								@Override
								public void success() {
									JOptionPane.showMessageDialog(panel, "Copy complete!" );
									// Closing the dialog window ends the modal `setVisible` call
									// below, letting `run` proceed to cleanup.
									SwingUtilities.getWindowAncestor(panel).dispose();
								}

								@Override
								public void exception(Exception t) throws Exception {
									SubxOptionPane.showNotifyWithDetailsDialog(panel, "Error while copying data", "Error",ExceptionUtilities.getStackTrace(t), false);
									t.printStackTrace();
								}});
						}

						@Override
						protected boolean getEnabled() {
							// Requires a source, at least one checked table and a target
							// connection.
							if (from != null && tables.size() > 0 && toConnex != null) {
								return ( true );
							}
							return (false);
						}
						
					}),"span,split,tag ok");
					panel.add(new Button(new AbstractVoidAction("Cancel") {
						@Override
						protected void action() {
							SwingUtilities.getWindowAncestor(panel).dispose();
						}}),"tag cancel, wrap");
					panel.update();
					// The modal dialog with no owner blocks this event-thread task in `setVisible`
					// until the dialog is disposed.
					SubxDialog dialog = new SubxDialog((Frame)null, "Copy Data",true);
					dialog.setContentPane( panel );
					dialog.pack();
					SubxDialog.centerToOwner( dialog );
					dialog.setVisible(true);
				} catch ( Throwable t ) {
					// Any failure is only printed, but `finally` still signals completion so the
					// caller of `run` does not wait forever.
					t.printStackTrace();
				} finally {
					if ( from != null ) {
						close( from.getConnection() );
					}
					close( toConnex );
					synchronized( lock ) {
						done[0] = true;
						lock.notifyAll();
					}
				}
			} 
				
			// Null-tolerant close. A close failure is printed, not thrown, so cleanup continues.
			private void close(Connection connex) {
				if ( connex != null ) {
					try {
						connex.close();
					} catch ( SQLException e ) {
						e.printStackTrace();
					}
				}
			}
				
			// Returns null instead of throwing when the connection cannot be made, and callers
			// treat null as "not connected".
			final Connection getConnection(String url) {
				try {
					return ( JDBCUtilities.getConnection( url ) );
				} catch ( JDBCConnectionException e) {
					e.printStackTrace();
				}
				return ( null );
			}
		});
		// Blocks the calling thread until the event-thread task sets the flag in its `finally`
		// block.
		synchronized ( lock ) {
			while ( !done[0] ) {
				lock.wait();
			}
		}
	}
}
