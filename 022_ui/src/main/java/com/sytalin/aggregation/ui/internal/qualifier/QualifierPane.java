/*
 * Shows an aggregation's qualifier, a tree of logical and comparator terms, as nested tiles and
 * lets the user edit it with dropdowns, argument widgets and drag-and-drop. setContext hooks
 * listeners onto the matrix and model frame, and each reported change reaches update, which
 * re-reads the aggregation and its root term and calls rebuild. rebuild and build map every term
 * to a freshly created tile. While a drag is in progress, the drop target keeps the term being
 * dragged in dragger and edits the qualifier field directly, rebuilding the tiles as the pointer
 * moves. commit later writes that field back to the aggregation asynchronously. The drag state
 * lives in shared fields (source, originalDragParent, originalDragIndex, createdNewRoot), which
 * tiles set when a drag starts and the drop target reads and resets.
 */
package com.sytalin.aggregation.ui.internal.qualifier;

import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.qualifier.Comparator;
import com.sytalin.aggregation.core.api.qualifier.XComparatorQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XExpression;
import com.sytalin.aggregation.core.api.qualifier.XLogicalQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.aggregation.ui.api.FieldList;
import com.sytalin.aggregation.ui.internal.DataSourcePane;
import com.sytalin.aggregation.ui.internal.Images;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.grid.IMatrixPane;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.dnd2.IDragSource;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler;
import com.dornelix.jdbc.core.iapi.SQLUtilities;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class QualifierPane extends JPanel implements IMatrixPane
{
	public QualifierPane()
	{
		setLayout(new BorderLayout());
		// No context is set yet, so this shows the no-aggregation label until setContext supplies
		// one.
		update();
	}

	public boolean canShow()
	{
		return AggregatorLicensee.isLicensed();
	}

	public Component getComponent()
	{
		return this;
	}

	public void repaintSelection()
	{
		repaint();
	}
	
	/**
	 * Listeners and the drop target are installed only when the context has a matrix; otherwise
	 * the context is stored and the display stays as it was. The wrapped listener objects are held
	 * in this pane's fields.
	 */
	public void setContext(Context aContext)
	{
		context = aContext;
		final QMatrix matrix = context.getMatrix();
		if (matrix != null)
		{
			matrix.addListener(WeakReferenceListener.create(propertyListener));
			context.getModelFrame().addListener(WeakReferenceListener.create(selectionListener));
			SubxDragSupport.setupDropTarget(this, target);
			update();
		}
	}
	
	public Context getContext()
	{
		return context;
	}

	public Set<Class<?>> getAllInterfaces()
	{
	    return AdaptableUtilities.defaultGetAllInterfaces(this);
	}

	public <T> T getInterface(Class<T> aClass)
	{
	    return AdaptableUtilities.defaultGetInterface(this, aClass);
	}

	/**
	 * The change is posted as an InsignificantAfterChange, and its after() hands update to
	 * SwingUtilities.invokeLater, so update and rebuild run on the Swing event thread whichever
	 * thread reported the change.
	 */
	private void updateAfterInUIThread()
	{
		new InsignificantAfterChange()
		{
			@Override
			public void after()
			{
				SwingUtilities.invokeLater(new Runnable() { public void run() { QualifierPane.this.update(); } } );
			}
		}.post();
	}

	/**
	 * The aggregation is found by asking the matrix for its QAggregationMatrix interface; when
	 * there is none, both aggregation and qualifier are cleared so rebuild shows the warning
	 * label.
	 */
	private void update()
	{
		QAggregationMatrix agg = null;
		if (context != null)
			agg = context.getMatrix().getInterface(QAggregationMatrix.class);
		if (agg != null)
		{
			aggregation = agg;
			aggregation.addListener(listener);
			qualifier = agg.getQualifier();
		} else
		{
			qualifier = null;
			aggregation = null;
		}
		
		rebuild();
	}
	
	/**
	 * Walks the component tree depth first; every Swing child is itself a Container, so nested
	 * panels, labels and buttons are all reached by recursion.
	 */
	protected void setEnabled(Container container, boolean enabled)
	{
		container.setEnabled(enabled);
		for (int ct = 0; ct < container.getComponentCount(); ct++)
		{
			Component component = container.getComponent(ct);
			if (component instanceof Container)
				setEnabled((Container) component, enabled);
			else
				component.setEnabled(enabled);
		}
	}
	
	/**
	 * Picks one of three displays: a warning when there is no aggregation, a drop-here label when
	 * there is no qualifier, or the tile tree. The tree panel is kept between rebuilds and only
	 * emptied, but map is recreated, so every tile is built anew. Editing is enabled only when the
	 * aggregation reports canModifyAggregation.
	 */
	private void rebuild()
	{
		map = null;
		
		if (aggregation == null)
		{
			removeAll();
			tree = null;
			add(new JLabel(Messages.getString("QualifierPane_NoAggregationWarning")));
		} else if (qualifier == null)
		{
			removeAll();
			tree = null;
			add(new JLabel(Messages.getString("QualifierPane_DropHereLabel")));
		} else
		{
			if (tree == null)
			{
				removeAll();
				tree = new TreePanel();
				tree.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						// A press on the tree background, outside any tile, clears the selection;
						// tiles select their own term in Tile.mousePressed.
						setSelectedTerm(null);
					}
				});
				final JScrollPane pane = new JScrollPane(tree);
				pane.setBorder(null);
				add(pane);
			} else
				tree.removeAll();
	
			map = CollectionUtilities.createHashMap();
			// The root is built with a null parent, so map.get(null) yields null and the root tile
			// is added with no parent tile.
			build(CollectionUtilities.singletonList(qualifier), null);
		}
		setEnabled(this, aggregation != null && aggregation.canModifyAggregation());
		revalidate();
		repaint();
	}
	/**
	 * Depth first: each term's tile is added under its parent's tile, then a logical term's
	 * children are built beneath it. Because map is emptied on each rebuild, the reparent branch
	 * runs only if a term equal to one already placed turns up again in the same pass.
	 */
	private void build(List<XQualifierTerm> terms, XQualifierTerm parent)
	{
		final JComponent parentTile = map.get(parent);
		for (XQualifierTerm term : terms)
		{
			JComponent tile = map.get(term);
			if (tile == null)
			{
				tile = createTile(term);
				map.put(term, tile);
				tree.add(tile, parentTile);
			} else 
				tree.reparent(tile, parentTile);

			if (term instanceof XLogicalQualifierTerm)
				build(((XLogicalQualifierTerm)term).getTerms(), term);
		}
	}
	
	/**
	 * Terms that are neither logical nor comparator get a plain bordered label; it is not a Tile,
	 * so it cannot be dragged or selected.
	 */
	private JComponent createTile(XQualifierTerm term)
	{
		if (term instanceof XLogicalQualifierTerm)
			return new LogicalTile((XLogicalQualifierTerm)term);
		else if (term instanceof XComparatorQualifierTerm)
			return new ComparatorTile((XComparatorQualifierTerm)term);
		else
		{
			final JLabel item = new JLabel();
			item.setText(term.getShortString());
			item.setBackground(Color.white);
			item.setOpaque(true);
			item.setBorder(new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(2, 2, 2, 2)));
			return item;
		}
	}

	/**
	 * Does nothing when the model frame has no document. Otherwise setQualifier runs as an
	 * asynchronous "Modify Qualifier" operation, and the optional rebuild is posted back to the
	 * Swing thread from inside that operation.
	 */
	private void commit(final boolean rebuild)
	{
		if (context.getModelFrame().getDocument() != null)
		{
			AsyncUtilities.runOperation(this, "Modify Qualifier", context, new VoidOperation()
			{
				public void execute()
				{
					aggregation.setQualifier(qualifier);
					if (rebuild)
						SwingUtilities.invokeLater(new Runnable() { public void run() { QualifierPane.this.rebuild(); } });
				}
    		});
		}
	}

    /**
     * Returns null unless this pane's context is the current one and holds a QualifierSelection,
     * so no tile is painted as selected while another context is active.
     */
    public XQualifierTerm getSelectedTerm()
    {
        ISelection s = getContext().getSelection();
		if (getContext().isCurrentContext() && s instanceof QualifierSelection)  
            return ((QualifierSelection)s).getTerm();
        return null;
    }
    
    /**
     * A null term stands for "nothing selected"; the repaint refreshes the selection borders that
     * tiles compute while painting.
     */
    public void setSelectedTerm(XQualifierTerm term)
    {
        getContext().setCurrentSelection(new QualifierSelection(this, term));
        repaint();
    }
    
    public void didShowPane()
    {
        context.setCurrentSelection(new QualifierSelection(this, null));
    }
    
	/**
	 * True when term equals ancestor or lies anywhere in its subtree. Tiles use it to highlight a
	 * selected logical term together with all its children, and dragOver uses it to keep a term
	 * from being dropped inside itself.
	 */
	private boolean isDescendantOf(XQualifierTerm ancestor, XQualifierTerm term)
	{
		if (ancestor == null)
			return false;
		else if (ancestor.equals(term))
			return true;
		else if (ancestor instanceof XLogicalQualifierTerm)
		{
			for (final XQualifierTerm child : ((XLogicalQualifierTerm)ancestor).getTerms())
				if (isDescendantOf(child, term))
					return true;
			return false;
		} else
			return false;
	}

	/**
	 * Finds the logical term that directly contains child, searching depth first. It returns null
	 * when child is the root (compared by identity), when root is a leaf, or when child is not
	 * found.
	 */
	protected XLogicalQualifierTerm getParent(XQualifierTerm root, XQualifierTerm child)
	{
		if (root == child)
			return null;
		else if (root instanceof XLogicalQualifierTerm)
		{
			final XLogicalQualifierTerm parent = (XLogicalQualifierTerm)root;
			if (parent.containsTerm(child))
				return parent;
			else
			{
				for (XQualifierTerm kid : parent.getTerms())
				{
					XLogicalQualifierTerm result;
					if ((result = getParent(kid, child)) != null)
						return result;
				}
				return null;
			}
		} else
			return null;
	}
	
	/**
	 * Lays out the field name (argument 0), the comparator dropdown, and one editor for each
	 * remaining argument.
	 */
	private class ComparatorTile extends Tile
	{
		public ComparatorTile(XComparatorQualifierTerm term)
		{
			super(term);
			rebuildComparator();
		}

		private void addWithSpacing(Component component)
		{
			add(Box.createRigidArea(new Dimension(4, 0)));
			add(component);
		}

		/**
		 * removeAll also drops the handle spacer added by the Tile constructor, so index 0 becomes
		 * the 10-pixel spacer and index 1 the field label, which is the layout shouldDrag relies
		 * on.
		 */
		private void rebuildComparator()
		{
			removeAll();
			
			add(Box.createRigidArea(new Dimension(10, 0)));
			add(new JLabel(SQLUtilities.unsqlify(getTerm().getArguments().get(0).toString())));
			addWithSpacing(new DropdownLabel<Comparator>(new DropdownLabel.DropdownSource<Comparator>()
			{
				public Comparator getValue()
				{
					return getTerm().getComparator();
				}
				public List<Comparator> getValues()
				{
					return Arrays.asList(Comparator.values());
				}
				// Changing the comparator can change its argument count and delimiter, so the tile
				// lays itself out again after the commit.
				public void setValue(Comparator value)
				{
					getTerm().setComparator(value);
					commit(false);
					rebuildComparator();
				}
			}));
			// a variable argument count means a list of values rather than a range
			final JLabel delimiter = new JLabel(getTerm().getComparator().getArgCount() == -1 ? "," : Messages.getString("QualifierPane_AndLabel"));
			// Starts at 1 because argument 0 is the field. For arguments [field, a, b, c] it shows
			// a, delimiter, b, delimiter, c.
			for (int ct = 1; ct < getTerm().getArguments().size(); ct++)
			{
				if (ct > 1)
					addWithSpacing(new JLabel(delimiter.getText()));
				// Copied into a final local so each callback and button acts on its own argument
				// position.
				final int index = ct;
				final XExpression expression = getTerm().getArguments().get(ct);
				addWithSpacing(FieldWidget.create(getTerm(), expression, new FieldWidget.Callback()
				{
					public void callBack(XExpression expression)
					{
						getTerm().setArgument(index, expression);
						commit(false);
					}
				}));
				
				// Variable-count comparators get plus and minus buttons after each value. Plus
				// inserts the default argument just after this one, at index + 1, and minus
				// removes this one.
				if (getTerm().getComparator().getArgCount() == -1)
				{
					final JPanel panel = new JPanel();
					panel.setBackground(Color.white);
					panel.setLayout(new GridLayout(2, 1));
					final JButton add = new JButton(new AbstractSubxAction()
					{
						protected void performAction(ActionEvent e)
						{
							getTerm().addArgument(index + 1, getTerm().getDefaultArgument());
							commit(false);
						}
					});
					final JButton subtract = new JButton(new AbstractSubxAction()
					{
						protected void performAction(ActionEvent e)
						{
							getTerm().removeArgument(index);
							commit(false);
						}
					});
					add.setMargin(new Insets(0, 0, 0, 0));
					subtract.setMargin(new Insets(0, 0, 0, 0));
					add.setIcon(sPlusIcon);
					subtract.setIcon(sMinusIcon);
					panel.add(add);
					// The list holds the field plus the values, so a size above 2 means at least
					// two values; the last remaining value cannot be removed.
					if (getTerm().getArguments().size() > 2)
						panel.add(subtract);
					add(panel);
				}
			}
			// Marks the tile for layout again after its children have been replaced.
			invalidate();
		}

		/**
		 * A press counts as a drag start when it lies left of the field label's right edge,
		 * covering the spacer and the field name; presses further right are left to the dropdown
		 * and argument widgets.
		 */
		protected boolean shouldDrag(double xCoordinate)
		{
			if (xCoordinate < getComponent(1).getX() + getComponent(1).getWidth())
				return true;
			else 
				return false;
		}

		public XComparatorQualifierTerm getTerm()
		{
			return (XComparatorQualifierTerm)super.getTerm();
		}
	}
	
	/**
	 * Shows only the logical type dropdown after the handle spacer; a change is committed without
	 * a rebuild.
	 */
	private class LogicalTile extends Tile
	{
		LogicalTile(XLogicalQualifierTerm term)
		{
			super(term);
			
			add(new DropdownLabel<XLogicalQualifierTerm.Type>(new DropdownLabel.DropdownSource<XLogicalQualifierTerm.Type>()
			{
				public XLogicalQualifierTerm.Type getValue()
				{
					return getTerm().getType();
				}
				public List<XLogicalQualifierTerm.Type> getValues()
				{
					return Arrays.asList(XLogicalQualifierTerm.Type.values());
				}
				public void setValue(XLogicalQualifierTerm.Type value)
				{
					getTerm().setType(value);
					commit(false);
				}
			}));
		}

		public XLogicalQualifierTerm getTerm()
		{
			return (XLogicalQualifierTerm)super.getTerm();
		}
	}

	/**
	 * Base for draggable, selectable tiles. Each one reserves a handle area at its left edge,
	 * paints a dotted grip and its selection state through a custom border, and acts as its own
	 * drag source.
	 */
	private abstract class Tile extends JPanel implements MouseListener
	{
		protected Tile(XQualifierTerm aTerm)
		{
			term = aTerm;
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBackground(Color.white);
			setBorder(new Border()
			{
				final CompoundBorder selectedBorder = new CompoundBorder(new LineBorder(Color.blue, 2), new EmptyBorder(0, 2, 0, 2)); 
				final CompoundBorder standardBorder = new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(1, 3, 1, 3)); 
				public Insets getBorderInsets(Component c)
				{
					return standardBorder.getBorderInsets(c);
				}
				public boolean isBorderOpaque()
				{
					return true;
				}
				// Columns at x = 4, 6, 8, 10 and rows at y = 4 to 14 step 2 give a 4 by 6 grid of
				// dots, each a shadow pixel with a highlight pixel one step down and to the right.
				public void paintBorder(Component component, Graphics graphics, int arg2, int arg3, int arg4, int arg5)
				{
					// dotted grip on the left edge
					for (int w = 4; w < 12; w += 2)
						for (int h = 4; h < 16; h += 2)
						{
							graphics.setColor(sGripShadowColor);
							graphics.fillRect(w + 0, h + 0, 1, 1);
							graphics.setColor(sGripHighlightColor);
							graphics.fillRect(w + 1, h + 1, 1, 1);
						}
					// The selected border is used when the selected term is this tile's term or
					// one of its ancestors.
					final boolean selected = isDescendantOf(getSelectedTerm(), getTerm());
					(selected ? selectedBorder : standardBorder).paintBorder(component, graphics, arg2, arg3, arg4, arg5);
				}
			});
			addMouseListener(this);
			
			add(Box.createRigidArea(new Dimension(cHandleWidth, 0)));
		}

		/**
		 * With the constants below, the default drag region is x below 10 + 4 = 14 pixels.
		 */
		protected boolean shouldDrag(double xCoordinate)
		{
			if (xCoordinate < (cHandleWidth + cGripIndent))
				return true;
			else 
				return false;
		}
		
		/**
		 * The drag source is registered once the tile is displayable. Clearing the drop target
		 * means the tile itself accepts no drops.
		 */
		public void addNotify()
		{
			super.addNotify();
			SubxDragSupport.setupDragSource(dragSource);
			setDropTarget(null);
		}

		public void removeNotify()
		{
            SubxDragSupport.teardownDragSource(dragSource);
			// Clears the shared drag source term when any tile leaves the hierarchy, which also
			// happens when rebuild empties the tree.
			source = null;
            super.removeNotify();
		}
		
		protected void paintChildren(Graphics graphics)
		{
			super.paintChildren(graphics);
			// Washes a half-transparent white (alpha 128 of 255) over every tile that belongs to
			// the dragged term's subtree.
			if (isDescendantOf(dragger, term))
			{
				graphics.setColor(new Color(255, 255, 255, 128));
				graphics.fillRect(0, 0, getWidth(), getHeight());
			}
		}

		private IDragSource dragSource = new IDragSource()
			{
				public SubxTransferHandler createTransferHandler()
				{
					return new SubxTransferHandler()
					{
						@Override
						protected Point computeImageOffset(JComponent c, InputEvent e)
						{
							// The negative press offset places the image so the cursor keeps its
							// grab point: a press at (6, 9) gives an offset of (-6, -9).
							final MouseEvent mouse = (MouseEvent)e;
							return new Point(-mouse.getX(), -mouse.getY());
						}
						public Image getDragImage()
						{
							// The tile is printed into an ARGB image through a 0.5 SRC_OVER
							// composite, so the drag image is half transparent.
							final BufferedImage image = new BufferedImage(Tile.this.getWidth(), Tile.this.getHeight(), BufferedImage.TYPE_INT_ARGB);
							final Graphics graphics = image.getGraphics();
							((Graphics2D)graphics).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
							Tile.this.print(graphics);
							graphics.dispose();
							return image;
						}
						protected Transferable createTransferable(JComponent c)
						{
							return new Transferable()
							{
								// Fetching the data records the dragged term, its parent and its
								// index in that parent, so dragExit can put it back. For the root
								// term the parent is null and the index is left unchanged.
								public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
								{
									if (cTermDataFlavor.match(flavor))
									{
										source = Tile.this.getTerm();
										originalDragParent = QualifierPane.this.getParent(qualifier, source);
										if (originalDragParent != null)
											originalDragIndex = originalDragParent.getTerms().indexOf(source);
										return source;
									} else
										throw new UnsupportedFlavorException(flavor);
								}
								public DataFlavor[] getTransferDataFlavors()
								{
									return new DataFlavor[] { cTermDataFlavor };
								}
								public boolean isDataFlavorSupported(DataFlavor flavor)
								{
									return cTermDataFlavor.match(flavor);
								}
							};
						}
						public int getSourceActions(JComponent c) { return TransferHandler.COPY_OR_MOVE; }
					};
				}
				public JComponent getDragSourceComponent() { return Tile.this; }

				// Location of a press inside the drag region; it arms the gesture until the mouse
				// moves far enough.
				Point point;
				// A press inside the drag region arms the gesture, and a later drag more than 2
				// pixels away starts it. A press at (5, 8) followed by a drag to (7, 9) is a
				// distance of about 2.24, so the drag starts. Any other event disarms, and nothing
				// starts while the pane is disabled.
				public boolean shouldInitiateDrag(InputEvent event)
				{
					if (QualifierPane.this.isEnabled() && event instanceof MouseEvent)
					{
						final MouseEvent me = (MouseEvent)event;
						Point pt = me.getPoint();
						if (event.getID() == MouseEvent.MOUSE_PRESSED && shouldDrag(pt.getX()))
							point = pt;
						else if (event.getID() == MouseEvent.MOUSE_DRAGGED)
						{
							if (point != null && point.distance(pt) > 2)
							{
								point = null;
								return true;
							}
						} else
							point = null;
					}
					return false;
				}
			};
			
		protected static final int cHandleWidth = 10;
		protected static final int cGripIndent = 4;
		protected static final int cGripWidth = 4;
		protected static final int cGripHeight = 6;
		
		protected static final float cTileColor = 0.6f;

		/**
		 * Saturation 0 makes these grays whatever the hue: brightness 0.5 for the shadow and 0.85
		 * for the highlight.
		 */
		protected final Color sGripShadowColor = Color.getHSBColor(cTileColor, 0, 0.5f);
		protected final Color sGripHighlightColor = Color.getHSBColor(cTileColor, 0, 0.85f);
		
		public XQualifierTerm getTerm() { return term; }
		
		public void mouseClicked(MouseEvent e)
		{
		}
		
		public void mouseEntered(MouseEvent e)
		{
		}
		
		public void mouseExited(MouseEvent e)
		{
		}
		
		/**
		 * Selects this tile's term; a press on a nested tile is handled by that tile, so the
		 * innermost term under the pointer is selected.
		 */
		public void mousePressed(MouseEvent e)
		{
			setSelectedTerm(getTerm());
			requestFocus();
		}
		
		public void mouseReleased(MouseEvent e)
		{
		}
		
		public String toString()
		{
			return term.getShortString();
		}
		
		XQualifierTerm term;
	}
	
	/**
	 * removeTerm returns the new root, which is null when the root itself is removed; cleanup runs
	 * only on a remaining root. The selection is cleared and the change committed with a rebuild.
	 */
	public void delete(XQualifierTerm term)
	{
		map.remove(term);
		if (qualifier != null)
		{
			qualifier = qualifier.removeTerm(term);
			if (qualifier != null)
				qualifier = qualifier.cleanup();
		}
		setSelectedTerm(null);
		commit(true);
	}
	
	QAggregationMatrix aggregation;
	Context context;
	XQualifierTerm qualifier;
    
	/**
	 * Term currently being dragged over the pane: a new comparator term for a dropped field, the
	 * dragged tile's own term for a move, or a clone of it for a copy.
	 */
	protected XQualifierTerm dragger;
	protected XQualifierTerm source;
	/**
	 * Set once dragOver has wrapped the root while the pointer is outside every tile, so the wrap
	 * happens once per excursion.
	 */
	protected boolean createdNewRoot;
	protected XLogicalQualifierTerm originalDragParent;
	protected int originalDragIndex;
	
	TreePanel tree;
	/**
	 * Term to tile lookup filled by build and used by dragOver to find the dragged term's tile.
	 */
	Map<XQualifierTerm, JComponent> map;
	
	public final static Icon sPlusIcon = Images.instance().getIcon("Plus.png");
	public final static Icon sMinusIcon = Images.instance().getIcon("Minus.png");

	/**
	 * Flavor used only for terms dragged from this pane's tiles.
	 */
	private static final DataFlavor cTermDataFlavor = SubxDragSupport.createDataFlavor(XQualifierTerm.class, "QualifierTerm");
	
	private IListener listener = new QAggregationMatrix.ListenerAdapter()
		{
			public void qualifierTermDidChange(QAggregationMatrix matrix, XQualifierTerm oldQualifierTerm, XQualifierTerm newQualifierTerm)
			{
				updateAfterInUIThread();
			}
		};
	/**
	 * QAggregationMatrix.class.isAssignableFrom matches properties whose value class is
	 * QAggregationMatrix or a subtype of it, so other property changes cause no update.
	 */
	private IListener propertyListener = new IPropertyObject.Mutable.ListenerAdapter()
		{
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
				if (QAggregationMatrix.class.isAssignableFrom(property.getValueClass()))
					updateAfterInUIThread();
			}
		};
	/**
	 * Repaints when the new selection differs from the context's, and re-applies the enabled state
	 * only when it no longer matches canModifyAggregation.
	 */
	private IListener selectionListener = new IActionContext.Listener()
		{
			@Override
			public void contextChanged(IActionContext newContext)
			{
				final ISelection selection = newContext.getInterface(ISelection.class);
				if (context.getSelection() != selection)
					repaint();
				if (isEnabled() != (aggregation != null && aggregation.canModifyAggregation()))
					setEnabled(QualifierPane.this, aggregation != null && aggregation.canModifyAggregation());
			}
		};
	private IDropTarget target = new IDropTarget()
		{
			// Accepts two payloads. A field list is accepted only if it holds exactly one field
			// that the aggregation can add and that is not a row field; it becomes a new
			// comparator term. A qualifier term is taken as is for a move started in this pane and
			// cloned otherwise. Any other payload leaves dragger null, so dragOver refuses it.
			// Failures while reading transfer data are rethrown as RuntimeException.
			public DropAction dragEnter(Transferable transferable, Component component, Point point, DropAction dropAction)
			{
				if (qualifier != null)
					originalDragParent = null;
				dragger = null;
				if (aggregation != null)
				{
					if (!aggregation.canModifyAggregation())
						return DropAction.None;
	                
					if (transferable.isDataFlavorSupported(DataSourcePane.cAggregationFieldFlavor))
					{
						FieldList field = null;
						try
						{
							field = (FieldList)transferable.getTransferData(DataSourcePane.cAggregationFieldFlavor);
						} catch (Exception ex)
						{
							throw new RuntimeException(ex);
						}
						if (field != null && field.size() == 1 && aggregation.canAddField(field.get(0)) && !(field.get(0) instanceof IAggregationRowField))
						{
							dragger = XComparatorQualifierTerm.cFactory.create(field.get(0));

							setSelectedTerm(dragger);
						} else
							return DropAction.None;
					} else if (transferable.isDataFlavorSupported(cTermDataFlavor))
					{
						try
						{
							final XQualifierTerm term = (XQualifierTerm)transferable.getTransferData(cTermDataFlavor);
							dragger = dropAction == DropAction.Move && source != null ? term : term.clone();
							setSelectedTerm(dragger);
	
							repaint();
						} catch (Exception ex)
						{
							throw new RuntimeException(ex);
						}
					}
				}
				
				return dragOver(transferable, component, point, dropAction);
			}
			// Undoes the live placement: the dragged term is taken out, put back at its recorded
			// parent and index, or made the root again when it came from this pane without a
			// parent. For a field drag neither applies, so it is simply removed.
			public void dragExit(Component component)
			{
				if (qualifier != null)
					qualifier = qualifier.removeTerm(dragger);
				if (originalDragParent != null)
					originalDragParent.addTerm(dragger, originalDragIndex);
				else if (source != null)
					qualifier = dragger;
				
				if (qualifier != null)
					qualifier = qualifier.cleanup();
				
				dragger = null;
				
				rebuild();
			}
			// Places dragger live as the pointer moves. With no root, dragger becomes the root.
			// Over a logical tile whose right edge is R: with x under R + 75 it is inserted at the
			// pointed index; between R + 75 and R + 110, and when the parent has more than two
			// children, it is grouped with the previous peer under a new logical term. For
			// example, with R = 200, x = 250 inserts, x = 290 groups and x = 320 does nothing.
			public DropAction dragOver(Transferable transferable, Component component, Point point, DropAction action)
			{
				if (aggregation == null || !aggregation.canModifyAggregation())
					return DropAction.None;
				
				if (dragger != null)
				{
					if (qualifier == null)
					{
						qualifier = dragger;
						rebuild();
					} else
					{
						final Tile parentTile = (Tile)tree.getParentAt(point);
						if (parentTile != null)
						{
							final XLogicalQualifierTerm parentTerm = (XLogicalQualifierTerm)parentTile.getTerm();
							
							if (!isDescendantOf(dragger, parentTerm))
							{
								if (parentTile.getX() + parentTile.getWidth() + 110 > point.getX())
								{
									int index = tree.getIndexAt(parentTile, map.get(dragger), point);
									// far to the right: group the dragged term with its previous peer
									if (index >= 0 && parentTerm.getTerms().size() > 2 && parentTile.getX() + parentTile.getWidth() + 75 < point.getX())
									{
										// Index 0 is bumped to 1 so the dragged term pairs with
										// the first child, which is the previous peer at index 0.
										if (index == 0)
											index += 1;
										
										final XLogicalQualifierTerm newParent = XLogicalQualifierTerm.cFactory.create();
										
										final XQualifierTerm previousPeer = parentTerm.getTerms().get(index - 1);
										if (previousPeer != dragger)
										{
											newParent.addTerm(previousPeer);
											newParent.addTerm(dragger);
											
											qualifier = qualifier.removeTerm(dragger);
											qualifier = qualifier.replace(previousPeer, newParent);
											
											qualifier = qualifier.cleanup();
											
											rebuild();
										}
									} else
									{
										// When the term already sits at the pointed index nothing
										// changes, which avoids a rebuild on every motion event;
										// an index equal to the size appends at the end.
										if (index < parentTerm.getTerms().size() && parentTerm.getTerms().get(index) != dragger)
										{
											qualifier = qualifier.removeTerm(dragger);
											parentTerm.addTerm(dragger, index);
											
											qualifier = qualifier.cleanup();
											
											rebuild();
										} else if (index == parentTerm.getTerms().size())
										{
											qualifier = qualifier.removeTerm(dragger);
											parentTerm.addTerm(dragger);
											
											qualifier = qualifier.cleanup();
		
											rebuild();
										}
									}
								}
							}
							
							createdNewRoot = false;
						} else if (!createdNewRoot && (action == DropAction.Copy || shouldCreateNewRootWhileMoving()))
						{
							// Outside every tile, the current root and dragger are wrapped
							// together under a new logical root; for anything but a copy, dragger
							// is first removed from its old place.
							final XLogicalQualifierTerm conjunction = XLogicalQualifierTerm.cFactory.create();
							if (action != DropAction.Copy)
								qualifier.removeTerm(dragger);
							conjunction.addTerm(qualifier);
							conjunction.addTerm(dragger);
							qualifier = conjunction;
							rebuild();
							createdNewRoot = true;
						}
					}
					
					repaint();
					
					// Drags that did not start from a tile of this pane report Copy; otherwise the
					// requested action is accepted.
					return source == null ? DropAction.Copy : action;
				} else
					return DropAction.None;
			}
			
			// Declines to wrap when dragger is the root itself, or when it is a direct child of a
			// root with fewer than three children. For example, moving b out of a root with
			// children a and b creates no new root.
			private boolean shouldCreateNewRootWhileMoving()
			{
				if (dragger == qualifier)
					return false;
				else if (qualifier.containsTerm(dragger) && ((XLogicalQualifierTerm)qualifier).getTerms().size() < 3)
					return false;
				
				return true;
			}
            
			// The qualifier already reflects the placement, so drop only commits it with a
			// rebuild, selects the dropped term later on the event queue, and resets the drag
			// state.
			public boolean drop(Transferable transferable, Component component, Point point, DropAction action)
			{
				commit(true);
				
				final XQualifierTerm dropped = dragger;
				SwingUtilities.invokeLater(new Runnable() { public void run() { setSelectedTerm(dropped); } });
				
				originalDragParent = null;
				dragger = null;
				createdNewRoot = false;
	
				return true;
			}	
			
			// On a copy/move switch the current placement is undone, the term is fetched again
			// under the new action's clone rule, and it is placed again. The result is true only
			// when dragOver accepts exactly the new action.
			@Override
			public boolean dropActionChanged(Transferable transferable, Component component, Point location, DropAction action)
			{
				if (transferable.isDataFlavorSupported(cTermDataFlavor))
				{
					try
					{
						dragExit(component);
						final XQualifierTerm term = (XQualifierTerm)transferable.getTransferData(cTermDataFlavor);
						dragger = action == DropAction.Move && source != null ? term : term.clone();
						setSelectedTerm(dragger);

						repaint();
					} catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
				}
				if (dragOver(transferable, component, location, action) == action)
					return true;
				else
					return false;
			}
		};
}
