/*
 * A Swing component that draws a row of colour swatches, one PaletteRibbonItem child per colour.
 * It keeps three things in step: the colors list, the items list and its child components. The
 * list-based constructor calls createItems once, which adds one item per colour and installs the
 * inner layout manager that splits the width evenly across the children.
 */
package com.sytalin.chartgrid.ui.internal.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class PaletteRibbon extends JComponent {
	private String           name;
	private List<Color>      colors;
	private List<PaletteRibbonItem> items;
	private boolean          isSolid;

	/*Constructor*/
	public PaletteRibbon() {
		super();
	}
	/**
	 * The source's elements go into fresh ArrayLists, so later adds to either ribbon's lists leave
	 * the other's alone; the items are not added as child components here.
	 */
	public PaletteRibbon(PaletteRibbon ribbon) {
		super();
		name = ribbon.getPaletteName();
		setSize(ribbon.getWidth(), ribbon.getHeight());
		colors = new ArrayList<Color>();
		colors.addAll(ribbon.getColors());
		items = new ArrayList<PaletteRibbonItem>();
		this.items.addAll(ribbon.getItems());
	}
	public PaletteRibbon(PaletteRibbonItem item) {
		super();
		if (this.items==null) {
			this.items = new ArrayList<PaletteRibbonItem>();
		}
		this.colors = new ArrayList<Color>();
		colors.add(item.getColor());
		this.items.add(item);
		this.add(item);
	}
	public PaletteRibbon(List<Color> colors, boolean solid, int width, int height) {
		super();
		this.colors = colors;
		this.isSolid = solid;
		setSize(width, height);
		createItems();
	}
	/**
	 * Builds only while items is null, so it runs at most once per list; colors must be non-null
	 * by then.
	 */
	protected void createItems() {
		if (this.items==null) {
			this.items = new ArrayList<PaletteRibbonItem>();
			setLayout(new PaletteRibbonLayoutManager());
			for(int i = 0; i < this.colors.size(); i++) {
				Color c = this.colors.get(i);
				PaletteRibbonItem item;
				
				// The same fill is used for every swatch, e.g. isSolid true gives all SOLID.
				PaletteRibbonItem.FillType fill = this.isSolid ? PaletteRibbonItem.FillType.SOLID : PaletteRibbonItem.FillType.GRADIENT;
				item = new PaletteRibbonItem(c, fill);
				
				this.add(item);
				this.items.add(item);
			}//end for(List<Color> colors)
		}//end if(this.items==null)
	}//end createItems()

	public List<PaletteRibbonItem> getItems() {
		return this.items;
	}
	public void setItems(List<PaletteRibbonItem> items) {
		this.items = items;
	}

	public void addItem(int index, PaletteRibbonItem comp) {
		if (this.items==null) {
			this.items = new ArrayList<PaletteRibbonItem>();
		}
		if (this.colors==null) {
			this.colors = new ArrayList<Color>();
		}
		PaletteRibbonItem item = comp;
		// The component index is clamped to the child count, but the two list inserts below are
		// not clamped, so index must lie in 0..list size or ArrayList throws.
		this.add(item, Math.min(index, this.getComponentCount()));
		
		this.colors.add(index, comp.getColor());
		this.items.add(index, item);
		// By this point items is never null, so this call adds no children.
		createItems();
	}

	public String getPaletteName() {
		return name;
	}
	public void setPaletteName(String name) {
		this.name = name;
	}

	public PaletteRibbonItem getItemAt(int index) {
		return this.items.get(index);
	}//end getItemAt()

	public void setColors(List<Color> colors) {
		this.colors = colors;
	}//end setColors()
	public List<Color> getColors() {
		return colors;
	}//end getColors()
	
	public void setSolid(boolean solid) {
		isSolid = solid;
	}//end setSolid()
	public boolean isSolid() {
		return isSolid;
	}
	
	/*
	 * Custom Layout Manager
	 * */
	protected class PaletteRibbonLayoutManager implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}
		public void removeLayoutComponent(Component comp) {
		}//end removeLayoutComponent()
		/**
		 * Preferred and minimum sizes both echo the current size, so the ribbon keeps whatever
		 * size was set on it.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getHeight());			
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getHeight());
		}
		public void layoutContainer(Container parent) {
			int i = 0;
			Component[] comps = parent.getComponents(); 
			int total = comps.length;
			// nothing to lay out for an empty palette
			if (total == 0) {
				return;
			}
			// Example: a 104x30 parent with 5 children gives max_width 100, width 20, height 27,
			// so each child is 20x22 at y 4.
			int max_width = (parent.getWidth()-4);
			int width = max_width / total;
			int height = parent.getHeight()-3;
			int x = 0;
			int y = 4;
			// space is the leftover from integer division; in the example it is 0, so overflow is
			// true and the last child shrinks to 18 wide.
			int space = (max_width - (width*total));
			boolean overflow = space<2;
			for(i=0; i < comps.length; i++) {
				x = (i*width);
				// x is i*width shifted by 3, so in the example children start at 3, 23, 43, 63 and
				// 83.
				comps[i].setLocation((x+3), y);
				if (overflow && i==(comps.length-1)) {
					comps[i].setSize(width-2, (height-5));
				} else {				
					comps[i].setSize(width, (height-5));
				}
			}//end for(comps)
		}//end layoutContainer()
	}//end PaletteRibbonLayoutManager
}//end PaletteRibbon
