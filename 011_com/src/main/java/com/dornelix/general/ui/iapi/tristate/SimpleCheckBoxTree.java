/*
 * Shows a set of options as a checkbox tree, optionally grouped into one level of labeled parents,
 * and keeps the chosen options in a single set. Leaves read and write that set directly, so
 * setValues only changes the set and repaints, while setValueOptions rebuilds the nodes and the
 * model. A click on any row toggles its node and fires the widget's action. The renderer paints
 * each node with one shared tri-state checkbox.
 */
package com.dornelix.general.ui.iapi.tristate;

import com.dornelix.general.core.iapi.collection.Aggregator;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.AbstractMultipleWidget;
import com.dornelix.general.ui.iapi.widgets.IMultipleWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A Tree of checkboxes allowing multiple selected options.
 */
public class SimpleCheckBoxTree<T> extends AbstractMultipleWidget<T> implements IMultipleWidget<T>
{
	JTree tree;
	DefaultTreeModel model;
	List<T> options = null;
	/**
	 * The live selection: leaves consult it on every paint, and getValues hands back this same
	 * set.
	 */
	Set<T> selected = CollectionUtilities.createHashSet();
	/**
	 * Maps an option to its group key; null means no grouping.
	 */
	Aggregator<T, String> aggregator;
	

	public SimpleCheckBoxTree()
	{
		this(null, null);
	}
	
	public SimpleCheckBoxTree(Aggregator<T, String> aggregator)
	{
		this(null, aggregator);
	}
	
	public SimpleCheckBoxTree(AbstractInspectorAction<Collection<T>> action)
	{
		this(action, null);
	}
	
	public SimpleCheckBoxTree(AbstractInspectorAction<Collection<T>> action, Aggregator<T, String> aggregator)
	{
		super(action);
		this.aggregator = aggregator;
		
		tree = new JTree();
		tree.setCellRenderer(new TreeCellRenderer() 
		{
			// One box is reused for every row, so each call sets its text, tooltip, enabled flag
			// and state.
			TriStateCheckBox box = new TriStateCheckBox();
			@Override public Component getTreeCellRendererComponent(JTree tree, Object value,
					boolean selected, boolean expanded, boolean leaf, int row,
					boolean hasFocus) 
			{
	            box.setBackground(tree.getBackground());
	            if(value instanceof TriStateTreeNode)
	            {
	            	TriStateTreeNode node = (TriStateTreeNode)value;
	            	box.setText(node.getLabel());
	            	box.setToolTipText(node.getToolTipText());
					box.setEnabled(node.isEnabled());
					box.setState(node.getState());
	            }
	            else 
	            {
	            	// Any value that is not a TriStateTreeNode is drawn disabled and unchecked.
	            	box.setText(value.toString());
					box.setEnabled(false);
					box.setToolTipText("");
					box.setState(TriState.UNSELECTED);
	            }
	            return box;
			}
		});
		
		tree.addMouseListener(new MouseAdapter()
		{
			@Override public void mousePressed(MouseEvent e)
			{
				// A click anywhere inside a row's bounds counts, not only a click on the box.
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
	            if(path != null)
	            {
	            	TriStateTreeNode node = (TriStateTreeNode)path.getLastPathComponent();
	            	
	            	// MIXED goes to SELECTED, as UNSELECTED does; only SELECTED toggles off.
	            	switch(node.getState())
	            	{
	            	case MIXED:
	            	case UNSELECTED:
	            		node.setState(TriState.SELECTED);
	            		break;
	            	case SELECTED:
	            		node.setState(TriState.UNSELECTED);
	            		break;
	            	}
	            	
	                e.consume();
	                // Fired after the toggle, so getValues already reflects it.
	                fireAction();
	            }
			}
		});
		
		tree.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override public void mouseMoved(MouseEvent e)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
	            if(path != null)
	                tree.setToolTipText(((TriStateTreeNode)path.getLastPathComponent()).getToolTipText());
	            else 
	                tree.setToolTipText(null);
	            
	            e.consume();
			}
		});
		
		/*
		 * Clicks never expand or collapse nodes
		 */
		tree.setToggleClickCount(0);
		
		setLayout(new BorderLayout());
		add(tree, BorderLayout.CENTER);
	}
	
	@Override public void setValueOptions(Collection<? extends T> values)
	{
		// Rebuilds only when the options differ as sets. For example, [a, b] followed by [b, a, a]
		// keeps the old tree and the old order.
		if(tree != null && (options == null || !new HashSet<T>(values).equals(new HashSet<T>(options))))
		{
			options = new ArrayList<T>(values);
			
			// The root is labeled "All" and exists even when there are no options.
			TriStateTreeParent root = new TriStateTreeParent("All")
			{
				@Override protected void notifyChanged()
				{
					model.nodeChanged(this);
				}
			};
			
			if(aggregator != null)
			{
				Map<String, List<T>> groups = CollectionUtilities.aggregate(options, aggregator);
				
				if(groups.size() > 1) // group only when there's more than one group
				{
					// Ties each parsed label object to the exact key it came from, which
					// getLabelAndPriority can't always restore; for example, "01_x" comes back as
					// "1_x".
					final Map<OrderedLabel, String> rawKeys = new IdentityHashMap<OrderedLabel, String>();
					List<OrderedLabel> groupLabels = CollectionUtilities.convertToList(groups.keySet(), new Converter<String, OrderedLabel>()
					{
						@Override public OrderedLabel convert(String value)
						{
							OrderedLabel orderedLabel = new OrderedLabel(value);
							rawKeys.put(orderedLabel, value);
							return orderedLabel;
						}
					});
					
					// Unprefixed groups come first, then numbered ones by number; the displayed
					// names drop the prefix.
					QuickSort.<OrderedLabel>sort(groupLabels);
					for(OrderedLabel label : groupLabels)
					{
						// The map is keyed by the raw group string, kept for each label when it was
						// made.
						List<TriStateTreeLeaf> leaves = createLeaves(groups.get(rawKeys.get(label)));
						
						TriStateTreeParent parent = new TriStateTreeParent(label.getLabel(), leaves)
						{
							@Override protected void notifyChanged()
							{
								model.nodeChanged(this);
							}
						};
						
						root.addChild(parent);
					}
				}
				else
					root.setChildren(createLeaves(options));
			}
			else
				root.setChildren(createLeaves(options));
			
			// Each rebuild gives the tree a new model, and the old nodes are dropped.
			model = new DefaultTreeModel(root);
			tree.setModel(model);
		}
	}
	
	@Override public Collection<? extends T> getValueOptions()
	{
		return options;
	}
	
	private List<TriStateTreeLeaf> createLeaves(List<T> list) 
	{
		// Each leaf captures its option and hands label, tooltip and enabled to the overridable
		// hooks below.
		List<TriStateTreeLeaf> leaves = new ArrayList<TriStateTreeLeaf>();
		for(final T object : list)
		{
			leaves.add(new TriStateTreeLeaf()
			{

				@Override public String getLabel() 
				{
					return SimpleCheckBoxTree.this.getLabel(object);
				}

				@Override public String getToolTipText() 
				{
					return SimpleCheckBoxTree.this.getToolTip(object);
				}

				@Override public boolean isEnabled() 
				{
					return SimpleCheckBoxTree.this.isEnabled(object);
				}

				@Override public TriState getState() 
				{
					// The state is read from the selection set each time, so a leaf never holds
					// its own copy.
					return selected != null && selected.contains(object) ? TriState.SELECTED : TriState.UNSELECTED;
				}

				@Override public void setState(TriState state) 
				{
					// MIXED leaves the set unchanged but still notifies the parent and the model.
					if(state == TriState.SELECTED)
					{
						if(!selected.contains(object))
							selected.add(object);
					}
					else if(state == TriState.UNSELECTED)
						selected.remove(object);
					
					// Notifies the parent, then asks the model to repaint this row.
					parent.childChanged(this);
					model.nodeChanged(this);
				}
			});
		}
		
		return leaves;
	}
	
	/**
	 * Overridable hook; the default shows the option's toString.
	 */
	protected String getLabel(T object) 
	{
		return object.toString();
	}
	
	protected String getToolTip(T object)
	{
		return null;
	}
	
	protected boolean isEnabled(T object)
	{
		return true;
	}
	
	@Override public void setValues(Collection<T> value)
	{
		List<T> list;
		// A null value clears the selection.
		if(value == null)
			list = Collections.emptyList();
		else
			list = CollectionUtilities.createArrayList(value);
		
		if(selected != null)
		{
			// retainAll is called before the || so it always runs. For example, {a, b} given [b,
			// c] adds c, drops a, ends as {b, c} and repaints.
			boolean changed = selected.addAll(list);
			changed = (selected.retainAll(list) || changed);
			if(changed && tree != null)
				tree.repaint();
		}
	}
	
	@Override public Collection<T> getValues()
	{
		// Returns the live set itself, not a copy, so changes to it change the checked boxes.
		return selected;
	}
	
	/**
	 * Sample option type for main, grouped by its group field and shown as last name, then first
	 * name.
	 */
	private static class Person
	{
		public String firstName;
		public String lastName;
		public String group;

		public Person(String firstName, String lastName, String group)
		{
			this.firstName = firstName;
			this.lastName = lastName;
			this.group = group;
		}
		
		@Override public String toString()
		{
			return lastName + ", " + firstName;
		}
	}
	
	/**
	 * Demo with seven people in two groups and three preselected, so each group has some but not
	 * all of its members checked.
	 */
	public static void main(String[] args) throws Exception
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		List<Person> people = CollectionUtilities.createArrayList();
		people.add(new Person("Fred", "Smith", "Group1"));
		people.add(new Person("Bob", "Gregory", "Group1"));
		people.add(new Person("Uncle", "Orpheus", "Group1"));
		people.add(new Person("Sally", "Struthers", "Group1"));
		people.add(new Person("Fred", "Flintstone", "Group2"));
		people.add(new Person("Peter", "PaulAndMary", "Group2"));
		people.add(new Person("Curious", "George", "Group2"));
		
		Set<Person> selectedPeople = CollectionUtilities.createHashSet();
		selectedPeople.add(people.get(1));
		selectedPeople.add(people.get(3));
		selectedPeople.add(people.get(5));
		
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(20, 20, 20, 20));
		panel.setLayout(new BorderLayout());
		SimpleCheckBoxTree<Person> tree = new SimpleCheckBoxTree<Person>(new Aggregator<Person, String>()
		{
			@Override public String getGroup(Person object)
			{
				return object.group;
			}
		});
		tree.setValueOptions(people);
		tree.setValues(selectedPeople);
		tree.setPreferredSize(new Dimension(200, 200));
		panel.add(tree, BorderLayout.CENTER);
		frame.setContentPane(panel);
		frame.pack();
		frame.setVisible(true);
	}
}
