/*
 * Lays out and paints a chart legend: one label with an icon per series, plus a special-series
 * entry when the chart type offers one. Positions come from a ChartLegendView, which measures each
 * item through getPreferredSize(label, format, icon); painting goes through the inner LegendBody,
 * which walks the view's label shapes and hands each to a SeriesRenderer. setChartOwner binds the
 * renderer to the owner's chart context and subscribes to the legend, the chart definition and the
 * series map, and changes from those invalidate the view. render lays out at the current size,
 * adopts the preferred size, then paints. A system-property feature toggle picks between two sets
 * of padding offsets.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.iapi.ChartLegendView;
import com.sytalin.chart.render.iapi.LegendLabelState;
import com.sytalin.chart.render.iapi.QChartLegendRenderer;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.featuretoggles.FeatureToggleRegistry;
import com.dornelix.general.core.api.featuretoggles.SystemPropertyFeatureToggleService;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.render.api.IRenderSelection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class ChartLegendRenderer
	implements QChartLegendRenderer, ChartLegendView.ILegendItemSizeProvider
{
	/**
	 * Selects the new legend padding; isUseOldLayout reports true when this toggle is off, and
	 * both the selection fill and the label offsets depend on it.
	 */
	public static final String NEW_LAYOUT_FEATURE_TOGGLE = "sytalin.chart.render.useNewLegendLayout";
	public static boolean isUseOldLayout()
	{
		return !FeatureToggleRegistry.isFeatureToggleOn(NEW_LAYOUT_FEATURE_TOGGLE);
	}
	static
	{
		// Registered with the system-property toggle service when the class loads, before any
		// renderer can ask isUseOldLayout.
		SystemPropertyFeatureToggleService.register(NEW_LAYOUT_FEATURE_TOGGLE, true);
	}

	// object data
	private IndirectNotifier notifier = new IndirectNotifier();
	/**
	 * Computes label positions and the preferred size; LegendBody delegates layout, invalidation
	 * and size queries to it.
	 */
	protected ChartLegendView view;
	protected QChartLegendRenderer.IChartLegendOwner owner;
	/**
	 * The owner's chart context, null while no owner is set; doLayout checks for null, while
	 * updateLegend and getPreferredSize(label, format, icon) assume it is set.
	 */
	protected QChartContext chart;
	/**
	 * When null, no series is drawn as selected.
	 */
	protected IRenderSelection selection;

	/**
	 * Set to Dynamic in the constructor; in updateLegendLayout it decides whether a legend layout
	 * shows the legend, hides it or changes the view's orientation.
	 */
	private LegendComponentLayout layoutStyle;
	private LegendBody legend;
	/**
	 * Null until setSize is called; doLayout then lays out against an unbounded constraint.
	 */
	private Dimension size = null;

	/**
	 * A legend layout change goes through updateLegendLayout with both old and new values so
	 * visibility and orientation follow; any other legend property only invalidates the layout.
	 */
	final IPropertyObject.Mutable.Listener legendListener = new IPropertyObject.Mutable.Listener()
	{
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, XProperty<? super T, V> property, V oldValue, V newValue)
		{
			if (property == QChartLegend.legendLayout)
				updateLegendLayout(QChartLegend.legendLayout.cast(oldValue), QChartLegend.legendLayout.cast(newValue));
			else
				revalidateAndRepaint();
		}
	};

	final QChartDefinition.Listener chartListener = new QChartDefinition.Listener()
	{
		public void chartDefinitionChanged(QChartDefinition sender)
		{
			revalidateAndRepaint();
		}

		public void chartTypeChanged(QChartDefinition sender)
		{
			revalidateAndRepaint();
		}
	};

	final IChartDataMap.Listener seriesMapListener = new IChartDataMap.Listener()
	{
		public void mappingChanged(IChartDataMap sender)
		{
			revalidateAndRepaint();
		}
	};

	//------------------------------------------------------------------
	public ChartLegendRenderer()
		//------------------------------------------------------------------
	{
		// The view must exist before LegendBody is built, because the LegendBody constructor calls
		// view.setScrollable; the view gets this renderer as its item size provider.
		view = new ChartLegendView(this);
		legend = new LegendBody(false);
		layoutStyle = LegendComponentLayout.Dynamic;
	}

	//------------------------------------------------------------------
	public void setSelection(IRenderSelection selection)
		//------------------------------------------------------------------
	{
		this.selection = selection;
	}

	//------------------------------------------------------------------
	public void setChartOwner(QChartLegendRenderer.IChartLegendOwner owner)
		//------------------------------------------------------------------
	{
		// Detach from the previous context before chart is cleared, since unlisten reads chart;
		// clearing it first would leave the old listeners registered.
		if (this.owner != null)
			unlisten();
		this.chart = null;
		this.owner = owner;
		view.setChartOwner(owner);
		if (this.owner != null)
		{
			this.chart = owner.getChartContext();

			QChartLegend legend = chart.getChartDefinition().getChartLegend();
			IHasLegendLayout.LegendLayout layout = legend.getLegendLayout();
	        // Hidden is passed as the previous layout, and the definition's current legend layout
	        // as the new one.
	        updateLegendLayout(IHasLegendLayout.LegendLayout.cLegendHidden, layout);

			// Subscribe only after chart points at the new context, so the listeners go onto its
			// legend, definition and series map.
			listen();
		}
	}

	//------------------------------------------------------------------
	public QChartLegendRenderer.IChartLegendOwner getOwner() {
		return owner;
	}

	//------------------------------------------------------------------
	private void listen()
		//------------------------------------------------------------------
	{
		// Registers the same three listeners that unlisten removes; the two must stay paired or a
		// replaced definition keeps calling back into this renderer.
		if (chart != null)
		{
			chart.getChartDefinition().getChartLegend().addListener(legendListener);
			chart.getChartDefinition().addListener(chartListener);
			chart.getSeriesMap().addListener(seriesMapListener);
		}
	}

	//------------------------------------------------------------------
	private void unlisten()
		//------------------------------------------------------------------
	{
		if (chart != null)
		{
			chart.getChartDefinition().getChartLegend().removeListener(legendListener);
			chart.getChartDefinition().removeListener(chartListener);
			chart.getSeriesMap().removeListener(seriesMapListener);
		}
	}

	//------------------------------------------------------------------
	public Dimension getPreferredLayoutSize()
		//------------------------------------------------------------------
	{
		// Layout runs before the size is read, so the preferred size reflects the current size
		// constraint; each call also notifies seriesLayoutChanged listeners.
		legend.doLayout();
		return legend.getPreferredSize();
	}

	//------------------------------------------------------------------
	protected void updateLegendLayout(IHasLegendLayout.LegendLayout oldLayout, IHasLegendLayout.LegendLayout newLayout)
		//------------------------------------------------------------------
	{
		// Hidden always hides; a horizontal or vertical layout shows the legend only when
		// layoutStyle matches it or is Dynamic, and Dynamic also switches the view's orientation.
		// For example, Dynamic with the vertical layout calls setVertical(true) and shows the
		// legend, while Horizontal style with the vertical layout hides it.
		ValueChange.post(oldLayout, newLayout, (layout) -> {
			switch(layout)
			{
				case cLegendHidden:
					setVisible(false);
					break;
				case cLegendHorizontalLayout:
					if (layoutStyle == LegendComponentLayout.Vertical)
						setVisible(false);
					else if (layoutStyle == LegendComponentLayout.Horizontal)
						setVisible(true);
					else
					{
						view.setVertical(false);
						setVisible(true);
					}
					break;
				case cLegendVerticalLayout:
					if (layoutStyle == LegendComponentLayout.Vertical)
						setVisible(true);
					else if (layoutStyle == LegendComponentLayout.Horizontal)
						setVisible(false);
					else
					{
						view.setVertical(true);
						setVisible(true);
					}
					break;
			}
		});
		// Invalidation follows the visibility and orientation update, whatever the layout.
		revalidateAndRepaint();
	}

	//------------------------------------------------------------------
	@Override
    public void revalidateAndRepaint()
		//------------------------------------------------------------------
	{
		// Only marks the view invalid inside a posted change; the layout itself is redone the next
		// time doLayout runs, from getPreferredLayoutSize or render.
		new NotifyChange()
		{
			@Override
			protected void change()
			{
				legend.invalidate();
			}
		}.post();
	}

	//------------------------------------------------------------------
	@Override
    public void render(Graphics g)
		//------------------------------------------------------------------
	{
		// Layout uses the previous size as its constraint, then the result becomes the new size.
		// On the first render size is null, so layout runs against Integer.MAX_VALUE both ways and
		// the legend's natural size is adopted; later renders are constrained by it.
		setSize(getPreferredLayoutSize());
		legend.paintComponent(g);
	}

	//------------------------------------------------------------------
	protected boolean isSelectedSeries(int overallSeriesIndex)
		//------------------------------------------------------------------
	{
		// True only when a selection is set, it exposes QSeriesSelection, and that selection's
		// chart is the same definition object (==) as the owner's context; the rendering index is
		// then mapped to a data offset before the lookup.
		if (selection != null)
		{
			QSeriesSelection seriesSel = selection.getInterface(QSeriesSelection.class);
			if (seriesSel != null && seriesSel.getChart() == owner.getChartContext().getChartDefinition())
			{
				int seriesDataIndex = owner.getChartContext().mapChartIndexToDataOffset(overallSeriesIndex);
				return seriesSel.containsSeries(seriesDataIndex);
			}
		}
		return false;
	}

	@Override
	//------------------------------------------------------------------
	public List<LegendLabelState> getLegendShapes()
		//------------------------------------------------------------------
	{
		return view.getLegendShapes();
	}

	@Override
	public Shape getLegendShape(int seriesIndex)
	{
		return view.getLegendShape(seriesIndex);
	}

	//------------------------------------------------------------------
	@Override
	public void updateLegend(QChartDefinition definition)
		//------------------------------------------------------------------
	{
		// Listeners come off the old definition before the swap and go onto the new one after it;
		// chart must already be set by setChartOwner.
		ValueChange.post(chart.getChartDefinition(), definition, (value) -> {
			unlisten();
			chart.setChartDefinition(value);
			listen();
			revalidateAndRepaint();
		});
	}

	//------------------------------------------------------------------
	private class LegendBody
		//------------------------------------------------------------------
	{
		private SeriesRenderer renderer;

		LegendBody(boolean scrollable)
			//------------------------------------------------------------------
		{
			view.setScrollable(scrollable);
			renderer = new SeriesRenderer();
		}

		//------------------------------------------------------------------
		protected void paintComponent(Graphics g)
			//------------------------------------------------------------------
		{
			// Nothing is painted until an owner is set.
			if (owner == null)
				return;

			Graphics g2 = g.create();
			try {
				g2.setFont(chart.getChartDefinition().getChartLegend().getLegendFont());
				// The clip is read from the copy; a null clip counts as everything visible.
				Rectangle clipRect = g2.getClipBounds();

				List<LegendLabelState> shapes = view.getLegendShapes();
				for (int ct=0; ct<shapes.size(); ++ct)
				{
					Rectangle r = shapes.get(ct).getBounds();
					// Labels with zero width or height, or outside the clip, are skipped.
					if ((clipRect == null || r.intersects(clipRect)) && r.width > 0 && r.height>0)
					{
						// Shapes below the series format count are ordinary series selected by
						// their own index; later shapes are the chart type's special series, drawn
						// only if the type offers IHasSpecialSeries. With 3 formats and 4 shapes,
						// shape 3 is the special entry and its selection is checked with the
						// special series marker.
						if (ct < chart.getSeriesFormatCount())
						{
							renderer.setup(shapes.get(ct), isSelectedSeries(ct));
							renderer.paintComponent(g, r.x, r.y, r.width, r.height, true);
						}
						else
						{
							IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
							if (hss != null)
							{
								renderer.setup(shapes.get(ct), isSelectedSeries(hss.getSpecialSeriesMarker()));
								renderer.paintComponent(g, r.x, r.y, r.width, r.height, true);
							}
						}
					}
				}
			} finally {
				g2.dispose();
			}
		}

		//------------------------------------------------------------------
		public void doLayout()
			//------------------------------------------------------------------
		{
			if (chart == null || owner == null)
				return;

			// Outer getSize; a null size becomes an unbounded constraint so the view can lay out
			// at its natural size.
			Dimension size = getSize() != null ? getSize() :
				new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
			view.setConstrainSize(size);
			view.doLayout();

			// Listeners are told synchronously after every completed layout; the early return
			// above skips them.
			Listener[] listeners = notifier.getListenerArray(Listener.class);
			for (Listener listener : listeners)
				listener.seriesLayoutChanged(ChartLegendRenderer.this);
		}

		//------------------------------------------------------------------
		public void invalidate()
			//------------------------------------------------------------------
		{
			view.invalidate();
		}

		//------------------------------------------------------------------
		public Dimension getPreferredSize()
			//------------------------------------------------------------------
		{
			return view.getPreferredSize();
		}

	}

	//------------------------------------------------------------------
	private class SeriesRenderer
		//------------------------------------------------------------------
	{
		private Color background, foreground;
		private Font font;
		private boolean opaque;
		private LegendLabelState state;

		SeriesRenderer()
			//------------------------------------------------------------------
		{
		}

		public Dimension getPreferredSize() {
			return state.getBounds().getSize();
		}

		public void setup(LegendLabelState state, boolean selected)
			//------------------------------------------------------------------
		{
			// Background is set only for a selected label; an unselected one keeps the old colour,
			// which goes unused because opaque is false.
			opaque = selected;
			if (selected)
				background = ColorUtilities.cSelectedColor;
			this.state = state;
			// Font and foreground are re-read from the legend on each setup, so legend font or
			// colour changes apply on the next paint.
			setFont(chart.getChartDefinition().getChartLegend().getLegendFont());
			setForeground(chart.getChartDefinition().getChartLegend().getForegroundColor());
		}

		//------------------------------------------------------------------
		public void paintComponent(Graphics g, int x, int y, int w, int h, boolean fill)
			//------------------------------------------------------------------
		{
			// The child graphics is translated and clipped to the label, so the painting below
			// works in label-local coordinates starting at 0,0.
			Graphics g2 = g.create(x, y, w, h);
			try {
				paintComponent(g2);
			} finally {
				g2.dispose();
			}
		}

		//------------------------------------------------------------------
		protected void paintComponent(Graphics g)
			//------------------------------------------------------------------
		{
			if (opaque)
			{
				Graphics g2 = g.create();
				try
				{
					// The clip here is the label rectangle of the translated child; the old layout
					// leaves 4 pixels unfilled at the bottom, so a 20 pixel label gets a 16 pixel
					// band.
					Rectangle clipRect = g.getClipBounds();
					g2.setColor(getBackground());
					int height = clipRect.height;
					if (isUseOldLayout())
						height -= 4;
					g2.fillRect(clipRect.x, clipRect.y, clipRect.width, height);
				}
				finally
				{
					g2.dispose();
				}
			}

			g.setColor(getForeground());
			g.setFont(getFont());
			FontUtilities.setupAntialiasing(g, getFont());
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// The label state must supply an icon; its height and the font height drive the
			// vertical centring below.
			Icon icon = state.getIcon();
			int ht1 = icon.getIconHeight();
			int ht2 = g.getFontMetrics().getHeight();

			// Centres text on the icon, then shifts the pair so their combined top lands at 0.
			// With a 12 pixel icon and a 16 pixel font: text starts at 6 - 8 = -2, the block spans
			// -2 to 14 so labelHeight and renderHeight are both 16, offset = 8 - (-2 + 8) = 2,
			// leaving text at 0 and icon at 2.
			int textPosition = ht1/2 - ht2/2;
			int iconPosition = 0;
			int labelTop = Math.min(iconPosition, textPosition);
			int labelHeight = Math.max(iconPosition+ht1, textPosition+ht2) - labelTop;
			int renderTop = 0;
			int renderHeight = Math.max(iconPosition+ht1, textPosition+ht2) - Math.min(iconPosition, textPosition);

			int offset = renderTop + renderHeight/2 - (labelTop + labelHeight/2);
			textPosition += offset;
			iconPosition += offset;

			// The new layout moves content 4 pixels right and 2 down, matching the EmptyBorder(2,
			// 4, 2, 4) used when measuring each item; the old layout starts at x 2 with no
			// vertical shift.
			int xx = 2;
			if (!isUseOldLayout())
			{
				xx += 2;
				textPosition += 2;
				iconPosition += 2;
			}
			icon.paintIcon(null, g, xx, iconPosition);
			// The 5 pixel gap matches setIconTextGap(5) in the measurement, and the text baseline
			// is its top plus the font ascent.
			xx += icon.getIconWidth() + 5;
			g.drawString(state.getLabel(), xx,  textPosition+g.getFontMetrics().getAscent());
		}

		//------------------------------------------------------------------
		public Color getBackground() {
			return background;
		}

		//------------------------------------------------------------------
		public Font getFont() {
			return font;
		}

		//------------------------------------------------------------------
		public void setFont(Font font) {
			this.font = font;
		}

		//------------------------------------------------------------------
		public Color getForeground()
			//------------------------------------------------------------------
		{
			return foreground;
		}

		//------------------------------------------------------------------
		public void setForeground(Color foreground)
			//------------------------------------------------------------------
		{
			this.foreground = foreground;
		}
	}

	//------------------------------------------------------------------
	public boolean addListener(IListener listener)
		//------------------------------------------------------------------
	{
		// Registered QChartLegendRenderer.Listener instances are the ones doLayout calls with
		// seriesLayoutChanged.
		return notifier.addListener(listener);
	}

	//------------------------------------------------------------------
	public boolean removeListener(IListener listener)
		//------------------------------------------------------------------
	{
		return notifier.removeListener(listener);
	}

	//------------------------------------------------------------------
	@Override
    public boolean isVisible()
		//------------------------------------------------------------------
	{
		// Visibility lives in the view; updateLegendLayout is what normally changes it.
		return view.isVisible();
	}

	//------------------------------------------------------------------
	public void setVisible(boolean visible)
		//------------------------------------------------------------------
	{
		view.setVisible(visible);
	}

	//------------------------------------------------------------------
	public Dimension getSize()
		//------------------------------------------------------------------
	{
		return size;
	}

	//------------------------------------------------------------------
	@Override
    public void setSize(Dimension size)
		//------------------------------------------------------------------
	{
		// Stores the size for later layouts and also hands it to the view as its constraint right
		// away.
		this.size = size;
		view.setConstrainSize(size);
	}

	@Override
	public Dimension getPreferredSize(String label, ISeriesFormat seriesFormat, Icon icon) {
		// Measures an item with a throwaway JLabel using the legend font, a 2 and 4 pixel border
		// and a 5 pixel icon gap, the same spacing SeriesRenderer paints with under the new
		// layout; chart must be set.
		JLabel jlabel = new JLabel(label, icon, JLabel.LEFT);
		jlabel.setFont(chart.getChartDefinition().getChartLegend().getLegendFont());
		jlabel.setBorder(new EmptyBorder(2, 4, 2, 4));
		jlabel.setIconTextGap(5);
		return jlabel.getPreferredSize();
	}

	//------------------------------------------------------------------
}
