/*
 * Paints a slider canvas object with Java2D in four layers: the track line, optional tick marks,
 * optional value labels, and the thumb on top. defaultRenderComponent wraps the object and the
 * graphics in a SliderRenderState and parks it in a ThreadLocal, so every paint helper can reach
 * the slider and its geometry without extra parameters. The helpers therefore work only between
 * the set and remove calls in defaultRenderComponent. paint has the state compute its rectangles
 * first, then calls each helper only when that part's rectangle meets the clip. The track, tick
 * and label helpers shift the graphics origin into their part's space and shift it back by the
 * same amount before returning.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QHasSlider;
import com.sytalin.canvas.core.iapi.QSlider;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

public class SliderRenderer extends BasicComponentWrapperRenderer
{
	/**
	 * The shadow colour is a grey with alpha 100 of 255, so the offset thumb outline drawn with it
	 * stays translucent over whatever lies beneath.
	 */
	private Color shadowColor = new Color(150, 150, 150, 100);
	private Color highlightColor = new Color(255, 255, 255);
	private Color focusColor = new Color(0x69, 0x69, 0x69);
	private Color gradientMidColor = new Color(230, 230, 230);
	private Color gradientEndColor = new Color(215, 215, 215);
	private Color lineColor = new Color(175, 175, 175);
	private Color borderColor = new Color(130, 130, 130);

	/**
	 * Holds the current render state only while defaultRenderComponent runs, so each thread
	 * painting with this one renderer instance sees its own slider and geometry.
	 */
	ThreadLocal<SliderRenderState> sliderStateLocal = new ThreadLocal<SliderRenderState>();

	@Override
	public void defaultRenderComponent(Graphics2D graphics, XComponentModelCanvasObject object)
	{
		// The cast requires a QSlider, and the factory's canCreate accepts only QSlider objects.
		SliderRenderState sliderState = new SliderRenderState((QSlider)object, graphics);

		this.sliderStateLocal.set(sliderState);
		this.paint(graphics);
		// Clearing the slot afterwards makes getSliderState, and with it getSlider, return null
		// outside a render call.
		this.sliderStateLocal.remove();

	} // defaultRenderComponent


	protected QSlider getSlider()
	{
		// Returns null when called outside defaultRenderComponent, because the thread-local slot
		// is empty then.
		return this.getSliderState() != null ? this.getSliderState().getSlider() : null;
	}

	protected SliderRenderState getSliderState()
	{
		return this.sliderStateLocal.get();
	}


	protected Color getShadowColor()
	{
		return shadowColor;
	}

	protected Color getHighlightColor()
	{
		return highlightColor;
	}

	protected Color getFocusColor()
	{
		return focusColor;
	}

	protected Color getGradientMidColor()
	{
		return gradientMidColor;
	}

	protected Color getGradientEndColor()
	{
		return gradientEndColor;
	}

	protected Color getLineColor()
	{
		return lineColor;
	}

	protected Color getBorderColor()
	{
		return borderColor;
	}

	protected static boolean isLeftToRight()
	{
		return true;
	}


	protected boolean hasFocus()
	{
		return true;
	}


	protected boolean isEnabled()
	{
		// A slider counts as enabled when it accepts value changes; this picks the label colour
		// and the thumb's base colour.
		return getSlider().canSetValue();
	}


	public void paint(Graphics2D g)
	{
		Rectangle clip = g.getClipBounds();

		SliderRenderState state = this.getSliderState();
		// The rectangles read below come from this calculation, so it must run before any of them
		// is tested against the clip.
		state.calculateGeometry();

		if (clip.intersects(state.trackRect))
			this.paintTrack(g);

		if (this.getSlider().isDisplayTicks())
		{
			if (clip.intersects(state.tickRect))
				this.paintTicks(g);
		}

		if (this.getSlider().isDisplayLabels())
		{
			if (clip.intersects(state.labelRect))
				this.paintLabels(g);
		}

		// The thumb is painted last so it covers the track and ticks it sits on.
		if (clip.intersects(state.thumbRect))
			this.paintThumb(g);

	} // paint


	public void paintFocus(Graphics2D g)
	{
		g.setColor(this.getFocusColor());
		SliderRenderState state = this.getSliderState();
		javax.swing.plaf.basic.BasicGraphicsUtils.drawDashedRect(g, state.focusRect.x, state.focusRect.y, state.focusRect.width, state.focusRect.height);
	}


	public void paintTrack(Graphics2D g)
	{
		Rectangle trackBounds = this.getSliderState().trackRect;

		if (this.getSlider().getOrientation() == QHasSlider.Orientation.Horizontal)
		{
			// The horizontal track is a single line two pixels above the middle of trackRect. For
			// a height of 20, cy is 8 and the line runs at trackRect.y + 9 from trackRect.x + 1 to
			// trackRect.x + width - 2.
			int cy = (trackBounds.height / 2) - 2;
			int cw = trackBounds.width;

			g.translate(trackBounds.x, trackBounds.y + cy);

			g.setColor(this.getLineColor());
			g.drawLine(1, 1, cw - 2, 1);

			g.translate(-trackBounds.x, -(trackBounds.y + cy));
		}
		else
		{
			// The vertical track mirrors this: for a width of 20 the line sits at trackRect.x + 9
			// and spans from one pixel below the top to two pixels above the bottom.
			int cx = (trackBounds.width / 2) - 2;
			int ch = trackBounds.height;

			g.translate(trackBounds.x + cx, trackBounds.y);

			g.setColor(this.getLineColor());
			g.drawLine(1, 1, 1, ch - 2);

			g.translate(-(trackBounds.x + cx), -trackBounds.y);
		}

	} // paintTrack

	public void paintTicks(Graphics2D g)
	{
		SliderRenderState sliderState = this.getSliderState();
		Rectangle tickBounds = sliderState.tickRect;

		g.setColor(this.getLineColor());

		if (this.getSlider().getOrientation() == QHasSlider.Orientation.Horizontal)
		{
			// The x positions from the state are used as they are, so only the y origin moves down
			// to the tick band.
			g.translate(0, tickBounds.y);

			// A spacing of zero or less turns that tick set off, which also keeps the loop from
			// never advancing.
			if (sliderState.getMinorTickSpacing() > 0)
			{
				// Ticks fall on minimum, minimum + spacing and so on up to maximum; with minimum
				// 0, maximum 10 and spacing 2 they land at 0, 2, 4, 6, 8 and 10.
				for (int value = sliderState.getMinimum(); value <= sliderState.getMaximum(); value += sliderState.getMinorTickSpacing())
				{
					int xPos = sliderState.xPositionForValue(value);
					paintMinorTickForHorizSlider(g, tickBounds, xPos);

					// Stops before value + spacing would pass Integer.MAX_VALUE and wrap negative,
					// which would keep the loop condition true forever when maximum is near the
					// int limit.
					if ((Integer.MAX_VALUE - sliderState.getMinorTickSpacing()) < value)
						break;
				}
			}

			if (sliderState.getMajorTickSpacing() > 0)
			{
				for (int value = sliderState.getMinimum(); value <= sliderState.getMaximum(); value += sliderState.getMajorTickSpacing())
				{
					int xPos = sliderState.xPositionForValue(value);
					paintMajorTickForHorizSlider(g, tickBounds, xPos);

					if ((Integer.MAX_VALUE - sliderState.getMajorTickSpacing()) < value)
						break;
				}
			}

			g.translate(0, -tickBounds.y);
		}
		else
		{
			// The y positions from the state are used as they are, so only the x origin moves to
			// the tick band.
			g.translate(tickBounds.x, 0);

			if (sliderState.getMinorTickSpacing() > 0)
			{
				// All vertical rendering done from the top down since inverting graphics is goofy
				int offset = 0;
				if (!isLeftToRight())
				{
					offset = tickBounds.width - tickBounds.width / 2;
					g.translate(offset, 0);
				}

				for (int value = sliderState.getMinimum(); value <= sliderState.getMaximum(); value += sliderState.getMinorTickSpacing())
				{
					int yPos = sliderState.yPositionForValue(value);
					this.paintMinorTickForVertSlider(g, tickBounds, yPos);

					if ((Integer.MAX_VALUE - sliderState.getMinorTickSpacing()) < value)
						break;
				}

				if (!isLeftToRight())
					g.translate(-offset, 0);
			}

			if (sliderState.getMajorTickSpacing() > 0)
			{
				// All vertical rendering done from the top down since inverting graphics is goofy
				if (!isLeftToRight())
					g.translate(2, 0);

				for (int value = sliderState.getMinimum(); value <= sliderState.getMaximum(); value += sliderState.getMajorTickSpacing())
				{
					int yPos = sliderState.yPositionForValue(value);
					this.paintMajorTickForVertSlider(g, tickBounds, yPos);

					if ((Integer.MAX_VALUE - sliderState.getMajorTickSpacing()) < value)
						break;
				}

				if (!isLeftToRight())
					g.translate(-2, 0);
			}

			g.translate(-tickBounds.x, 0);
		}

	} // paintTicks


	protected void paintMinorTickForHorizSlider(Graphics2D g, Rectangle tickBounds, int x)
	{
		// Minor ticks reach about half the tick band and major ticks nearly all of it: with a band
		// height of 8, a minor tick runs from y 1 to 3 and a major one from 1 to 6.
		g.drawLine(x, 1, x, (tickBounds.height / 2) - 1);

	} // paintMinorTickForHorizSlider

	protected void paintMajorTickForHorizSlider(Graphics2D g, Rectangle tickBounds, int x)
	{
		g.drawLine(x, 1, x, tickBounds.height - 2);

	} // paintMajorTickForHorizSlider


	protected void paintMinorTickForVertSlider(Graphics2D g, Rectangle tickBounds, int y)
	{
		// Vertical ticks mirror the horizontal ones across the band width: the minor tick ends
		// near half the width, the major one two pixels short of it.
		g.drawLine(1, y, (tickBounds.width / 2) - 1, y);

	} // paintMinorTickForVertSlider


	protected void paintMajorTickForVertSlider(Graphics2D g, Rectangle tickBounds, int y)
	{
		g.drawLine(1, y, tickBounds.width - 2, y);

	} // paintMajorTickForVertSlider


	public void paintLabels(Graphics2D g)
	{
		Rectangle labelBounds = this.getSliderState().labelRect;
		SliderRenderState sliderState = this.getSliderState();

		g.setFont(FontUtilities.getFont(sliderState.getSlider()));
		// Disabled sliders draw their labels in a darkened white instead of the slider's
		// foreground colour.
		g.setColor(this.isEnabled() ? getSlider().getForegroundColor() : Color.white.darker());

		// The label table maps slider values to label text; a null table draws no labels, and keys
		// outside the minimum to maximum range are skipped.
		Map<Integer, String> dictionary = sliderState.getLabelTable();

		if (dictionary != null)
		{
			int minValue = sliderState.getMinimum();
			int maxValue = sliderState.getMaximum();

			for (Integer key : dictionary.keySet())
			{
				int value = key.intValue();
				Dimension size = sliderState.getLabelSize(key);
				String label = dictionary.get(key);

				if (value >= minValue && value <= maxValue)
				{
					if (this.getSlider().getOrientation() == QHasSlider.Orientation.Horizontal)
					{
						// Horizontal labels shift only down to the label band, because their x
						// comes from the value position in paintHorizontalLabel.
						g.translate(0, labelBounds.y);

						this.paintHorizontalLabel(g, value, label, size);

						g.translate(0, -labelBounds.y);
					}
					else
					{
						// Vertical labels are indented four pixels right of labelRect.x, while
						// their y comes from the value position in paintVerticalLabel.
						int offset = 4;

						if (!isLeftToRight())
							offset = labelBounds.width - size.width;

						g.translate(labelBounds.x + offset, 0);

						this.paintVerticalLabel(g, value, label, size);

						g.translate(-labelBounds.x - offset, 0);
					}
				}
			}
		}
	} // paintLabels


	protected void paintHorizontalLabel(Graphics2D g, int value, String label, Dimension size)
	{
		FontMetrics metrics = g.getFontMetrics();

		int labelCenter = this.getSliderState().xPositionForValue(value);
		// Centres the text on the value's x: a centre of 100 and a label width of 30 give a left
		// edge of 85.
		int labelLeft = labelCenter - (size.width / 2);

		// Drawing the baseline one ascent below the origin puts the top of the text at the label
		// band's top.
		g.translate(labelLeft, metrics.getAscent());
		g.drawString(label, 0, 0);
		g.translate(-labelLeft, -metrics.getAscent());
	}


	protected void paintVerticalLabel(Graphics2D g, int value, String label, Dimension size)
	{
		FontMetrics metrics = g.getFontMetrics();

		// Puts the baseline so the text is roughly centred on the value's y: a position of 50, an
		// ascent of 10 and a label height of 14 give a baseline at 53.
		int labelCenter = this.getSliderState().yPositionForValue(value) + (metrics.getAscent());
		int labelTop = labelCenter - (size.height / 2);

		g.translate(0, labelTop);
		g.drawString(label, 0, 0);
		g.translate(0, -labelTop);
	}


	public void paintThumb(Graphics2D g)
	{
		Rectangle knobBounds = this.getSliderState().thumbRect;
		int w = knobBounds.width;
		int h = knobBounds.height;

		g.translate(knobBounds.x, knobBounds.y);

		Color background = Color.white;
		if (this.isEnabled())
			g.setColor(background);
		else
			g.setColor(background.darker());

		Boolean paintThumbArrowShape = Boolean.TRUE;

		if ((this.getSlider().isDisplayTicks() || paintThumbArrowShape != null) && paintThumbArrowShape != Boolean.FALSE)
		{
			// Thumb fill
			if (this.getSlider().getOrientation() == QHasSlider.Orientation.Horizontal)
			{
				// The horizontal thumb is a rectangle with rounded top corners whose bottom tapers
				// to a point. For w 11 and h 20, centerX is 6, the sides end at y 14, and the tip
				// is at (5, 19).
				int centerX = (w / 2) + 1;

				java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
				path.moveTo(1, 3);
				path.lineTo(1, h - (centerX));
				path.lineTo(centerX - 1, h - 1);
				path.lineTo(w - 2, h - (centerX));
				path.lineTo(w - 2, 3);
				path.quadTo(w - 2, 1, w - 5, 1);
				path.lineTo(4, 1);
				path.quadTo(1, 1, 1, 3);

				java.awt.Shape p = path;

				// Shadow
				g.translate(1, 1);
				g.setColor(this.getShadowColor());

				java.awt.Rectangle bounds = p.getBounds();
				java.awt.Shape savedClip = g.getClip();
				bounds.setSize(bounds.width + 1, bounds.height);
				g.setClip(bounds);
				g.draw(p);
				g.setClip(savedClip);
				g.translate(-1, -1);

				// Fill
				com.dornelix.general.core.api.paint.Gradient fill = new com.dornelix.general.core.api.paint.Gradient(com.dornelix.general.core.api.paint.Gradient.Type.Linear, Angle.createFromRadians(-(Math.PI / 2)), new Color[] { Color.white, this.gradientMidColor, this.gradientEndColor }, new double[] { 0, 0.5d, 1d });
				g.setPaint(fill);
				g.fill(p);

				// Outline
				g.setColor(this.getBorderColor());
				// The outline is stroked after the fill so the border stays on top of the
				// gradient.
				g.draw(p);

				g.translate(-knobBounds.x, -knobBounds.y);

			} // if
			else
			{
				// The left-to-right vertical thumb points right: for h 12 and w 20, centerY is 6,
				// the tip is at (19, 6) and the diagonals start at x 13.
				int centerY = (h / 2);

				if (this.isLeftToRight())
				{
					java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
					path.moveTo(1, 3);
					path.lineTo(1, h - 4);
					path.quadTo(1, h - 2, 4, h - 2);
					path.lineTo(w - (centerY) - 1, h - 2);
					path.lineTo(w - 1, centerY);
					path.lineTo(w - (centerY) - 1, 0);
					path.lineTo(4, 0);
					path.quadTo(1, 0, 1, 3);

					// Shadow
					g.translate(1, 1);
					g.setColor(this.getShadowColor());

					java.awt.Rectangle bounds = path.getBounds();
					java.awt.Shape savedClip = g.getClip();
					// This shadow clip grows by one pixel in height, matching the direction the
					// arrow extends, just as the horizontal clip grows in width.
					bounds.setSize(bounds.width, bounds.height + 1);
					g.setClip(bounds);
					g.draw(path);
					g.setClip(savedClip);
					g.translate(-1, -1);

					// Fill
					com.dornelix.general.core.api.paint.Gradient fill = new com.dornelix.general.core.api.paint.Gradient(com.dornelix.general.core.api.paint.Gradient.Type.Linear, Angle.createFromRadians(0), new Color[] { Color.white, this.gradientMidColor, this.gradientEndColor }, new double[] { 0, 0.5d, 1d });
					g.setPaint(fill);
					g.fill(path);

					// Outline
					g.setColor(this.getBorderColor());
					g.draw(path);
				}
				else
				{
					java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
					path.moveTo(w - 5, 0);
					path.lineTo(centerY, 0);
					path.lineTo(0, centerY);
					path.lineTo(centerY, h - 2);
					path.lineTo(w - 5, h - 2);
					path.quadTo(w - 2, h - 2, w - 2, h - 5);
					path.lineTo(w - 2, 3);
					path.quadTo(0, 0, w - 5, 0);

					// Fill
					Gradient fill = new Gradient(Gradient.Type.Linear, Angle.createFromRadians(Math.PI), new Color[] { Color.white, this.gradientMidColor, this.gradientEndColor }, new double[] { 0, 0.5d, 1d });
					g.setPaint(fill);
					g.fill(path);

					// Outline
					g.setColor(this.getBorderColor());
					g.draw(path);

					// Highlight (right only)
					g.setColor(this.getHighlightColor());
					g.drawLine(centerY - 1, 0, w - 2, 0);
					g.drawLine(0, centerY, centerY, 0);
				}

				g.translate(-knobBounds.x, -knobBounds.y);
			}

		} // if
		else
		{
			g.fillRect(0, 0, w, h);

			g.setColor(Color.black);
			g.drawLine(0, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 0, w - 1, h - 1);

			// Highlight
			g.setColor(this.getHighlightColor());
			g.drawLine(0, 0, 0, h - 2);
			g.drawLine(1, 0, w - 2, 0);

			// Inner shadow
			g.setColor(this.getLineColor());
			g.drawLine(1, h - 2, w - 2, h - 2);
			g.drawLine(w - 2, 1, w - 2, h - 3);

		} // else

	} // paintThumb

} // SliderRenderer
