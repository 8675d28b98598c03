/*
 * A Swing panel that shows the properties of whatever an action context holds, in one collapsible
 * task pane per property group, each pane holding a two-column label/value table. update gathers
 * the property interfaces of every interface in the context and drops silent and invisible
 * properties. It groups the rest by the registry heading, sorts groups and rows, and rebuilds the
 * panes only when the property set or selection changed. A committed value becomes an operation
 * performed through the context on an async task, after which the panel updates again. Across
 * rebuilds the expanded titles, the label width and the selection the panes were built for are
 * kept.
 */
package com.dornelix.general.ui.internal.property;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.property.PropertyException;
import com.dornelix.general.core.iapi.property.XPropertyInterface;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.actions.XCachingActionContext;
import com.dornelix.general.ui.iapi.property.Messages;
import com.dornelix.general.ui.iapi.role.ISessionProvider;
import com.dornelix.general.ui.iapi.role.RoleUtilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.plaf.windows.WindowsTaskPaneUI;

/**
 * A default inspector panel that simply creates a property table for all
 * properties exported by all interfaces in the current context. The properties
 * are grouped into foldable categories based on the grouping registered in
 * the property label registry.
 * 
 */
public class PropertyInspectorWidget extends JPanel implements
		XPropertyInspectorWidget {
	/**
	 * Internal class that represents properties in the property inspector. The
	 * table properties are stored internally by this simple class that holds
	 * onto a list of properties, which also have a common heading.
	 * 
	 */
	protected class PropertyGroup implements Comparable<PropertyGroup> {
		// Properties of the group
		protected List<XProperty<?, ?>> propList = CollectionUtilities
				.createArrayList();
		// The group heading
		protected String heading;

		/**
		 * Creates a property group with the specified name
		 * 
		 * @param heading
		 *            The name of the group
		 */
		public PropertyGroup(String heading) {
			this.heading = heading;
		}

		/**
		 * Adds a property to the group.
		 * 
		 * @param property
		 */
		public void addProperty(XProperty<?, ?> property) {
			// Insertion order is temporary: PropertyTable sorts this same list in place by label.
			propList.add(property);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(PropertyGroup o) {
			// update sorts groups with this, so panes are laid out in heading order.
			return ObjectUtilities.compare(heading, o.heading);
		}

		/**
		 * @return The group heading
		 */
		public String getHeading() {
			return heading;
		}

		/**
		 * @return Returns a list of properties
		 */
		public List<XProperty<?, ?>> getProperties() {
			// Returns the live list, not a copy, so sorting it in PropertyTable reorders the group
			// itself.
			return propList;
		}
	}

	/**
	 * One shade serves as pane content, title and table background and as selection colour, so
	 * clicked cells look unselected.
	 */
	private static final Color cPaneBackground = Color.lightGray.brighter()
			.brighter();

	// Current context
	protected IActionContext context;
	// Task pane with property groups
	protected JXTaskPaneContainer container;
	// Maintain user expansion of groups
	protected Set<String> expanded = CollectionUtilities.createHashSet();
	// label width of first column of table
	protected int labelWidth = 110;
	// true if we should check if showing when updating.
	protected boolean suppressUpdates;

	/**
	 * Creates a new property inspector for the specified context
	 * 
	 * @param context
	 *            The property context
	 */
	public PropertyInspectorWidget(IActionContext context) {
		// Defaults to following context changes and skipping updates while not showing.
		this(context, true, true);
	}

	/**
	 * Creates a new property inspector for the specified context
	 * 
	 * @param context
	 *            context to show
	 * @param autoUpdate
	 *            true if we should update on context changes
	 * @param suppressUpdatesWhenNotShowing
	 *            true if updates are skipped while the widget is not showing
	 */
	public PropertyInspectorWidget(IActionContext context, boolean autoUpdate,
			boolean suppressUpdatesWhenNotShowing) {
		this.context = context;

		// Returning false lets the container grow taller than the viewport, so the scroll pane
		// scrolls the panes rather than squeezing them to fit.
		container = new JXTaskPaneContainer() {
			@Override
			public boolean getScrollableTracksViewportHeight() {
				return false;
			}

		};
		container.setLayout(new VerticalLayout(1));
		container.setBorder(new EmptyBorder(0, 0, 0, 0));
		if (autoUpdate) {
			// listener is a field initialised before this body runs, so it is non-null here; it is
			// registered through a weak-reference wrapper rather than directly.
			context.addListener(WeakReferenceListener.create(listener));
		}
		setLayout(new BorderLayout());
		// No horizontal scrollbar, so tables are laid out to the viewport width.
		add(new JScrollPane(container, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		// The flag is set before the first update, so with suppression on and the panel not yet in
		// a showing hierarchy this first update returns early and builds no panes.
		setSuppressUpdatesWhenNotShowing(suppressUpdatesWhenNotShowing);
		update();
	}

	/**
	 * Selection the panes were last built for; compared by identity, both to decide on a rebuild
	 * and before committing an edit.
	 */
	private ISelection selection;

	public void update() {
		// Non-forced: panes are rebuilt only if the property set or selection changed.
		update(false);
	}
	
	/**
	 * Null until the first rebuild, which guarantees that rebuild happens.
	 */
	private Set<XPropertyInterface<?>> cachedSet = null;
	public void update(boolean force) {
		// Skips everything, layout included, so a panel updated while hidden stays stale until
		// update is called again once showing.
		if (suppressUpdates && !isShowing()){
			return;
		}
		
		// Create a list of all properties in the context
		Set<XPropertyInterface<?>> set = CollectionUtilities.createHashSet();
		// Collecting into a set removes a property interface reached through several context
		// interfaces.
		for (Class<?> clazz : context.getAllInterfaces()) {
			set.addAll(XPropertyIntrospector.cInstance.getBeanPropertyInterfaces(clazz));
		}
		
		// Refreshed on every call, rebuild or not; PropertyTable.paint reads it to choose a
		// session.
		sessionProvider = context.getInterface(ISessionProvider.class);
		
		ISelection s = context.getInterface(ISelection.class);
		// Rebuild only when forced or when the properties or selection changed
		if (force || cachedSet == null || !cachedSet.equals(set) || s != selection){
			cachedSet = set;
			selection = s;

			// Split the properties into groups

			// Create/find groups for each property
			Map<String, PropertyGroup> map = CollectionUtilities.createHashMap();
			// Silent properties come from the selection, not the context; with no selection
			// nothing is treated as silent.
			IHasSilentProperties hasSilent = null;
			if (selection != null){
				hasSilent = selection.getInterface(IHasSilentProperties.class);
			}
			for (XPropertyInterface<?> iface : set) {
				for (XProperty<?, ?> property : iface.getProperties()) {
					boolean isSilentProperty = (hasSilent != null && (hasSilent.getSilentProperties().contains(property)));
					// Skip silent properties and those the registry marks as not visible
					if (!isSilentProperty && PropertyLabelRegistry.instance().getVisibilityFor(property)) {
						String heading = PropertyLabelRegistry.instance()
								.getGroupingFor(property);
						// Properties sharing a heading share one group, e.g. two properties whose
						// grouping is the same string land in one pane.
						PropertyGroup group = map.get(heading);
						if (group == null) {
							group = new PropertyGroup(heading);
							map.put(heading, group);
						}
						group.addProperty(property);
					}
				}
			}

			// Sort the groups
			List<PropertyGroup> list = CollectionUtilities.createArrayList();
			list.addAll(map.values());
			// Uses PropertyGroup.compareTo, ordering panes by heading.
			QuickSort.sort(list);

			// Build the task groups
			container.removeAll();
			for (PropertyGroup group : list) {
				JXTaskPane pane = new JXTaskPane();
				// Each pane gets its own UI instance, giving a flat 20-pixel title with no
				// rounding or content border.
				pane.setUI(new MungedTaskPaneUI());
				pane.setFocusable(false);
				// getOSXFont hands back the original font off macOS, so this only changes size
				// there.
				Font font = getOSXFont(pane.getFont());
				if (font != null){
					pane.setFont(font);
				}
				container.add(pane);
				String name = group.getHeading();
				pane.setTitle(name);
				JComponent contentPane = (JComponent) pane.getContentPane();
				contentPane.setLayout(new BorderLayout());
				contentPane.setBackground(cPaneBackground);
				contentPane.setBorder(new EmptyBorder(4, 12, 4, 4));
				// The table must stay the content pane's only child at index 0:
				// setFirstColumnWidth and endEdits cast component 0 to PropertyTable.
				PropertyTable table = new PropertyTable(group);
				font = getOSXFont(table.getFont());
				if (font != null){
					table.setFont(font);
				}
				contentPane.add(table, BorderLayout.CENTER);
				// Animation is off while restoring the remembered state, so a group the user had
				// open reappears open instantly, and back on for later user toggles.
				pane.setAnimated(false);
				pane.setCollapsed(!expanded.contains(name));
				pane.setAnimated(true);
				// Added after setCollapsed, so restoring the state does not feed back into the
				// expanded set.
				pane.addPropertyChangeListener(expandListener);
			}
		}

		// Lay out property table
		invalidate();
		validate();
		setFirstColumnWidth(labelWidth);
		repaint();
	}

	protected Font getOSXFont(Font originalFont) {
		// On macOS a 13-point font becomes an 11-point FontUIResource of the same name and style;
		// 11 or smaller, or any other platform, returns the font given.
		if (Platform.isOSX() && originalFont != null && originalFont.getSize() > 11){
			return new FontUIResource(originalFont.getName(), originalFont.getStyle(), 11);
		}
		return originalFont;
	}


	public void paint(final Graphics g) {
		// Painting runs inside the context's session, so value reads made while rendering happen
		// in that session.
		RoleUtilities.runInSessionContext(context, new Runnable() {
			public void run() {
				PropertyInspectorWidget.super.paint(g);
			}
		});
	}

	/**
	 * Task pane UI with a low title and no content border.
	 * 
	 */
	static class MungedTaskPaneUI extends WindowsTaskPaneUI {
		/**
		 * A 20-pixel title and zero corner rounding; the two getters below only delegate to the
		 * superclass.
		 */
		private MungedTaskPaneUI() {
			titleHeight = 20;
			roundHeight = 0;
		}

		protected int getTitleHeight(Component c) {
			return super.getTitleHeight(c);
		}

		protected int getRoundHeight() {
			return super.getRoundHeight();
		}

		protected Border createContentPaneBorder() {
			return new EmptyBorder(0, 0, 0, 0);
		}

		protected Border createPaneBorder() {
			return new PaneBorder() {
				// Flat title background
				@Override
				protected void paintTitleBackground(JXTaskPane group, Graphics g) {
					// Fills the whole title strip with the pane background, replacing the shaded
					// title.
					g.setColor(cPaneBackground);
					g.fillRect(0, 0, group.getWidth(), getTitleHeight(group));
				}
			};
		}
	}

	private PropertyChangeListener expandListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// Keyed by title: collapsing removes the title, expanding adds it, and update uses the
			// set to restore state, so panes with equal titles share one entry.
			if ("collapsed".equals(evt.getPropertyName())) {
				if ((Boolean) evt.getNewValue()) {
					expanded.remove(((JXTaskPane) evt.getSource()).getTitle());
				} else {
					expanded.add(((JXTaskPane) evt.getSource()).getTitle());
				}
			} else if ("animationState".equals(evt.getPropertyName())) {
				// Reapplies the label width when the pane's animation state reports reinit; once
				// fully expanded, the pane is scrolled into view.
				if ("reinit".equals(evt.getNewValue())) {
					setFirstColumnWidth(labelWidth);
				}
				if ("expanded".equals(evt.getNewValue())) {
					JXTaskPane pane = (JXTaskPane) evt.getSource();
					Dimension size = pane.getSize();
					pane.scrollRectToVisible(new Rectangle(0, 0, size.width,
							size.height));
				}
			}
		}
	};

	// Get the target object of the property from the current context
	@SuppressWarnings("unchecked")
	protected <T extends IPropertyObject> T getTarget(XProperty<T, ?> property) {
		// The target is looked up by the property's target class; a missing one is logged at info
		// level and null is returned to the caller.
		T target = context.getInterface(property.getTargetClass());
		if (target == null) {
			Logger.getLogger("com.dornelix.general.ui.iapi.property.PropertyInspectorWidget").log(Level.cInfo, "PROPERTY INSPECTOR has no target for: {0}", property.getTargetClass());
		}
		return target;
	}

	// Gets the property value for the current state
	@SuppressWarnings("unchecked")
	protected <T extends IPropertyObject> Object get(XProperty<T, ?> property) {
		try {
			T target = getTarget(property);
			if (target == null){
				return null;
			}
			// A MultipleValueException gives null, so the cell shows no value rather than failing.
			return property.get(target);
		} catch (MultipleValueException e) {
			return null;
		}
	}

	// Set the property value
	@SuppressWarnings("unchecked")
	protected <T extends IPropertyObject, V> void set(XProperty<T, V> property, Object target,
			Object value) {
		try {
			if (target != null) {
				try {
					// Sets only when the value differs; if reading throws MultipleValueException
					// there is no single old value to compare, so the set happens regardless.
					V oldValue = property.get(property.getTargetClass().cast(target));
					if (!ObjectUtilities.equals(oldValue, value)) {
						property.set(property.getTargetClass().cast(target), property.cast(value));
					}
				} catch (MultipleValueException e) {
					property.set(property.getTargetClass().cast(target), property.cast(value));
				}
			}
		} catch (PropertyException e) {
			// PropertyException is printed and signalled by a beep, not rethrown, so the operation
			// returns normally.
			e.printStackTrace();
			Toolkit.getDefaultToolkit().beep();
		}
	}

	// Can we set the property now?
	protected <T extends IPropertyObject> boolean canSet(XProperty<T, ?> property) {
		// The target may be null here; canSet is asked anyway and decides for itself.
		T target = getTarget(property);
		return property.canSet(target);
	}

	/**
	 * The property table for a particular property group.
	 * 
	 */
	protected class PropertyTable extends JTable {
		/**
		 * Client property key under which prepareEditor stores the last editor component for
		 * reactivateLastEditor.
		 */
		private static final String sLastEditorComponentClientKey = "lastEditorComponent";
		// Line to draw to separate the columns
		private BasicStroke lineStroke = new BasicStroke(1f,
				BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
				new float[] { 1.5f, 1.5f }, 0f);
		// Properties contained in the table
		List<XProperty<?, ?>> properties;
		// Renderers for the properties (if registered)
		Map<XProperty<?, ?>, TableCellRenderer> renderers = CollectionUtilities
				.createHashMap();
		/**
		 * -1 in both means no editor is remembered.
		 */
		int lastEditedRow = -1;
		int lastEditedColumn = -1;

		/**
		 * Creates a new property table for the property group
		 * 
		 * @param group
		 *            The group
		 */
		public PropertyTable(PropertyGroup group) {
			setShowGrid(false);
			setBackground(cPaneBackground);
			// Sorts the group's list in place by label and keeps that same list as the model rows.
			properties = sort(group.getProperties());
			setSelectionBackground(getBackground());
			setSelectionForeground(getForeground());
			setRowSelectionAllowed(false);
			// macOS gets 26-pixel rows with no vertical spacing; elsewhere 20-pixel rows with 3
			// pixels between.
			int rowHeight = Platform.isOSX() ? 26 : 20;
			setRowHeight(rowHeight);
			setIntercellSpacing(new Dimension(3, Platform.isOSX() ? 0 : 3));
			setModel(new AbstractTableModel() {
				public int getColumnCount() {
					return 2;
				}

				public int getRowCount() {
					return properties.size();
				}

				public Object getValueAt(int rowIndex, int columnIndex) {
					XProperty<?, ?> property = properties.get(rowIndex);
					if (columnIndex == 0) {
						return getLabel(property);
					} else if (columnIndex == 1) {
						// Void-valued properties show an empty cell and never read the target.
						if (property.getValueClass() == Void.class) {
							return null;
						}
						return get(property);
					} else {
						throw new RuntimeException("Invalid column: " + columnIndex);
					}
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					// Only the value column is editable, and only when canSet allows it for the
					// current target.
					return (columnIndex == 1)
							&& canSet(properties.get(rowIndex));
				}

				public void setValueAt(Object value, int rowIndex, int columnIndex) { 
					// A value committed on the focus loss that a click on another object caused is
					// dropped: the click has selected that object already, though a cached context
					// tells so only once the view's posted change has run
					if (context instanceof XCachingActionContext) {
						((XCachingActionContext) context).flush();
					}
					// Commits only while the context's selection is the same object the panes were
					// built for.
					if (columnIndex == 1 && context.getInterface(ISelection.class) == selection) {
						final XProperty<?, ?> property = properties
								.get(rowIndex);

						// A factory value is replaced by a freshly created object, which is then
						// compared and set.
						final Object realValue = (value instanceof IFactory) ? ((IFactory<?>) value)
								.create()
								: value;
						// The target is fixed now, so the operation sets this object even if the
						// context changes before it runs.
						final Object target = getTarget(property);

						if (target != null) {
							// An unchanged value skips the operation, so no named operation is
							// performed.
							if (!ObjectUtilities.equals(realValue,
									get(property))) {
								VoidOperation operation = new VoidOperation() {
									@Override
									public void execute() {
										set(property, target, realValue);
									}
								};
								// The label fills the message format; the resulting name titles
								// both the async task and the performed operation.
								final String name = Printf.format(Messages
										.getString("PropertyInspectorWidget_SetPropertyUndoFormat"), //$NON-NLS-1$
										getLabel(property));
								AsyncUtilities
										.run(
												PropertyInspectorWidget.this,
												name,
												new AbstractVoidAsyncTask() {
													@Override
													protected void execute()
															throws Exception {
														// set runs as an operation performed through the
														// context, under the given name, within the async
														// task.
														context
																.perform(
																		name,
																		(IOperation) operation);
													}

													@Override
													public void done() {
														// A non-forced update: the panes usually stay and
														// only repaint, and repainting reads the new value
														// through get.
														PropertyInspectorWidget.this.update();
													}
												});
							}
						}
					}
				}
			});
			// Resizing the table moves width between columns, with the label column pinned by
			// setFirstColumnWidth.
			setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);

			// Only an initial width; setFirstColumnWidth later fixes it by setting min and max.
			getColumnModel().getColumn(0).setWidth(labelWidth);

			// Allow the user to resize the label column
			MouseAdapter adapter = new MouseAdapter() {
				private boolean resizing;

				public boolean isHit(MouseEvent e) {
					int x = e.getX();
					// The hit zone is five pixels centred on the label column's last pixel: with
					// width 110, left is 109 and x from 107 to 111 hits.
					int left = getColumnModel().getColumn(0).getWidth() - 1;
					if (x >= left - 2 && x <= left + 2) {
						return true;
					}
					return false;
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					if (isHit(e)) {
						PropertyTable.this.setCursor(Cursor
								.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
					} else {
						PropertyTable.this.setCursor(Cursor
								.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					// A drag resizes only when the press started in the hit zone.
					resizing = isHit(e);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (resizing) {
						// The width is applied to every table in the widget, so all label columns
						// stay aligned.
						setFirstColumnWidth(e.getX());
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					resizing = false;
				}
			};
			addMouseListener(adapter);
			addMouseMotionListener(adapter);
		}

		@Override
		public boolean editCellAt(int row, int column, EventObject e) {
			// A failed edit resets the remembered cell, so reactivateLastEditor then does nothing.
			boolean didEdit = super.editCellAt(row, column, e);
			if (didEdit) {
				lastEditedRow = row;
				lastEditedColumn = column;
			} else {
				lastEditedRow = -1;
				lastEditedColumn = -1;
			}
			return didEdit;
		}
		
		@Override
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			Component c = super.prepareEditor(editor, row, column);
			Font f = getOSXFont(c.getFont());
			if (f != null){
				setFont(c, f);
			}
			// Remembered so reactivateLastEditor can give the editor component focus again.
			this.putClientProperty(sLastEditorComponentClientKey, c);
			return c;
		}
		
		public void reactivateLastEditor(){
			Component lastEditorComponent = (Component)getClientProperty(sLastEditorComponentClientKey);
			// Needs a remembered cell and component; editCellAt re-enters the override above and
			// updates the remembered cell.
			if (lastEditedRow != -1 && lastEditedColumn != -1 && lastEditorComponent != null){
				editCellAt(lastEditedRow, lastEditedColumn);
				lastEditorComponent.setFocusable(true);
				lastEditorComponent.requestFocusInWindow();
			}
		}
		
		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			Component c = super.prepareRenderer(renderer, row, column);
			Font f = getOSXFont(c.getFont());
			if (f != null){
				setFont(c, f);
			}
			return c;
		}

		/**
		 * Recurses into containers so compound editors and renderers get the smaller font
		 * throughout.
		 */
		private void setFont(Component c, Font f) {
			c.setFont(f);
			if (c instanceof Container){
				Container con = (Container)c;
				for (int ct = 0; ct < con.getComponentCount(); ct++) {
					setFont(con.getComponent(ct), f);
				}
			}
		}

		public void paint(final Graphics g) {
			// The thread's session is used unless it is the default session and a provider was
			// found at the last update; then the provider's session is used.
			XSession session = CurrentSession.getThreadCurrentSession();
			if (session == CurrentSession.cDefaultSession && sessionProvider != null){
				session = sessionProvider.getSession();
			}
			session.performOperation(new VoidOperation() {
				public void execute() {
					paintInSession(g);
				}
			});
		}

		protected void paintInSession(Graphics g) {
			super.paint(g);
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setColor(Color.LIGHT_GRAY);
				g2.setStroke(lineStroke);
				// The separator sits on the label column's last pixel, the centre of the resize
				// hit zone.
				int x = getColumnModel().getColumn(0).getWidth() - 1;
				g2.drawLine(x, 0, x, getHeight());
			} finally {
				g2.dispose();
			}
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			// A cached renderer that is also an editor is reused, so one object renders and edits;
			// otherwise the registry is asked on each call.
			if (column == 1) {
				XProperty<?, ?> property = properties.get(row);
				TableCellEditor editor = null;
				TableCellRenderer renderer = renderers.get(property);
				if (renderer instanceof TableCellEditor) {
					editor = (TableCellEditor) renderer;
				}
				if (editor == null) {
					editor = PropertyEditorRegistry.instance()
							.getPropertyEditor(property,
									PropertyInspectorWidget.this);
				}
				return editor;
			}
			return super.getCellEditor(row, column);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// Non-null registry renderers are cached per property; a null result falls back to the
			// JTable default and is asked for again next time.
			if (column == 1) {
				XProperty<?, ?> property = properties.get(row);
				TableCellRenderer r = getCellRenderer(property);
				if (r != null) {
					return r;
				}
			}
			return super.getCellRenderer(row, column);
		}

		private TableCellRenderer getCellRenderer(XProperty<?, ?> property) {
			TableCellRenderer r = renderers.get(property);
			if (r == null) {
				r = PropertyEditorRegistry.instance().getPropertyEditor(
						property, PropertyInspectorWidget.this);
				if (r != null) {
					renderers.put(property, r);
				}
			}
			return r;
		}

		private List<XProperty<?, ?>> sort(List<XProperty<?, ?>> properties) {
			final PropertyLabelRegistry registry = PropertyLabelRegistry
					.instance();

			QuickSort.sort(properties, new Comparator<XProperty<?, ?>>() {
				public int compare(XProperty<?, ?> o1, XProperty<?, ?> o2) {
					// Rows are ordered by comparing what the label registry returns for each
					// property.
					return (registry.get(o1)).compareTo(registry.get(o2));
				}
			});
			return properties;
		}
	}

	// Listener when context changes
	IActionContext.Listener listener = new IActionContext.ListenerAdapter() {
		public void contextChanged(IActionContext context) {
			// An edit left open (a value typed with no Return) would be set, on its focus loss, on
			// what the context now holds, such as the cell just clicked; it is dropped only where
			// the selection the panes were built for is no longer the context's
			if (context.getInterface(ISelection.class) != selection) {
				cancelEditing();
			}
			// Non-forced update: the panes are rebuilt only when the property set or selection
			// changed.
			update();
		}
	};
	/**
	 * Set by each update from the context; may be null when the context has no provider.
	 */
	private ISessionProvider sessionProvider;

	public String getLabel(XProperty<?, ?> prop) {
		// Without a registered label the property name is turned into a readable label.
		String label = PropertyLabelRegistry.instance().getLabelFor(prop);
		return label == null ? StringUtilities.getHumanReadableLabel(prop
				.getName()) : label;
	}

	public void setExpanded(String group, boolean expanded) {
		// Every pane with a matching title is changed; only expanding scrolls it into view.
		for (Component c : container.getComponents()) {
			JXTaskPane pane = (JXTaskPane) c;
			if (ObjectUtilities.equals(pane.getTitle(), group)) {
				pane.setCollapsed(!expanded);
				if (expanded){
					container.scrollRectToVisible(pane.getBounds());
				}
			}
		}
	}

	protected void setFirstColumnWidth(int width) {
		// Stored so tables built later and reinit events use it; equal min and max pin the column
		// to exactly this width.
		labelWidth = width;
		for (Component c : container.getComponents()) {
			JXTaskPane pane = (JXTaskPane) c;
			PropertyTable table = (PropertyTable) pane.getContentPane()
					.getComponent(0);
			table.getColumnModel().getColumn(0).setMaxWidth(width);
			table.getColumnModel().getColumn(0).setMinWidth(width);
			table.doLayout();
			table.repaint();
		}
	}

	public void cancelEditing() {
		endEdits(true);
	}

	public void stopEditing() {
		endEdits(false);
	}

	public void endEdits(boolean cancel) {
		// Cancel drops the typed value; stop commits it through setValueAt.
		for (int ct = 0; ct < container.getComponentCount(); ct++) {
			JXTaskPane pane = (JXTaskPane) container.getComponent(ct);
			PropertyTable table = (PropertyTable) pane.getContentPane()
					.getComponent(0);
			if (table.isEditing()) {
				if (cancel){
					table.getCellEditor().cancelCellEditing();
				} else {
					table.getCellEditor().stopCellEditing();
				}
			}
		}
	}

	public IActionContext getContext() {
		return context;
	}

	public void expandFirstHeading() {
		// Requires at least one pane; with animation off the first pane opens at once.
		JXTaskPane jxTaskPane = (JXTaskPane)container.getComponent(0);
		jxTaskPane.setAnimated(false);
		jxTaskPane.setCollapsed(false);
		jxTaskPane.setAnimated(true);
	}

	public void setSuppressUpdatesWhenNotShowing(boolean flag) {
		// Takes effect from the next update call.
		suppressUpdates = flag;
	}
	
	public boolean getSuppressUpdatesWhenNotShowing(){
		return suppressUpdates;
	}

	public JComponent getComponent() {
		return this;
	}
}
