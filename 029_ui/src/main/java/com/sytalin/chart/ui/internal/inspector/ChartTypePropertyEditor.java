/*
 * Lets a property inspector choose a chart type from a combo box that lists the renderer factories
 * in ChartTypeUIRegistry. The editor's value type is IChartType and its delegate type is
 * IChartRendererFactory. An incoming value is adapted to IChartType and looked up in the registry
 * by its type string, and a chosen factory gives back a clone of its type. createAction puts the
 * registry's factories, sorted, into the action as options. The nested combo box draws each entry
 * as the factory's icon followed by its name, through a label that serves as its own Icon, and
 * sizes the cells from the widest name measured in computeNeededWidth.
 */
package com.sytalin.chart.ui.internal.inspector;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.internal.ChartTypeUIRegistry;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.plaf.SubxUtilities;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.AbstractInspectorToolBarButton;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Editor to choose the ChartRenderer for the chart.
 */
public class ChartTypePropertyEditor extends AbstractPropertyEditor<IChartType, IChartRendererFactory>
{
	/**
	 * Default constructor.
	 */
	public ChartTypePropertyEditor()
	{
		setWidget(new ChartTypeComboBox(null));
		widget.setEnabled(true);
	}


	@Override
	protected
	IChartType
	getValueFromDelegate(IChartRendererFactory factory)
	{
		// A clone is returned, so the value handed out is a separate object from the type held by
		// the registered factory.
		return factory.getType().clone();
	}


	@Override
    protected
    AbstractInspectorAction<IChartRendererFactory>
    createAction()
    {
		AbstractInspectorAction<IChartRendererFactory> action = super.createAction();
		// Sort the chart renderers
        List<IChartRendererFactory> list = new ArrayList<IChartRendererFactory>(ChartTypeUIRegistry.instance().getAllEntries());
        QuickSort.sort(list);
		action.setCurrentOptions(list);
		return action;
    }

	@Override
	protected
	IChartRendererFactory
	getDelegateForValue(Object value)
	{
		IChartType type = AdaptableUtilities.getInterface(value, IChartType.class);

		// When the value cannot be adapted to IChartType, an empty type string is passed to the
		// registry instead of null.
		return ChartTypeUIRegistry.instance().getChartRendererFactory(type == null ? "" : type.getType());
	}

	/**
     * Widget extends {@link ComboBox} for charts.
     */
    public static
    class
    ChartTypeComboBox extends ComboBox<IChartRendererFactory> implements IPluginReferencable
    {
    	/**
    	 * Horizontal inset in pixels, used as the x position of the icon and, in the text field,
    	 * of the name.
    	 */
    	final int imageShimX = 2;

    	public
        ChartTypeComboBox(AbstractInspectorAction<IChartRendererFactory> action)
        {
    		super(action,false,false,false);
    		// The custom renderer paints the icon and name for both the drop-down rows and the
    		// closed combo.
    		setRenderer(new ChartTypeListRendererLabel());
    		setEditable(false);
       }

        private
        int
        computeNeededWidth(AbstractInspectorAction<IChartRendererFactory> action)
        {
            int width = 0;
            // Swing returns null here while the component is not displayable, which is the case
            // handled next.
            Graphics g = getGraphics();

            if (g == null) {
                // Current component doesn't have a peer, so create one using the
                // utility because we need a graphics object to query font
                Image im = UIUtilities.createScreenCompatibleBufferedImage(80, 20, false);
                g = im.getGraphics();
            }

            if (g != null) {
                FontMetrics fm = g.getFontMetrics();
                Collection<? extends IChartRendererFactory> possibleValues = action.getCurrentOptions();
                if(null != possibleValues){
                	Iterator<? extends IChartRendererFactory> iter = possibleValues.iterator();
                	while(iter.hasNext()) {
                		IChartRendererFactory crf = iter.next();
                        // The width is rounded up, so a name that measures 87.2 pixels counts as
                        // 88 and is not clipped.
                        int pw = (int)Math.ceil(fm.getStringBounds(crf.getName(), g).getWidth());
                        if (pw > width) {
                            width = pw;
                        }
                	}
                }
                // Each path reaches this point with a Graphics it obtained itself (the component's
                // or the image's), so it is released here in every case.
                g.dispose();
            }

            // The widest name gets a fixed 24 pixels plus the platform scrollbar width; for
            // example a 120-pixel name with a 16-pixel scrollbar gives 160.
            return width + 24 +
                SubxUtilities.getScrollbarWidth();
        }

        /**
         * The label installs itself as its own icon, so painting the label calls paintIcon, which
         * draws the factory image and name; getIconWidth and getIconHeight report the cell size.
         */
        private
        class
        ChartTypeListRendererLabel extends JLabel implements ListCellRenderer, Icon
        {

    		// For remembering the size of the image
    		int cellWidth = 0;
    		/**
    		 * Row height for drop-down entries; the factory image is centered vertically within
    		 * it.
    		 */
    		int cellHeight = 40;

    		// Border used when the cell is not selected
    		private final Border emptyBorder = BorderFactory.createEmptyBorder(0,0,0,0);

    		// Set up the constructor
    		public ChartTypeListRendererLabel() {
    			super();
    			setIcon(this);
    			setBorder(emptyBorder);
    		}

    		// The currently rendered factory, kept for repainting
    		IChartRendererFactory info;

    		private boolean isSelected = false;

    		// This method is required for JLabels used as CellRenderers
    		public
    		Component
    		getListCellRendererComponent(JList list,
                                         Object value,
                                         int index,
                                         boolean isSelected,
                                         boolean cellHasFocus)
    		{
    			// One renderer instance is reused for every cell, so info and isSelected hold only
    			// the most recently configured cell, which is the one painted next.
    			info = (IChartRendererFactory)value;
    			this.isSelected = isSelected;

    			// Set the colors of the CellRenderer
    			if (isSelected && !cellHasFocus) {
					setForeground(list.getSelectionForeground());
					setBackground(list.getSelectionBackground());
					Border selectedBorder = UIManager.getBorder("List.selectedCellBorder");
                	if (selectedBorder != null)
                		setBorder(selectedBorder);
    			} else {
    				setForeground(list.getForeground());
    				setBackground(list.getBackground());
    				setBorder(this.emptyBorder);
    			}

    			// A combo box asks its renderer for index -1 when drawing the closed field, so
    			// this flag is true only for that case.
    			isTextField = index == indexValueForComboTextField;
    			return this;
    		}

    		boolean isTextField;
    		static final int indexValueForComboTextField = -1;

    		/* these are used to resolve the x/y coordinates of where to draw text in the cellrenderer */
    		static final int cTop = 1;
    		static final int cCenter = 2;
    		static final int cBottom = 3;

                public void drawText(Graphics g, String line, int x, Font f, int yPosType) {
                    // In the closed field the text takes the combo box's own foreground; in the
                    // list it takes the colour set while configuring the cell.
                    if (isTextField) g.setColor(ChartTypeComboBox.this.getForeground());
                    else    g.setColor(getForeground());
                    g.setFont(f);
                    FontMetrics fm = g.getFontMetrics();
                    LineMetrics lm = fm.getLineMetrics(line,g);

                    int y = 0;          // calculate the ascent and figure out how to position
                    // specific y
                    int fontAscent = (int)lm.getAscent();
                    int cY = getHeight();

                    // Only cCenter is passed in this class. For a 20-pixel label with a 12-pixel
                    // ascent, centering gives a baseline of (20 + 12) / 2 = 16.
                    switch (yPosType) {
                        case cTop: y = cY - fontAscent; break;
                        case cCenter: y = (cY + fontAscent) / 2; break;
                        case cBottom: y = (int)lm.getDescent(); break;
                    }
                    g.drawString(line,x,y);
                }

    		public
    		void
    		paintIcon(Component c, Graphics g, int x, int y)
    		{
    			// Nothing is drawn before a factory has been assigned, or while the label is
    			// disabled.
    			if (info == null) return;
    			if (!isEnabled()) return;   // disabled
    			if (isTextField) { // textfield displays only the name; no image
                	drawText(g,info.getName(),imageShimX, AbstractInspectorToolBarButton.getButtonFont(),cCenter);
    				return;
    			}
       			// The background is filled by hand because the label paints itself through this
       			// icon method.
       			if(isSelected){
    				// paint the selected entry with the selection background
    				g.setColor(getBackground());
    				g.fillRect(0,0,getWidth(),getHeight());
    			}

    			// center the image vertically
    			int yImg = Math.max((cellHeight - info.getIcon().getIconHeight())/2, 0);

    			info.getIcon().paintIcon(c, g, imageShimX, yImg);
    			// The name starts 9 pixels after the image; with a 32-pixel image that is 2 + 32 +
    			// 9 = 43.
    			int textdx = imageShimX + info.getIcon().getIconWidth() + 9;
    			drawText(g, info.getName() , textdx, AbstractInspectorToolBarButton.getButtonFont() , cCenter);
    		}

    		public int getIconWidth() { return cellWidth; }
    		public int getIconHeight() { return cellHeight; }

    		// Size the label to fit the widest name plus the image,
    		// or the text height when shown in the combo text field

    		public
    		Dimension
    		getPreferredSize()
    		{
    			// The width is measured once, on the first call, and then reused for every cell.
    			if (cellWidth == 0)
    				cellWidth = computeNeededWidth(getInspectorAction());
    			if (isTextField) { // scale for text height
                    Graphics g = getGraphics();
                    // Without a Graphics the font's point size stands in for the line height; a
                    // line height of 15 gives a 17-pixel field.
                    int fontHeight = g == null ? getFont().getSize() : g.getFontMetrics().getHeight();
                    return new Dimension(cellWidth,fontHeight+2);
    			}
    			else
    				return new Dimension(cellWidth,cellHeight);
    		}
    	} // end class
    }
}
