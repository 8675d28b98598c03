/*
 * Builds a wizard page for choosing which XML nodes become data columns. The page shows the
 * source's metadata as a tree on the left and the chosen column definitions on the right, one row
 * each with a data type chooser. A single click in the tree sets `selectedElement`, and a double
 * click also adds nodes to the source. The move and remove buttons then edit the source's column
 * list, and after each edit the right panel is rebuilt. `willTransitionTo` must run before the
 * tree is usable, since it swaps in a tree built from the current metadata. Advancing needs at
 * least one column and a successful asynchronous data fetch.
 */
package com.dornelix.general.data.ui.iapi.xml;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.iapi.xml.MetaDataElement;
import com.dornelix.general.data.core.iapi.xml.XMLColumnDefinition;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class XW2_MetaDataPane extends XMLDataWizletPane {
	/**
	 * Replaced on every `willTransitionTo`, so listeners or selection set on an earlier tree do
	 * not carry over.
	 */
	JTree tree;
	JSplitPane splitPane;
	JPanel displayedNodesPanel;
	Label valueLabel;
	/**
	 * Held as a new `XMLColumnDefinition` wrapper rather than the tree node. Matching against the
	 * source's list, via `indexOf` and `contains`, and against row panels therefore depends on
	 * `equals`. It can be non-null while not in the list, which disables the move and remove
	 * actions.
	 */
	XMLColumnDefinition selectedElement;

	public XW2_MetaDataPane() {
		setLayout(new BorderLayout());
		String message = Messages.getString("XW2_MetaDataPane0"); //$NON-NLS-1$
		TextArea area = new TextArea(message, false);
		area.setBorder(new EmptyBorder(2, 2, 4, 2));
		area.setBackground(getBackground());
		area.setSize(new Dimension(400, 200));

		add(area, BorderLayout.NORTH);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setName("SplitPane"); //$NON-NLS-1$

		tree = new JTree();
		tree.setName("XMLTree"); //$NON-NLS-1$
		SubxScrollPane scroller = new SubxScrollPane(tree);
		scroller.setName("XMLTreeScrollPane"); //$NON-NLS-1$
		splitPane.add(scroller, JSplitPane.LEFT);

		JPanel rightPanel = new JPanel(new BorderLayout());

		displayedNodesPanel = new JPanel();
		displayedNodesPanel.setName("DisplayedNodesPanel"); //$NON-NLS-1$
		displayedNodesPanel.setBackground(Color.WHITE);
		displayedNodesPanel.setLayout(new BoxLayout(displayedNodesPanel,
				BoxLayout.Y_AXIS));
		scroller = new SubxScrollPane(displayedNodesPanel);
		scroller.setName("DisplayedNodesScrollPane"); //$NON-NLS-1$

		rightPanel.add(new HeaderPanel(), BorderLayout.NORTH);
		rightPanel.add(scroller, BorderLayout.CENTER);

		splitPane.add(rightPanel, JSplitPane.RIGHT);

		add(splitPane, BorderLayout.CENTER);

		JPanel panel = new JPanel(new MigLayout());
		Label label = new Label(Messages.getString("XW2_MetaDataPane7")); //$NON-NLS-1$
		// Blank text of this length gives the label an initial preferred width before any node
		// value is shown.
		valueLabel = new Label("                                     "); //$NON-NLS-1$

		panel.add(label, ""); //$NON-NLS-1$
		panel.add(valueLabel, "growx 100, push"); //$NON-NLS-1$

		// The action name "MoveUp" pairs with `actionDoMoveUp` and `actionCanMoveUp` below, and
		// likewise "MoveDown" and "Remove" pair with their methods.
		SimpleWidgetAction<Void> action = new SimpleWidgetAction<Void>(
				Messages.getString("XW2_MetaDataPane11"), "MoveUp", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		Button<Void> button = new Button<Void>(action);
		panel.add(button, ""); //$NON-NLS-1$

		action = new SimpleWidgetAction(Messages
				.getString("XW2_MetaDataPane14"), "MoveDown", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		button = new Button(action);
		panel.add(button, ""); //$NON-NLS-1$

		action = new SimpleWidgetAction(Messages
				.getString("XW2_MetaDataPane17"), "Remove", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(action);
		button = new Button(action);
		panel.add(button, ""); //$NON-NLS-1$
		add(panel, BorderLayout.SOUTH);
	}

	@Override
	public void willTransitionTo(boolean isNext) {
		super.willTransitionTo(isNext);
		MetaDataElement metaData;
		// On failure the root cause's message is shown in an error dialog and an empty tree is
		// used, so the page still lays out.
		try {
			metaData = getSource().getMetaData();
		} catch (TwoDimensionalDataSourceException e) {
			metaData = null;
			Throwable t = ExceptionUtilities.getRootCause(e);
			JOptionPane.showMessageDialog(this, Printf.format(Messages
					.getString("XW2_MetaDataPane38"), //$NON-NLS-1$
					t.getMessage()), Messages.getString("XW2_MetaDataPane39"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		if (metaData != null) {
			tree = new DataTree(metaData);
			((DataTree) tree).setSingleClickInspectorAction(new SimpleWidgetAction<MetaDataElement>("Select",this));
			((DataTree) tree).setDoubleClickInspectorAction(new SimpleWidgetAction<MetaDataElement>("AddNode",this));
		} else {
			tree = new JTree();
		}
		SubxScrollPane scroller = new SubxScrollPane(tree);
		// Adding at LEFT replaces the split pane's existing left component instead of stacking a
		// second one, and the divider is reset to 160 pixels.
		splitPane.add(scroller, JSplitPane.LEFT);
		splitPane.setDividerLocation(160);
		updateRightPanelContents();
	}

	@Override
	public void transition(boolean isNext, final XWizard.Transition transition) {
		if (isNext) {
			// Forward moves wait for the wizard context to fetch data. The transition is accepted
			// only when a non-null result arrives and vetoed on null. Backward moves go straight
			// to the superclass.
			getWizardContext().fetchData(new AbstractAsyncCallback<ITwoDimensionalData>() {
				@Override
				public void success(ITwoDimensionalData value) {
					if (value != null) {
						transition.accept();
					} else {
						transition.veto();
					}
				}
			});
		} else {
			super.transition(isNext, transition);
		}
	}

	public void actionDoMoveUp(IWidget<Void> button) {
		getSource().moveColumnDefinition(selectedElement, -1);
		updateRightPanelContents();
	}

	public boolean actionCanMoveUp() {
		// Index 0 (already first) and -1 (not in the list) both disable the action. For example,
		// in a three-column list only indexes 1 and 2 can move up.
		if ((selectedElement != null)
				&& (getSource().getColumnDefinitions().indexOf(selectedElement) > 0)) {
			return (true);
		}
		return (false);
	}

	public void actionDoMoveDown(IWidget<Void> button) {
		getSource().moveColumnDefinition(selectedElement, 1);
		updateRightPanelContents();
	}

	public boolean actionCanMoveDown() {
		if (selectedElement != null) {
			int index = getSource().getColumnDefinitions().indexOf(
					selectedElement);
			// Disabled when absent from the list or already last. With three columns, index 2
			// gives false and indexes 0 and 1 give true.
			if ((index < 0)
					|| (index == (getSource().getColumnDefinitions().size() - 1))) {
				return (false);
			}
			return (true);
		}
		return (false);
	}

	public void actionDoRemove(IWidget<Void> button) {
		if (selectedElement != null) {
			getSource().removeColumnDefinition(selectedElement);
			updateRightPanelContents();
		}
	}

	public boolean actionCanRemove() {
		if ((selectedElement != null)
				&& (getSource().getColumnDefinitions().contains(selectedElement))) {
			return (true);
		} 
		return (false);
	}

	public void actionDoSelect(IWidget<MetaDataElement> inspector) {
		MetaDataElement element = inspector.getValue();
		// Each call builds a fresh wrapper from the tree node, and clicking empty space (a null
		// value) clears the selection.
		selectedElement = (element != null) ? new XMLColumnDefinition(element) : null;
	}
	
	public void actionDoAddNode(IWidget<MetaDataElement> inspector) {
		// Selecting first lets the newly added node be highlighted once the rows are rebuilt.
		actionDoSelect(inspector);
		MetaDataElement element = inspector.getValue();
		if (element != null) {
			getSource().addDisplayNodes(element);
		}
		updateRightPanelContents();
	}

	private void updateRightPanelContents() {
		// Rebuilds every row from the source's current list, so rows never hold a stale order
		// after a move or remove.
		displayedNodesPanel.removeAll();
		List<XMLColumnDefinition> list = getSource().getColumnDefinitions();

		for (Iterator<XMLColumnDefinition> it = list.iterator(); it.hasNext();) {
			EntryPanel panel = new EntryPanel(it.next());
			displayedNodesPanel.add(panel);
		}
		// Vertical glue soaks up spare height in the BoxLayout, keeping rows packed at the top.
		displayedNodesPanel.add(Box.createVerticalGlue());
		revalidate();
		repaint();
		update();
	}

	/**
	 * Resolves the stored definition back to a live metadata node by path. Callers must ensure
	 * `selectedElement` is non-null, and the checked source exception is rethrown unchecked.
	 */
	protected MetaDataElement getSelectedElement() 
	{
		try
		{
			return (getSource().getMetaData().findElement(
					selectedElement.getPath()));
		}
		catch ( TwoDimensionalDataSourceException E )
		{
			throw new RuntimeException( E );
		}
	}

	@Override
	protected void _update() {
		super._update();

		if (selectedElement != null) {
			MetaDataElement element = getSelectedElement();
			if (element != null) {
				// A node without a value shows an empty label rather than "null".
				valueLabel.setText((element.getNodeValue() != null) ? element
						.getNodeValue()
						: ""); //$NON-NLS-1$
			} else {
				valueLabel.setText(""); //$NON-NLS-1$
			}
		} else {
			valueLabel.setText(""); //$NON-NLS-1$
		}
		// Only `IUpdatable` children are refreshed, which lets the trailing glue component be
		// skipped.
		int end = displayedNodesPanel.getComponentCount();
		for (int ct = 0; ct < end; ct++) {
			Component comp = displayedNodesPanel.getComponent(ct);
			if (comp instanceof IUpdatable) {
				((IUpdatable) comp).update();
			}
		}
	}

	/**
	 * Keeps the tree selection in step with a row clicked on the right. It relies on the
	 * definition's path resolving in the current metadata.
	 */
	protected void setSelectedElement(XMLColumnDefinition selected) {
		selectedElement = selected;
		MetaDataElement element = getSelectedElement();
		tree.setSelectionPath(new TreePath(element.getPathToRoot()));
		update();
	}

	public boolean canAdvance() {
		if (super.canAdvance() == true) {
			// An empty column list blocks advancing even when the superclass allows it.
			if (getSource().getColumnDefinitions().size() > 0) {
				return (true);
			}
		}
		return (false);
	}

	// inner class
	private class HeaderPanel extends JPanel {
		public HeaderPanel() {
			setName("HeaderPanel"); //$NON-NLS-1$
			setLayout(new MigLayout("","[][]"));
			setBorder(new EmptyBorder(2, 2, 2, 2));
			setBackground(Color.WHITE);
			add(new Label(Messages.getString("XW2_MetaDataPane49")),"growx 65"); //$NON-NLS-1$
			add(new Label(Messages.getString("XW2_MetaDataPane51")),"growx 35"); //$NON-NLS-1$
		}
	}

	// Inner Class
	public class EntryPanel extends JPanel implements IUpdatable {
		Label nameLabel;
		ComboBox<DataType> typeCombo;
		SimpleWidgetAction<DataType> typeAction;
		XMLColumnDefinition element;
		boolean selected;

		public EntryPanel(final XMLColumnDefinition element) {
			this.element = element;
			setBorder(new EmptyBorder(2, 2, 2, 2));
			setBackground(Color.WHITE);
			setLayout(new MigLayout("","[][]"));
			// Registered on both the row and its name label, so a left press on either selects
			// this definition.
			MouseAdapter listener = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						XW2_MetaDataPane.this.setSelectedElement(element);
					}
				}
			};
			addMouseListener(listener);
			nameLabel = new Label(element.getLeafName());
			nameLabel.addMouseListener(listener);
			typeAction = new SimpleWidgetAction<DataType>("SetDataType", this); //$NON-NLS-1$
			typeCombo = new ComboBox<DataType>(typeAction);
			add(nameLabel,"growx 65");
			add(typeCombo,"growx 35");
			// Caps the height at the chooser's preferred height so the vertical BoxLayout does not
			// stretch rows to fill the pane.
			setMaximumSize(new Dimension(1000, typeCombo.getPreferredSize().height));
		}

		public void actionDoSelectNode() {
			XW2_MetaDataPane.this.setSelectedElement(element);
		}

		public void update() {
			typeAction.update();
			// The `selected` flag caches the last state, so the background changes and repaints
			// only when selection actually changes.
			boolean isSelected = ObjectUtilities.equals(element,
					selectedElement);
			if (isSelected != selected) {
				selected = isSelected;
				if (selected) {
					setBackground(sSelectedBackground);
				} else {
					setBackground(Color.WHITE);
				}
				repaint();
			}
		}

		public XMLColumnDefinition getElement() {
			return (element);
		}

		public void actionDoSetDataType(IWidget<DataType> combo) {
			element.setDataType(combo.getValue());
		}

		public void actionUpdateSetDataType(SimpleWidgetAction<DataType> action) {
			action.setCurrentValue(element.getDataType());
		}

		public Collection<DataType> actionGetOptionsSetDataType() {
			// Every `DataType` constant is offered as a choice.
			return (Arrays.asList(DataType.values()));
		}

	}

	private static final Color sSelectedBackground =SubxColors.getArmedMenuItemBackground();
}
