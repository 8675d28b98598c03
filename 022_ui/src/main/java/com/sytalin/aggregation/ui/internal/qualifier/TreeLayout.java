/*
 * Places components as a tree growing left to right: each component's constraint names its parent
 * component, null meaning a hidden root, and siblings stack downward. Links are kept in two maps,
 * and a move that would make a component its own ancestor is refused. Layout recurses from the
 * root, centering each node vertically on its children's span, with the padding between siblings
 * and between columns. preferredLayoutSize runs a full layout and measures the placed components.
 */
package com.sytalin.aggregation.ui.internal.qualifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TreeLayout implements LayoutManager2 {
	
	/**
	 * Keys are weak, so a parent no longer referenced elsewhere drops out of this map; parentMap
	 * holds its keys strongly.
	 */
	WeakHashMap<Component, List<Component>> childrenMap = new WeakHashMap<Component, List<Component>>();
	Map<Component, Component> parentMap = new HashMap<Component, Component>();
	int padding;
	
	public TreeLayout() {
		this(20);
	}
	
	public TreeLayout(int padding) {
		this.padding = padding;
	}
	
	public int getPadding() {
		return padding;
	}
	/**
	 * Adding by name is unsupported; constraints must name the parent.
	 */
	public void addLayoutComponent(String name, Component comp) {
		throw new RuntimeException("Can't add to "+TreeLayout.class.getSimpleName()+" by name");
	}
	
	public int getChildCount(Component parent) {
		if (parent == null)
			parent = cRoot;
		
		List<Component> children = childrenMap.get(parent);
		if (children != null)
			return children.size();
		return 0;
	}

	/**
	 * Returns the stored list itself, so changes to it change the layout.
	 */
	public List<Component> getChildren(Component parent) {
		if (parent == null)
			parent = cRoot;
		
		List<Component> children = childrenMap.get(parent);
		if (children != null)
			return children;
		return Collections.emptyList();
	}
	
	public void reparent(Component child, Component parent) {
		reparent(child, parent, -1);
	}
	
	public void reparent(Component comp, Component parent, int offset) {
		// Removed first so a move within the same parent does not leave a duplicate.
		removeLayoutComponent(comp);
		
		if (parent == null)
			parent = cRoot;
		
		// Walks up from the new parent; finding comp there abandons the move, leaving comp
		// detached since it was already removed.
		for (Component ancestor = parent; ancestor != cRoot && ancestor != null; ancestor = parentMap.get(ancestor)) {
			if ( ancestor == comp )
				 return; // Circular relationship...
		}
		
		List<Component> children = childrenMap.get(parent);
		if (children == null) {
			children = new ArrayList<Component>();
			childrenMap.put(parent, children);
		} 
	
		// A negative offset or one past the end appends, e.g. offset 7 with 3 children inserts at
		// 3.
		if (offset < 0) {
			offset = children.size();
		} else if (offset >= children.size()) {
			offset = children.size();
		}
		
		children.add(offset, comp);
		parentMap.put(comp, parent);
	}
	
	/**
	 * Hidden root that stands for the null parent; top-level components are its children.
	 */
	private static final Component cRoot = new Component() {};
	
	public void addLayoutComponent(Component comp, Object constraints) {
		// Constraints must be a Component or null; any other type throws ClassCastException.
		reparent(comp, (Component)constraints);
	}
	
	public void removeLayoutComponent(Component comp) {
		Component oldParent = parentMap.remove(comp);
		if (oldParent != null) {
			childrenMap.get(oldParent).remove(comp);
		}
	}
	
	public float getLayoutAlignmentX(Container target) {
		return 0;
	}
	
	public float getLayoutAlignmentY(Container target) {
		return 0;
	}
	/**
	 * Nothing is cached, since every layout is computed afresh.
	 */
	public void invalidateLayout(Container target) {
	}

	public Dimension maximumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}
	
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
	
	/**
	 * Positions are computed from the root starting at (padding, padding), whatever container is
	 * passed.
	 */
	public void layoutContainer(Container parent) {
		layoutChildren(cRoot, padding, padding);
	}
	
	private class GenerationInfo {
		int totalHeight = 0;
		int midpoint = 0;
	}

	
	/**
	 * x is the column for node's children and y the top of this subtree; returns the children's
	 * total height and the middle of their span.
	 */
	private GenerationInfo layoutChildren(Component node, int x, int y) {
		GenerationInfo info = new GenerationInfo();
		
		List<Component> children = childrenMap.get(node);
		if (children != null && children.size() > 0) {
			int firstStart = -1;
			int lastEnd = -1;
			
			for (Component child : children) {
				Dimension csize = child.getPreferredSize();
				// Grandchildren are placed first, one column to the right, so the child can be
				// centered on them.
				GenerationInfo grandKidInfo = layoutChildren(child, x + csize.width + padding, y + info.totalHeight);
				
				if (grandKidInfo.totalHeight == 0) {
					child.setBounds(x, y + info.totalHeight, csize.width, csize.height);
				} else {
					// Example: a child 20 high whose descendants span 0 to 100 has midpoint 50, so
					// its top is 40 and it takes 100 of the height.
					child.setBounds(x, grandKidInfo.midpoint - csize.height / 2, csize.width, csize.height);
					csize.height = Math.max(csize.height, grandKidInfo.totalHeight);
				}
				
				if (firstStart == -1)
					firstStart = child.getY();
				lastEnd = child.getY() + child.getHeight();
				
				info.totalHeight += csize.height + padding;
			}
			
			// Drops the padding added after the last child; the midpoint is halfway between the
			// first child's top and the last child's bottom.
			info.totalHeight -= padding;
			info.midpoint = (firstStart + lastEnd) / 2;
		}
		
		return info;
	}
	
	public Dimension preferredLayoutSize(Container parent) {
		layoutContainer(parent);
		
		int maxX = 0;
		int maxY = 0;
		
		for (Component c : parent.getComponents()) {
			maxX = Math.max(maxX, c.getX() + c.getWidth());
			maxY = Math.max(maxY, c.getY() + c.getHeight());
		}
		
		// Padding is added on the right and bottom to match the top-left margin.
		return new Dimension(maxX + padding, maxY + padding);
	}
}
