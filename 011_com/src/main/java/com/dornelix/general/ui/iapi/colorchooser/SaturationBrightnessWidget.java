/*
 * Shows a square saturation/brightness picker for one hue, with a whole-number slider along its
 * top for saturation and one down its left side for brightness. The current color is held in one
 * immutable HSBValue field, which the two slider actions, mouse clicks and drags on the gradient,
 * and the arrow keys all replace before calling fireAction. setValue is the inbound path: it
 * stores a new value and calls update, which redraws the gradient for the value's hue. The
 * gradient is a pixel buffer rebuilt on every resize or update and turned into an image on each
 * paint.
 */
package com.dornelix.general.ui.iapi.colorchooser;

import com.dornelix.general.core.api.Orientation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * A panel widget that shows and allows the user to adjust the
 * saturation and brightness of a color.
 * Saturation varies along the horizontal direction of a square, and
 * brightness varies along the vertical direction.
 */

class SaturationBrightnessWidget
	extends PanelWidget<SaturationBrightnessWidget.HSBValue>
{

    /**
     * Immutable hue, saturation and brightness triple; every change builds a new instance rather
     * than altering fields, so a reference already handed out keeps its values.
     */
    public static final class HSBValue
    {
        public final float h;
        public final float s;
        public final float b;

        public HSBValue(Color color)
        {
            // Takes the three components by position 0, 1 and 2 of the returned array, as hue,
            // saturation and brightness.
            float[] hsb = ColorUtilities.getHSBValues(color);
            this.h = hsb[0];
            this.s = hsb[1];
            this.b = hsb[2];
        }

        public HSBValue(float h, float s, float b)
        {
            this.h = h;
            this.s = s;
            this.b = b;
        }

        public Color getColor()
        {
            return Color.getHSBColor(h, s, b);
        }
    }

    /**
     * Creates an instance of SaturationBrightnessWidget.
     */
    public SaturationBrightnessWidget(AbstractInspectorAction<HSBValue> action)
    {
        setInspectorAction(action);
        initUI();
    }

    private void initUI()
    {
        setLayout(new MigLayout("insets 0, gap 0"));

        // Exposes saturation to its slider as a percentage, so the slider works in 0 to 100 while
        // the stored value stays a fraction.
        AbstractSimpleInspectorAction<Double> sAction =
            new AbstractSimpleInspectorAction<Double>()
        {
            @Override
            public Double getValue()
            {
                // A saturation of 0.47 is shown as 47.0.
                return hsbValue.s * 100.0;
            }

            @Override
            public void setValue(Double value)
            {
                // Scales the slider percentage back to a fraction, so 47.0 becomes 0.47, and keeps
                // hue and brightness unchanged.
                hsbValue = new HSBValue(
                    hsbValue.h,
                    (float)(value / 100),
                    hsbValue.b);
                SaturationBrightnessWidget.this.fireAction();
            }
        };
        addAction(sAction);

        // Same percentage bridge as the saturation action, but for brightness.
        AbstractSimpleInspectorAction<Double> bAction =
            new AbstractSimpleInspectorAction<Double>()
        {
            @Override
            public Double getValue()
            {
                return hsbValue.b * 100.0;
            }

            @Override
            public void setValue(Double value)
            {
                hsbValue = new HSBValue(
                    hsbValue.h,
                    hsbValue.s,
                    (float)(value / 100));
                SaturationBrightnessWidget.this.fireAction();
            }
        };
        addAction(bAction);

        CustomTrackSlider bSlider = new CustomTrackSlider.Trackless(
            bAction,
            CustomTrackSlider.ThumbOption.AboveOrLeft);
        bSlider.setWholeNumbersOnly(true);
        bSlider.setOrientation(Orientation.VERTICAL);
        bSlider.setOpaque(false);

        CustomTrackSlider sSlider = new CustomTrackSlider.Trackless(
            sAction,
            CustomTrackSlider.ThumbOption.AboveOrLeft);
        sSlider.setWholeNumbersOnly(true);
        sSlider.setOpaque(false);

        // The sliders are placed so that their offset plus their internal margin lands on the
        // gradient's origin; with a preferred height of 20 and a margin of 4, each slider starts
        // 16 pixels in and its inner area begins at 20, where the gradient starts.
        int sliderInternalMargin = bSlider.getPaddingAroundTrack().left;
    	int sliderPrefHeight = sSlider.getPreferredSize().height;
        int sliderLayoutOffset = sliderPrefHeight - sliderInternalMargin;

        // The gradient sits one slider height in from the top and left and one margin in from the
        // bottom and right.
        paddingAroundGradient = new Insets(
            sliderPrefHeight,
            sliderPrefHeight,
            sliderInternalMargin,
            sliderInternalMargin);

		// The brightness slider spans the container's full height down the left edge; its width
		// comes from its preferred size.
		add(
			bSlider,
			Printf.format(
			    "id bSlider, pos 0 {0} n container.h",
			    sliderLayoutOffset));

		// The saturation slider spans the container's full width along the top edge.
		add(
			sSlider,
			Printf.format(
			    "id sSlider, pos {0} 0 container.w n",
			    sliderLayoutOffset));

    	// The gradient's far edges are tied to the two sliders' far edges less the margin, so the
    	// gradient stays lined up with the sliders as the container resizes.
    	add(
    	    new GradientPanel(),
    	    Printf.format(
    	        "pos {0} {0} (sSlider.x2 - {1}) (bSlider.y2 - {1})",
    	        sliderPrefHeight,
    	        sliderInternalMargin));
    }

    public Insets getPaddingAroundGradient()
    {
        // Returns a copy so callers can't change the stored insets.
        return (Insets)paddingAroundGradient.clone();
    }

	public SaturationBrightnessWidget.HSBValue getValue()
    {
        return hsbValue;
    }

	/**
	 * Unlike the slider, mouse and key paths, this does not call fireAction; it only stores the
	 * value and redraws.
	 */
	public void setValue(SaturationBrightnessWidget.HSBValue value)
    {
        hsbValue = value;
        update();
    }

    /**
     * Private member data.
     */

    private HSBValue hsbValue;
    private Insets paddingAroundGradient;

    /**
     * The clickable, focusable gradient square; a point in it maps to saturation along x and to
     * brightness along y, with full brightness at the top.
     */
    private class GradientPanel extends UpdatablePanel
    {
        public GradientPanel()
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            MouseAdapter mouseHandler = new MouseAdapter()
            {
                private boolean isDragging = false;

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // A click sets the value even when no drag is in progress.
                    setValueFromPoint(e.getPoint());
                }

                @Override
                public void mousePressed(MouseEvent e)
                {
                    // Taking focus here lets the arrow-key bindings, which only fire while this
                    // panel has focus, work right after a click.
                    requestFocusInWindow();
                    isDragging = true;
                    // Applies the press point at once, so a press without movement still selects.
                    mouseDragged(e);
                }

                @Override
                public void mouseDragged(MouseEvent e)
                {
                    if (isDragging)
                    {
                        setValueFromPoint(e.getPoint());
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e)
                {
                    isDragging = false;
                }
            };

            setUpActionMap();
            setUpInputMap();
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            setFocusable(true);
        }

        private void setUpActionMap()
        {
            ActionMap actionMap = getActionMap();

            Action increaseSaturationAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Each arrow key moves its component by 0.01 and clamps it to the range 0 to
                    // 1, so holding a key stops at the edge.
                    SaturationBrightnessWidget.this.setValue(
                        new HSBValue(
                            hsbValue.h,
                            Math.min(1, hsbValue.s + 0.01f),
                            hsbValue.b));
                        SaturationBrightnessWidget.this.fireAction();
                }
            };
            actionMap.put(sIncreaseSaturationKey, increaseSaturationAction);

            Action decreaseSaturationAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    SaturationBrightnessWidget.this.setValue(
                        new HSBValue(
                            hsbValue.h,
                            Math.max(0, hsbValue.s - 0.01f),
                            hsbValue.b));
                    SaturationBrightnessWidget.this.fireAction();
                }
            };
            actionMap.put(sDecreaseSaturationKey, decreaseSaturationAction);

            Action increaseBrightnessAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    SaturationBrightnessWidget.this.setValue(
                        new HSBValue(
                            hsbValue.h,
                            hsbValue.s,
                            Math.min(1, hsbValue.b + 0.01f)));
                    SaturationBrightnessWidget.this.fireAction();
                }
            };
            actionMap.put(sIncreaseBrightnessKey, increaseBrightnessAction);

            Action decreaseBrightnessAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    SaturationBrightnessWidget.this.setValue(
                        new HSBValue(
                            hsbValue.h,
                            hsbValue.s,
                            Math.max(0, hsbValue.b - 0.01f)));
                    SaturationBrightnessWidget.this.fireAction();
                }
            };
            actionMap.put(sDecreaseBrightnessKey, decreaseBrightnessAction);
        }

        private void setUpInputMap()
        {
            InputMap inputMap = getInputMap();
            // Up raises brightness because brightness grows toward the top of the square; Left and
            // Right move saturation, matching the x axis.
            inputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                sIncreaseBrightnessKey);
            inputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                sDecreaseBrightnessKey);
            inputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                sIncreaseSaturationKey);
            inputMap.put(
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                sDecreaseSaturationKey);
        }

        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            super.setBounds(x, y, width, height);
            // The pixel source must match the panel size, so it is recreated on every resize
            // before being filled.
            sbGradientSource = new MemoryImageSource(
                width,
                height,
                new int[width * height],
                0,
                width);
            refreshGradient();
        }

        private void refreshGradient()
        {
            // Falls back to white at hue 0 when no value has been set yet, so painting and
            // coordinate math have a value to read.
            if (hsbValue == null)
            {
                hsbValue = new HSBValue(0, 0, 1);
            }

            // Before the first setBounds there is no source to fill, so update calls made earlier
            // are skipped.
            if (sbGradientSource == null)
            {
                return;
            }

            int width = getWidth();
            int height = getHeight();
            int[] pixels = new int[width * height];
            int px = 0;
            for (int i = 0; i < height; i++)
            {
                for (int j = 0; j < width; j++)
                {
                    // Rows run top to bottom and columns left to right; with width 200, column 100
                    // gets saturation 0.5, row 0 gets brightness 1, and the last row gets just
                    // above 0.
                    pixels[px++] = Color.getHSBColor(
                        hsbValue.h,
                        (float)j / width,
                        1 - (float)i / height).getRGB();
                }
            }
            sbGradientSource.newPixels(pixels, ColorModel.getRGBdefault(), 0, width);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            final int selectionCircleDiameter = sSelectionCircleRadius * 2;

            // Draws on a copy of the graphics context so the antialiasing hint and stroke set
            // below don't leak to other painting.
            Graphics2D g2d = (Graphics2D)g.create();
            try
            {
                // The image is made from the current pixel source on every paint, so it reflects
                // the latest refreshGradient.
                g2d.drawImage(createImage(sbGradientSource), 0, 0, null);
                g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

                g2d.setStroke(new BasicStroke(1.0f));

                // The selection circle's outline is light for dark colors and
                // dark for bright colors. For grayish colors of middle
                // brightness, the outline is pushed away from mid-gray so it
                // stays visible.
                float circleColorBrightness = 1 - hsbValue.b;
                float epsilon = 0.1f;
                if (Math.abs(0.5f - circleColorBrightness) < epsilon &&
                    hsbValue.s < 2 * epsilon)
                {
                    // For example, brightness 0.55 with saturation 0.1 gives an outline of 0.45,
                    // which is within 0.1 of mid-gray, so it is pushed to 0.4.
                    circleColorBrightness =
                        0.5f + epsilon * plusMinus(circleColorBrightness - 0.5f);
                }
                g2d.setPaint(Color.getHSBColor(0, 0, circleColorBrightness));

                // The circle is centred on the current value's point and has diameter 12.
                g2d.drawOval(
                    getXForCurrentValue() - sSelectionCircleRadius,
                    getYForCurrentValue() - sSelectionCircleRadius,
                    selectionCircleDiameter,
                    selectionCircleDiameter);
            }
            finally
            {
                g2d.dispose();
            }
        }

        private int getXForCurrentValue()
        {
            // Saturation 1 maps to x equal to the width, one pixel past the last column;
            // brightness 1 maps to the top row.
            return Math.round(hsbValue.s * getWidth());
        }

        private int getYForCurrentValue()
        {
            return Math.round((1 - hsbValue.b) * getHeight());
        }

        private void setValueFromPoint(Point p)
        {
            // Clamps the point to the panel, including drags that go outside it, so the results
            // stay in 0 to 1: with width 200, x of 250 becomes 200 and gives saturation 1.
            if (p.x < 0) p.x = 0;
            if (p.x > getWidth()) p.x = getWidth();
            if (p.y < 0) p.y = 0;
            if (p.y > getHeight()) p.y = getHeight();


            // Sets the field directly and fires, rather than going through setValue and its update
            // call.
            double s = (double)p.x / (double)getWidth();
            double b = 1 - ((double)p.y / (double)getHeight());
            hsbValue = new HSBValue(
                hsbValue.h,
                (float)s,
                (float)b);
            SaturationBrightnessWidget.this.fireAction();
        }

        private float plusMinus(float f)
        {
            // Zero counts as positive, so a difference of exactly 0 pushes the outline brighter.
            return f < 0 ? -1 : 1;
        }

        @Override
        public void update()
        {
            // Rebuilding the pixels is needed because a new value may carry a different hue, which
            // recolors the whole square.
            super.update();
            refreshGradient();
            repaint();
        }

        private MemoryImageSource sbGradientSource;
        private static final int sSelectionCircleRadius = 6;
        /**
         * These names link each arrow key in the input map to its action in the action map; a key
         * and an action pair up only if both use the same string.
         */
        private static final String sIncreaseSaturationKey =
            "SaturationBrightnessWidget.increaseSaturation";
        private static final String sDecreaseSaturationKey =
            "SaturationBrightnessWidget.decreaseSaturation";
        private static final String sIncreaseBrightnessKey =
            "SaturationBrightnessWidget.increaseBrightness";
        private static final String sDecreaseBrightnessKey =
            "SaturationBrightnessWidget.decreaseBrightness";
    }
}
