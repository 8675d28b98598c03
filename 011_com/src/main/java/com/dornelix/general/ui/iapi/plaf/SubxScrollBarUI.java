/*
 * Swing look-and-feel delegate for scroll bars that swaps the basic arrow buttons for flat ones,
 * paints the track as a flat fill and draws the thumb as a flat block. A preference for the
 * experimental UX is read each time installUI or paintThumb runs. When it is on, the bar has no
 * border and the thumb is inset from the sides. When it is off, the bar gets a one-pixel edge line
 * and the thumb has shadow lines across its ends. Colors come from fields that BasicScrollBarUI
 * fills during installDefaults, which its installUI runs before installComponents creates the
 * buttons, so trackColor is already set when a ScrollButton is built.
 */
package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.core.iapi.preferences.SubxLabsPreferences;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class SubxScrollBarUI extends BasicScrollBarUI {

	public static ComponentUI createUI(final JComponent c) {
		return new SubxScrollBarUI();
	}

	/**
	 * Its background is a new Color built from the track's ARGB value with alpha kept, not the
	 * trackColor object itself.
	 */
	private class ScrollButton extends FlatArrowButton {

		ScrollButton(final int direction) {
			super(
				direction,
				new Color(trackColor.getRGB(), true),
				UIUtilities.getColorFromUIManager("ScrollBar.trackForeground"),
				UIUtilities.getColorFromUIManager("ScrollBar.trackHighlight")
			);
		}

		/**
		 * The button reports disabled when the bar is missing or disabled, or when the thumb
		 * bounds are empty, so the arrows follow the bar's state rather than only the button's own
		 * flag.
		 */
		@Override
		public boolean isEnabled() {
			return ((scrollbar != null) && scrollbar.isEnabled() && !getThumbBounds().isEmpty());
		}
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		// Only the height is changed. BasicScrollBarUI uses it as the minimum thumb length of
		// vertical bars, so a vertical thumb is never laid out shorter than 10 pixels; horizontal
		// bars use the width kept from the defaults.
		minimumThumbSize.height = 10;
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);

		// In the experimental UX any border is removed, including one the application set itself.
		if (SubxLabsPreferences.getPreferences().isUseExperimentalUX()) {
			// No border for the experimental UX
			c.setBorder(null);
		} else {
			final Border border = c.getBorder();
			// A border set by the application, meaning one that is not a UIResource, is left in
			// place; only a missing or default border is replaced.
			if ((border == null) || (border instanceof UIResource)) {
				c.setBorder(
					new Border() {

						@Override
						public boolean isBorderOpaque() {
							// It can claim to be opaque because the single line it draws fills the
							// whole one-pixel inset.
							return true;
						}

						@Override
						public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
							if (c instanceof JScrollBar) {
								final boolean isVert = (((JScrollBar)c).getOrientation() == JScrollBar.VERTICAL);
								// Draws one line in the thumb's dark shadow color along the left
								// edge of a vertical bar or the top edge of a horizontal bar,
								// inside the inset that getBorderInsets reserves.
								g.setColor(thumbDarkShadowColor);
								if (isVert) {
									g.drawLine(0, 0, 0, height - 1);
								} else {
									g.drawLine(0, 0, width - 1, 0);
								}
							}
						}

						@Override
						public Insets getBorderInsets(final Component c) {
							if (c instanceof JScrollBar) {
								final boolean isVert = (((JScrollBar)c).getOrientation() == JScrollBar.VERTICAL);
								// One pixel on the left of a vertical bar or on top of a
								// horizontal bar, matching the line that paintBorder draws.
								final Insets insets
										= isVert ? new Insets(0, 1, 0, 0)
												: new Insets(1, 0, 0, 0);
								return insets;
							} else {
								// Components other than scroll bars get no insets, and paintBorder
								// draws nothing for them either.
								return new Insets(0, 0, 0, 0);
							}
						}
					}
				);
			}
		}
	}

	@Override
	public void uninstallUI(final JComponent c) {
		super.uninstallUI(c);
	}

	/**
	 * Both arrows use the same button class; the orientation argument is the arrow direction that
	 * BasicScrollBarUI passes in.
	 */
	@Override
	protected JButton createDecreaseButton(final int orientation) {
		return new ScrollButton(orientation);
	}

	@Override
	protected JButton createIncreaseButton(final int orientation) {
		return new ScrollButton(orientation);
	}

	@Override
	protected void paintTrack(final Graphics g, final JComponent c, final Rectangle bounds) {
		// A single flat fill, with no separate look for the areas above and below the thumb.
		g.setColor(trackColor);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	@Override
	protected void paintThumb(final Graphics g, final JComponent c, final Rectangle r) {
		// A disabled bar or an empty thumb shows only the track.
		if (r.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}

		final int width = r.width;
		final int height = r.height;
		final boolean isVertical = (scrollbar.getOrientation() == JScrollBar.VERTICAL);

		// Shifts the origin to the thumb corner so the drawing below can use coordinates relative
		// to the thumb.
		g.translate(r.x, r.y);

		g.setColor(isThumbRollover() ? thumbHighlightColor : thumbColor);
		if (SubxLabsPreferences.getPreferences().isUseExperimentalUX()) {
			// For example, a vertical thumb 15 pixels wide is filled from x 4 with width 5,
			// leaving 4 pixels on the left and 6 on the right; a horizontal thumb gets the same
			// margins at top and bottom.
			final int horizontalInset = 4;
			final int verticalInset = 6;
			if (isVertical) {
				g.fillRect(horizontalInset, 0, width - horizontalInset - verticalInset, height);
			} else {
				g.fillRect(0, horizontalInset, width, height - horizontalInset - verticalInset);
			}
		} else {
			// The whole thumb is filled first, then the ends are marked with light shadow lines:
			// the left and right columns on a horizontal bar, the top and bottom rows on a
			// vertical one.
			g.fillRect(0, 0, width, height);
			g.setColor(thumbLightShadowColor);

			if (!isVertical) {
				g.drawLine(0, 0, 0, height);
				g.drawLine(width - 1, 0, width - 1, height);
			} else {
				g.drawLine(0, 0, width, 0);
				g.drawLine(0, height - 1, width, height - 1);
			}
		}

		// Undoes the earlier translate so later painting with the same Graphics is not offset.
		g.translate(-r.x, -r.y);
	}

}
