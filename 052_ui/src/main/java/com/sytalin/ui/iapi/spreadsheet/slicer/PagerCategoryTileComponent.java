/*
 * Shows a filter-tray category tile with an embedded combo box listing the category's items, and
 * choosing an entry selects the matching axis node and repaints the tile. The inner Renderer draws
 * each combo entry. It takes the item's format from the axis format source, keyed by the
 * selections of earlier categories that updateNodeContext gathers. It then paints the item cell
 * followed by one column per visible descriptor. The shared nodeContext is reset and refilled
 * before each format lookup or axis-node creation. A slicer listener queues a combo-model refresh
 * after category-node changes, and unwire removes that listener, the model wiring and the tooltip
 * registration.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptorFormat;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.spreadsheet.CategoryDragIconSource;
import com.sytalin.ui.internal.spreadsheet.CategoryRenderContext;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.paint.PaintUtilities;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.swing.IconButton;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class PagerCategoryTileComponent extends AbstractCategoryTileComponent implements ContextSource {
	/**
	 * Its model is always a PagerComboBoxModel; the slicer listener and unwire cast to that type,
	 * so replacing the model with another type would break them.
	 */
	JComboBox							combo;
	/**
	 * Scratch context shared by the tile and its Renderer: updateNodeContext resets and refills it
	 * on each call, so its contents hold only for the item of the most recent call.
	 */
	NodeContext.Mutable					nodeContext		= new NodeContext.Mutable();
    /**
     * Added to the axis slicer in the constructor and removed in unwire; without the removal an
     * unwired tile would keep receiving change callbacks.
     */
    private QCategorySlicer.Listener	categoryListener = new QCategorySlicer.ListenerAdapter() {
        @Override
        public void categoryNodesDidChange(QCategorySlicer sender, QCategory category) {
            super.categoryNodesDidChange(sender, category);
            new AfterChange(){
                @Override
                public void after() {
                    // The fire runs on the Swing event thread, because combo model events must
                    // reach the combo and its popup list there.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                            // refresh the combo contents
                            ((PagerComboBoxModel)combo.getModel()).fireContentsChanged();
                        }
                    });
                }
            }.post(); // runs after the current change has completed
        }
    };
	/**
	 * Extra width added in both getPreferredSize and doLayout when the combo holds more items than
	 * its maximum row count, so the laid-out combo matches the size the tile asked for.
	 */
	private static final int sScrollBarWidth = 6;
	
	/**
	 * Ghost tiles get the same combo and listeners but are not registered with the tooltip
	 * manager.
	 */
	public PagerCategoryTileComponent(FilterTrayComponent<?> axis, QInternalCategory category, boolean ghost) {
		super(axis, category, ghost);
		this.axis = axis;
		this.setName("CategoryTileCombo");
		// Overriding setUI means any later UI install, such as a look-and-feel update, is swapped
		// for ZAxisComboBoxUI, keeping the borderless style and custom arrow.
		combo = new JComboBox() {
			@Override
			public void setUI(ComboBoxUI ui) {
				if(!(ui instanceof ZAxisComboBoxUI))
					ui = new ZAxisComboBoxUI();
				super.setUI(ui);
			}
			
			@Override
			public String getToolTipText(MouseEvent event) {
				String tipText = super.getToolTipText(event);
				if(tipText == null) {
					ListCellRenderer renderer = getRenderer();
					JComponent comp = (JComponent) renderer.getListCellRendererComponent(null, getSelectedItem(), -1, false, false);
					tipText = comp.getToolTipText(event);
				}
				return tipText;
			}
		};
		combo.setUI(new ZAxisComboBoxUI());
		combo.setFont(getTileFont());
		// The cast requires the tray's axis to be a QSlicedCategoryAxis; getAxisNode,
		// updateNodeContext and getAxis rely on the same.
		combo.setModel(new PagerComboBoxModel((QSlicedCategoryAxis)axis.getAxis(), category, ghost));
		combo.setRenderer(new Renderer());
		combo.addMouseListener(new ZAxisComboBoxMouseListener());
		// Every combo action selects the chosen item's node with add false and select true.
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSelection(false, true);
			}
		});
		// Alpha zero makes the combo transparent at first; paint later sets it to the selected
		// item's background.
		combo.setBackground(new Color(0, 0, 0, 0));
		add(combo);
        // Built only after the combo is added, so the render context's host tile already contains
        // the combo.
        context = createRenderContext();
        // Both the tile and the combo get the menu, so a right-click on either resolves its type
        // and configuration through this tile.
        ContextMenuFactory.setupContextMenu(this, axis.getActionContext(), this);
        ContextMenuFactory.setupContextMenu(combo, axis.getActionContext(), this);
        axis.getCategorySlicer().addListener(categoryListener);
        if(!ghost)
            SubxToolTipManager.sharedInstance().registerComponent(combo);
	}

	/**
	 * Any of Shift, Control or Alt passes add as true, and only Alt passes select as true. A plain
	 * click passes both as false, unlike combo action events, which pass select as true.
	 */
	private class ZAxisComboBoxMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			updateSelection(e.isShiftDown() || e.isControlDown() || e.isAltDown(), e.isAltDown());
			// Focus matters because ZAxisComboBoxUI.paint reads the combo's focus state when
			// drawing the current value.
			combo.requestFocus();
		}
	}
	
	@Override
	public void wire()
	{
		super.wire();
	}

	@Override
	public void unwire()
	{
		// The slicer may already be gone, so the listener is removed only when one exists.
		if(getAxis().getCategorySlicer() != null)
			getAxis().getCategorySlicer().removeListener(categoryListener);
		((PagerComboBoxModel)combo.getModel()).unwire();
		SubxToolTipManager.sharedInstance().unregisterComponent(combo);
		super.unwire();
	}

	/**
	 * Returns null while the tile is unwired or once the axis no longer holds the item's category.
	 * Otherwise it fills nodeContext with the earlier categories' selections and builds the node
	 * from it, leaving that context filled for this item.
	 */
	protected QAxisNode<? extends QItem> getAxisNode(QItem item)
	{
		if(isWired() && ((QSlicedCategoryAxis)getAxis().getAxis()).hasCategory(item.getCategory())) {
			updateNodeContext((QInternalItem)item);
			return QInternalAxisNode.cFactory.create(getAxis().getAxis(), item, nodeContext);
		}
		return null;
	}

	/**
	 * A null combo selection clears the whole axis selection instead of selecting a node.
	 */
	protected void updateSelection(boolean add, boolean select) {
		if(isWired()) {
			QInternalItem node = (QInternalItem)combo.getModel().getSelectedItem();
			if(node!=null)
				getAxis().selectNode(getAxisNode(node), add, select);
			else
				getAxis().clearSelection(); 
			// Marks the buffered tile image stale so the repaint re-renders it with the new
			// selection state.
			isBufferValid	= false;
			repaint();
		}
	}

	public FilterTrayComponent<? extends QSlicedCategoryAxis> getAxis()
	{
		return (FilterTrayComponent)axis;
	}

	@Override
	protected void renderTileImage(Graphics2D graphics)
	{
		super.renderTileImage(graphics);
	}

	protected QRenderContext<QCategoryContext> createRenderContext() {
        return new RenderContext(renderers, this, getAxis(), getGraphics());
    }

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if(!isDragged && isWired()) {
			Dimension comboSize = combo.getPreferredSize();
			d.width += comboSize.width+2;
			if(combo.getModel().getSize() > combo.getMaximumRowCount())
				d.width += sScrollBarWidth;
			d.height = Math.max(comboSize.height+4, d.height);
		}
		return d;
	}

	@Override
	public void doLayout() {
		Rectangle bounds = new Rectangle();
		if(isDragged) {
			bounds.y = 0;
			bounds.x = 0;
			bounds.width = 0;
			bounds.height = 0;
		} else {
			bounds.y = 1;
			bounds.height = getHeight()-3;
			bounds.width = combo.getPreferredSize().width;
			if(combo.getModel().getSize() > combo.getMaximumRowCount())
				bounds.width += sScrollBarWidth;
			bounds.x = getWidth()-bounds.width-3;
		}
		combo.setBounds(bounds);
		super.doLayout();
	}

	@Override
	protected int linkOffset() {
		if(isDragged)
			return super.linkOffset();
		return combo.getWidth() + 2;
	}
	
	/**
	 * Returns white when nothing is selected. Otherwise it returns the item's format background,
	 * shown as selected paint if its node is selected, else as highlit paint if the node
	 * constrains the axis.
	 */
	protected SubxPaint getSelectedItemBackground() {
		SubxPaint background = SubxColor.white;
		QInternalItem selectedItem = (QInternalItem)combo.getSelectedItem();
		if(selectedItem != null) {
			// The format lookup reads nodeContext, so it must be refilled for this item first;
			// getAxisNode then refills the same context for the same item.
			updateNodeContext(selectedItem);
			background = getAxis().getFormatSource().getNodeFormat(selectedItem, nodeContext).getBackgroundColor();
			QAxisNode<?> axisNode = getAxisNode(selectedItem);
			if(getAxis().isSelectedNode(axisNode))
				background = ColorUtilities.selectedPaint(background);
			else if(getAxis().isConstrainingNode(axisNode))
				background = ColorUtilities.highlitPaint(background);
		}
		return background;
	}
	
	@Override
	public void paint(Graphics g) {
		// The combo background is set before children paint, so the combo shows the current item's
		// color. The gray line then marks the left edge of the combo, spanning the same y=1,
		// height-3 range as doLayout.
		combo.setBackground(PaintUtilities.getBestMatchingColor(getSelectedItemBackground()));
		super.paint(g);
		g.setColor(Color.gray);
		g.fillRect(combo.getX()-1, 1, 1, getHeight()-3);
	}

	@Override
	protected void renderTileBackground(Graphics2D graphics, Rectangle textRect)
	{
		super.renderTileBackground(graphics, textRect);
		Graphics2D local = (Graphics2D)graphics.create();
		// The clip starts one pixel left of the combo, so the rounded fill in the item color
		// appears only behind the combo, not behind the category name.
		local.setClip(combo.getX()-1, 0, getWidth()-combo.getX()+1, getHeight());
		Shape shape = new RoundRectangle2D.Float(textRect.x, textRect.y, textRect.width+1, textRect.height, 6, 6);
		getSelectedItemBackground().fill(local, shape);
		local.dispose();
	}

	/**
	 * Walks the axis categories in order, recording each category's selected item until it reaches
	 * the item's own category or a category with no selection. With categories A, B, C selected as
	 * a1, b1, c1, an item of C yields a1 and b1, and an item of A yields nothing. If B had no
	 * selection, C would yield only a1. The reset runs first, so an unwired tile or null item
	 * leaves the context empty.
	 */
	protected void updateNodeContext(QInternalItem currentItem) {
		nodeContext.reset();
		if(!isWired() || currentItem == null) return;
		for(QCategory category : ((QSlicedCategoryAxis)getAxis().getAxis()).getCategories()) {
			QItem node = getAxis().getCategorySlicer().getSelectedItem(category);
			if(node == null || currentItem.getCategory() == category) break;
			nodeContext.setItemForCategory(node);
		}
	}

	/**
	 * One instance serves both the closed combo and the popup list. getListCellRendererComponent
	 * stores item, index and selection state and returns this, and getPreferredSize and paint then
	 * use those fields, so they reflect the last configure call.
	 */
	private class Renderer extends JComponent implements ListCellRenderer
	{
    	RenderContext<QNodeContext>					renderContext;
    	List<ICellRenderer<QNodeContext>>			itemRenderers;
    	PageAxisNodeContext							nodeCellContext			= new PageAxisNodeContext();
    	PageAxisItemDescriptorContext				descriptorCellContext	= new PageAxisItemDescriptorContext();
    	RenderContext<QItemDescriptorContext>		itemDescriptorRenderContext;
    	List<ICellRenderer<QItemDescriptorContext>>	itemDescriptorRenderers;
    	JList										list;
    	QAxisNode<?>								axisNode;
    	QInternalItem								item;
    	int											index;
    	boolean										selected;
    	
    	Renderer() {
    		// Header renderers draw the item cell, and item-descriptor renderers draw the
    		// descriptor columns beside it.
    		itemRenderers = CellRendererExtensionManager.instance().getRenderers(CellRendererExtensionManager.RendererType.HEADER);
    		itemDescriptorRenderers = CellRendererExtensionManager.instance().getRenderers(CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR);
    	}

    	private RenderContext<QNodeContext> createRenderContext(JComponent comp, Graphics gc) {
            return new RenderContext<QNodeContext>(itemRenderers, comp, getAxis(), gc);
    	}

    	private RenderContext<QItemDescriptorContext> createItemDescriptorRenderContext(JComponent comp, Graphics gc) {
    		return new RenderContext<QItemDescriptorContext>(itemDescriptorRenderers, comp, getAxis(), gc);
    	}
    	
    	/**
    	 * Copies matrix, projection, format, highlight and text into nodeCellContext for the
    	 * current item, using DefaultFormat and an empty string when the item is null. While
    	 * unwired it returns early and keeps the previous values.
    	 */
    	private void fillNodeContext() {
    		if(!isWired()) return;
    		updateNodeContext(item);
    		nodeCellContext.matrix				= (QInternalMatrix)axis.getAxis().getMatrix();
    		nodeCellContext.projection			= axis.getAxis().getProjection();
    		nodeCellContext.focused				= false;
    		nodeCellContext.selected			= selected;
    		if(item != null)
    			nodeCellContext.format				= getAxis().getFormatSource().getNodeFormat(item, nodeContext);
    		else
    			nodeCellContext.format				= new DefaultFormat();
    		nodeCellContext.highlit				= getAxis().isConstrainingNode(axisNode);
    		nodeCellContext.nodeStack			= axisNode;
    		nodeCellContext.printing			= false;
    		nodeCellContext.stringValue			= item==null ? "" : item.toString();
    	}

    	/**
    	 * Fills the descriptor cell from the descriptor's axis node and the item's value for that
    	 * descriptor. A null format falls back to DefaultFormat.
    	 */
    	private void fillDescriptorContext(QItemDescriptor descriptor, QItemDescriptorFormat format) {
    		if(!isWired()) return;
    		descriptorCellContext.matrix				= (QInternalMatrix)axis.getAxis().getMatrix();
    		descriptorCellContext.focused				= false;
    		descriptorCellContext.selected				= selected;
    		if(format != null)
    			descriptorCellContext.format				= format;
    		else
    			descriptorCellContext.format				= new DefaultFormat();
    		descriptorCellContext.highlit				= getAxis().isConstrainingNode(descriptor.getAxisNode());
    		descriptorCellContext.nodeStack				= descriptor.getAxisNode();
    		descriptorCellContext.printing				= false;
    		descriptorCellContext.descriptor			= descriptor.getDescriptor();
    		descriptorCellContext.stringValue			= item!=null ? item.getDescriptorValue(descriptor.getDescriptor()) : "";
    	}

        /**
         * Render contexts are rebuilt only when the list argument changes, and a null list, the
         * closed-combo path, hosts them on the combo. When value is null, axisNode and selected
         * keep their values from the previous call.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    		if(list != this.list) {
    			this.list = list;
    			if(list != null) {
    	        	renderContext = createRenderContext(list, null);
    	        	itemDescriptorRenderContext = createItemDescriptorRenderContext(list, null);
    			} else {
    				renderContext = createRenderContext(combo, null);
    				itemDescriptorRenderContext = createItemDescriptorRenderContext(combo, null);
    			}
    		}
	    	item = (QInternalItem)value;
	    	this.index = index;
	    	if(item != null) {
	    		axisNode = getAxisNode(item);
	    		selected = isSelected;
	    		// Index -1 is the closed-combo cell, so its selected state comes from the axis
	    		// selection rather than Swing's list selection.
	    		if(index == -1)
	    			selected = getAxis().isSelectedNode(axisNode);
	    	}
	        renderContext.reset();
	    	fillNodeContext();
	    	return this;
    	}
    	
		/**
		 * Returns zero size for a null or category-less item, and measures with fresh contexts on
		 * the tile's Graphics, disposed in finally. The measured width is raised to at least
		 * cMinimumTextWidth-4 and then padded by 4, so it is never below cMinimumTextWidth. If
		 * that constant were 60, a measure of 50 would give 60, plus the descriptor widths.
		 */
		public Dimension getPreferredSize() {
			if(item == null || item.getCategory() == null) return new Dimension(0, 0);
			Graphics gc = PagerCategoryTileComponent.this.getGraphics();
	    	if(list != null) {
	    		renderContext = createRenderContext(list, gc);
	    		itemDescriptorRenderContext = createItemDescriptorRenderContext(list, gc);
	    	}
	    	else {
	    		renderContext = createRenderContext(combo, gc);
	        	itemDescriptorRenderContext = createItemDescriptorRenderContext(combo, gc);
	    	}
	    	int width;
	    	int height;
	    	try {
	    		width = renderContext.getPreferredWidth(nodeCellContext, cMinimumTextHeight);
	    		if(width < cMinimumTextWidth-4)
	    			width = cMinimumTextWidth-4;
	    		renderContext.reset();
	    		// The reset between measurements clears state the width pass left in the context;
	    		// the height is measured at the unpadded width.
	    		height = renderContext.getPreferredHeight(nodeCellContext, width);
	    	} finally {
	    		if(gc != null)
	    			gc.dispose();
	    	}
			width = width + 4;
			QCategoryFormat categoryFormat = getCategoryFormat();
			width = width + categoryFormat.getTotalDescriptorWidth();	// make room for descriptors
			return new Dimension(width, height);
		}
		
	    /**
	     * In the popup, the width comes from the component around the viewport, minus 14. For
	     * example, 200 becomes 186, and with descriptors totalling 60 the text cell gets 126 and
	     * descriptors start at x=126. Descriptor columns are painted after the text, and any width
	     * left over is filled with the item background.
	     */
	    public void paint(Graphics g) {
			if(item == null || item.getCategory() == null) {
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				return;
			}
	    	Rectangle rect = getBounds();
	    	int width = rect.width;
	    	if(index >= 0) {		// we are in the menu list
	    		if(list != null) {
	    			Component parent = list.getParent();
	    			if(parent instanceof JViewport)
	    				parent = parent.getParent();
	    			width = parent.getWidth();
	    		}
	    		width -= 14;
	    	}
			// The format comes from nodeContext as last filled for this item by
			// getListCellRendererComponent.
			QNodeFormatMutable format = getAxis().getFormatSource().getNodeFormat(item, nodeContext); 
			QCategoryFormat categoryFormat = getCategoryFormat();
			width -= categoryFormat.getTotalDescriptorWidth();
			rect.setLocation(0, 0);
			Rectangle textRect = new Rectangle(rect.x, rect.y, width, rect.height);
			renderContext.reset();
			renderContext.paintBackground(g, textRect, nodeCellContext);
			renderContext.reset();
			renderContext.paintContents(g, textRect, nodeCellContext);
			int x = textRect.x+textRect.width;
			SubxPaint backgroundColor = null;
			// Selected rows use the selected variant of the item background behind the descriptor
			// area and the remaining width.
			if(selected)
				backgroundColor = ColorUtilities.selectedPaint(format.getBackgroundColor());
			else
				backgroundColor = format.getBackgroundColor();
			backgroundColor.fill((Graphics2D)g, new SubxRectangle(x, 0, PagerCategoryTileComponent.this.getWidth(), PagerCategoryTileComponent.this.getHeight()));
			item.getCategory().getDepth();
			if(axisNode != null) {
	    	    List<String> descriptors = categoryFormat.getVisibleDescriptors();
	    	    int end = descriptors.size();
				for(int ct=0; ct<end; ct++) {
	    	    	GridStyleConstants.cDescriptorLineStyle.paintLine((Graphics2D)g, x, 0, false, getHeight()-1, 0);
	    	        String descriptorName = descriptors.get(ct);
	    	        QItemDescriptor descriptor = QInternalItemDescriptor.cFactory.create(axisNode.asItemNode(), descriptorName);
	                // The descriptor's format is cloned and overlaid on the item's format, then
	                // given the item's font size, so descriptor text matches the item text.
	                QItemDescriptorFormat descriptorFormat = ((QInternalItemDescriptorFormat)categoryFormat.getDescriptorFormat(descriptorName)).clone().createOverlayedFormat(format);
	                descriptorFormat.setFontSize(format.getFontSize());
	    	        width = descriptorFormat.getSecondaryWidth();
	    	        fillDescriptorContext(descriptor, descriptorFormat);
	    	        // Each column starts 2 pixels right of the divider, and x advances by the
	    	        // descriptor's secondary width.
	    	        Rectangle descRect = new Rectangle(x+2, rect.y, width+2, rect.height);
	               	itemDescriptorRenderContext.reset();
	            	itemDescriptorRenderContext.paintBackground(g, descRect, descriptorCellContext);
	            	itemDescriptorRenderContext.reset();
	                itemDescriptorRenderContext.paintContents(g, descRect, descriptorCellContext);
					x += width;
	    	    }
			}
			if(x < PagerCategoryTileComponent.this.getWidth() && backgroundColor != null)
				backgroundColor.fill((Graphics2D)g, new SubxRectangle(x, 0, PagerCategoryTileComponent.this.getWidth()-x, PagerCategoryTileComponent.this.getHeight()));
			// Only popup rows get the armed border; the closed combo, index -1, never does.
			if(selected && index != -1) {
				g.setColor(SubxColors.getArmedMenuItemBorder());
				g.drawRect(0, 0, PagerCategoryTileComponent.this.getWidth()-1, PagerCategoryTileComponent.this.getHeight()-1);
			}
		}

	    /**
	     * Every header renderer may append text for the point. The HTML tag is prepended only when
	     * some text was added, and null means no tooltip.
	     */
	    public String getToolTipText(MouseEvent event)
	    {
	    	fillNodeContext();
	    	Rectangle bounds = PagerCategoryTileComponent.this.getBounds();
	    	StringBuilder tipText = new StringBuilder();
	    	for(Iterator<ICellRenderer<QNodeContext>> iterator = itemRenderers.iterator(); iterator.hasNext();) {
	    		ICellRenderer<QNodeContext> renderer = iterator.next();
	    		renderer.getTooltipText(event.getPoint(), tipText, nodeCellContext, bounds);
	    	}
	    	if(tipText.length() > 0) {
	    		tipText.insert(0, getTooltipHTMLTag());
	    		return tipText.toString();
	    	}
	    	return null;
	    }
    }
	
	@Override
    protected Rectangle constrainRect(Rectangle rect) {
     	rect = super.constrainRect(rect);
     	rect.width -= (combo.getWidth() + 2);
    	return rect;
    }

    @Override
    public boolean isLinked()
    {
    	return super.isLinked();
    }

    /**
     * Keeps the combo borderless, with a transparent arrow button, a preferred width capped at
     * 400, and painting limited to the current value.
     */
    static class ZAxisComboBoxUI extends BasicComboBoxUI
	{
		@Override
		protected JButton createArrowButton() {
			JButton button = new IconButton(Images.instance().getIcon("down-arrow.png"));
			button.setBorder(new EmptyBorder(0, 1, 0, 1));
			button.setOpaque(false);
			return button;
		}
		
		@Override
		protected void installDefaults() {
			super.installDefaults();
			comboBox.setBorder(null);
		}
		
		@Override
		public Dimension getPreferredSize(JComponent c) {
			Dimension d = super.getPreferredSize(c);
			// A long item can't widen the combo past 400 pixels; a measured 520 becomes 400.
			if(d.width > 400)
				d.width = 400;
			return d;
		}
		
		@Override
		public void paint(Graphics g, JComponent c) {
			hasFocus = comboBox.hasFocus();
			if ( !comboBox.isEditable() ) {
				Rectangle r = rectangleForCurrentValue();
				paintCurrentValueBackground(g,r,hasFocus);
				paintCurrentValue(g,r,hasFocus);
			}
		}
		
		protected void installListeners() {
			super.installListeners();
			// Removing the UI's popup mouse listener stops mouse presses on the combo from
			// toggling the popup through the UI; presses still reach ZAxisComboBoxMouseListener.
			comboBox.removeMouseListener( popupMouseListener );
		}
	}

	@Override
	protected boolean isSelected()
	{
		// The tile counts as selected exactly when the axis has its category selected.
		return getAxis().isSelectedCategory(category);
	}

	@Override
	protected void selectCategory(QInternalCategory category)
	{
		getAxis().selectCategory(category);
	}

	@Override
	public <T> void performOperation(String name, IOperation<Void> operation)
	{
		// Operations run through the axis action context under the given name.
		getAxis().getActionContext().perform(name, operation);
	}

	/** a fallback format used when no item format is available */
	public static class DefaultFormat implements QFormat.Single {
		/**
		 * Font and color are read from preferences when each instance is built, so a DefaultFormat
		 * created in fillNodeContext reflects the preferences at that moment.
		 */
		Font	font	= FontPreferences.getDefaultFont();
		Color	foreground	= FontPreferences.getDefaultFontColor();

		public String getFontFace() {
			return font.getFamily();
		}

		public float getFontSize() {
			return font.getSize2D();
		}

		public boolean isFontBold() {
			return font.isBold();
		}

		public boolean isFontItalic() {
			return font.isItalic();
		}

		public boolean isFontStrikethrough() {
			return false;
		}

		public boolean isFontUnderline() {
			return false;
		}

		public SubxPaint getBackgroundColor() {
			return SubxColor.white;
		}

		public Color getForegroundColor() {
			return foreground;
		}

		public Alignment.HorizontalAlignment getHorizontalAlignment() {
			return Alignment.HorizontalAlignment.Automatic;
		}

		public Alignment.VerticalAlignment getVerticalAlignment() {
			return Alignment.VerticalAlignment.Middle;
		}
		
	}
	

	@Override
	public String getContextMenuType() {
		if(axis.getSelectionSource().getSelection() instanceof ContextSource)
			return ((ContextSource)axis.getSelectionSource().getSelection()).getContextMenuType();
		return "Category";	//$NON-NLS-1$
	}

	@Override
	public MenuConfiguration getDefaultConfiguration() {
		if(axis.getSelectionSource().getSelection() instanceof ContextSource)
			return ((ContextSource)axis.getSelectionSource().getSelection()).getDefaultConfiguration();
		return MenuManager.instance().getConfiguration("Category");	//$NON-NLS-1$
	}
	
	@Override
    public void fillCategoryContext() {
    	super.fillCategoryContext();
    	((CategoryRenderContext)categoryContext).projection = axis.getAxis().getProjection();
    	((CategoryRenderContext)categoryContext).setLinkedTableExceptions(getAxis().getLinkedTablesFor(getCategory()));
    }

	@Override
	protected Image createDragImage() {
		CategoryDragIconSource iconSource = new CategoryDragIconSource(getAxis(), this, false);
		return iconSource.getImage();
	}

}
