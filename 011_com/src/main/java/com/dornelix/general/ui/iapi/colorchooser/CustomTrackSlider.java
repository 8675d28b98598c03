/*
 * A Swing slider holding a double value within a min-max range, drawn as a pixel strip supplied by
 * a subclass with one or two triangular thumbs beside it. All layout is worked out in horizontal
 * terms, and a vertical slider rotates the graphics and inverse-transforms mouse points so the
 * same coordinates serve both orientations. Mouse presses and drags turn an x position into a
 * value through setValueFromPosition, while arrow keys step by tickSize through the action map,
 * and both paths then fire the widget action through WidgetAdapter. The strip image is rebuilt in
 * setBounds when its length changes, or before every paint under OnEveryPaint.
 */
package com.dornelix.general.ui.iapi.colorchooser;

import com.dornelix.general.core.api.Orientation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
abstract class CustomTrackSlider extends JComponent implements IWidget<Double> {
	/**
	 * Chooses on which sides of the track a triangular thumb is drawn and space is reserved.
	 */
	public enum ThumbOption {
		AboveOrLeft,
		BelowOrRight,
		Both
	}
	/**
	 * Default rebuilds the track image only from setBounds, on first layout or when the track
	 * length changes.
	 */
	public enum TrackRefreshPolicy {
		Default,
		// Regenerates the track image before every paint.
		OnEveryPaint
	}
	
	/**
	 * Thickness of the pixel strip across the slider; zero gives a slider with thumbs only.
	 */
	private final int trackHeight;
	
	/**
	 * Depth of each triangle, reserved above and/or below the track.
	 */
	private static final int sThumbHeight = 7;
	private Image track;
	private TrackRefreshPolicy refreshPolicy;
	private ThumbOption thumbOption;
	private int leadingThumbSpace;
	private int trailingThumbSpace;
	/**
	 * Kept in horizontal coordinates; its x is recomputed from the value on each paint, and its
	 * width is also the thumb width used for track length and padding.
	 */
	private Rectangle thumbBounds;
	private Shape leadingThumb;
	private Shape trailingThumb;
	private Orientation orientation;
	private double minValue;
	private double maxValue;
	/**
	 * Stored unrounded; rounding for whole-number mode happens only in getValue.
	 */
	private double value;
	private boolean isWholeNumbersOnly;
	private double tickSize;
	
	private AbstractInspectorAction<Double> action;
	
	protected static final String sIncreaseValueActionKey = "CustomTrackSlider.increaseValue";
	protected static final String sDecreaseValueActionKey = "CustomTrackSlider.decreaseValue";
	
	public CustomTrackSlider(AbstractInspectorAction<Double> action, int trackHeight, TrackRefreshPolicy refreshPolicy, ThumbOption thumbOption) {
		this.trackHeight = trackHeight;
		this.refreshPolicy = refreshPolicy;
		this.thumbOption = thumbOption;
		
		minValue = 0;
		maxValue = 100;
		isWholeNumbersOnly = false;
		tickSize = 1;
		
		// These spaces must be set before setOrientation, because initializeThumbBounds uses them
		// for the thumb height.
		leadingThumbSpace = isDrawLeadingThumb()? sThumbHeight: 0;
		trailingThumbSpace = isDrawTrailingThumb()? sThumbHeight: 0;
		
		setOrientation(Orientation.HORIZONTAL);
		setValue(0.0);
		
		MouseAdapter mouseHandler = new MouseAdapter() {
			// Set only when a press lands on the thumb or track, so drags that start elsewhere
			// leave the value alone.
			boolean isDragging = false;
			
			@Override
			public void mouseClicked(MouseEvent e) {
				if(isWithinTrack(e)) {
					CustomTrackSlider.this.setValueFromPosition(getTransformedPoint(e).x);
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				Point p = e.getPoint();
				// The stored bounds are horizontal, so a vertical slider maps them into component
				// coordinates before hit testing the raw point; x here is from the last paint.
				Rectangle thumbBounds = CustomTrackSlider.this.thumbBounds;
				if(orientation == Orientation.VERTICAL) {
					thumbBounds = getVerticalTransform().createTransformedShape(thumbBounds).getBounds();
				}
				if(thumbBounds.contains(p) || isWithinTrack(e)) {
					isDragging = true;
					// Sets the value at once on the press, not only on the first move.
					mouseDragged(e);
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				isDragging = false;
				repaint();
			}
			
			@Override
			public void mouseDragged(MouseEvent e) {
				Point p = getTransformedPoint(e);
				if(isDragging) {
					setValueFromPosition(p.x);
					repaint();
				}
			}

			private Point getTransformedPoint(MouseEvent e) {
				Point p = e.getPoint();
				if(orientation == Orientation.VERTICAL) try {
					// Undoes the rotation: with height 200, component point (5, 150) becomes (50,
					// 5), so x is the distance up from the bottom.
					return (Point)getVerticalTransform().createInverse().transform(p, p);
				} catch(NoninvertibleTransformException exception) {
					// Assume always invertible.
				}
				return p;
			}
			
			private boolean isWithinTrack(MouseEvent e) {
				Point testPoint = getTransformedPoint(e);
				Insets padding = getPaddingAroundTrack();
				// The padding leaves out the thumb bands and half a thumb at each end, so only the
				// strip itself counts.
				int along = orientation == Orientation.VERTICAL? getHeight(): getWidth();
				int across = orientation == Orientation.VERTICAL? getWidth(): getHeight();
				if(
						testPoint.x >= padding.left
						&& testPoint.y >= padding.top
						&& testPoint.x <= along - padding.right
						&& testPoint.y < across - padding.bottom
				) {
					return true;
				}
				return false;
			}
		};
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		
		setInspectorAction(action);
		
		setUpActionMap();
		setUpInputMap();
		
		// Focus is needed because the input map bindings are taken from getInputMap(), which acts
		// only when focused.
		setFocusable(true);
		
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
	}
	
	protected void setUpActionMap() {
		ActionMap actionMap = getActionMap();
		Action increaseValueAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clamping keeps setValue from throwing: value 99.5 with tick 1 and max 100
				// becomes 100.
				setValue(Math.min(value + tickSize, maxValue));
				WidgetAdapter.fireAction(CustomTrackSlider.this);
			}
		};
		actionMap.put(sIncreaseValueActionKey, increaseValueAction);
		
		Action decreaseValueAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setValue(Math.max(minValue, value - tickSize));
				WidgetAdapter.fireAction(CustomTrackSlider.this);
			}
		};
		actionMap.put(sDecreaseValueActionKey, decreaseValueAction);
	}
	
	protected void setUpInputMap() {
		InputMap inputMap = getInputMap();
		// Up and right increase, down and left decrease, whatever the orientation.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), sIncreaseValueActionKey);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), sIncreaseValueActionKey);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), sDecreaseValueActionKey);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), sDecreaseValueActionKey);
	}
	
	/**
	 * Rebuilds the thumb geometry; the track image is not refreshed here.
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		initializeThumbBounds();
	}
	
	private AffineTransform getVerticalTransform() {
		// Rotates a quarter turn counter-clockwise so a vertical slider reuses the horizontal layout.
		AffineTransform result = AffineTransform.getTranslateInstance(0, getHeight());
		result.rotate(-Math.PI / 2);
		return result;
	}
	
	/**
	 * The thumb width is subtracted so the thumb centre can reach both ends: width 200 with a
	 * 10-pixel thumb gives 190.
	 */
	private int getTrackLength() {
		int length = 0;
		switch(orientation) {
		case HORIZONTAL:
			length = getWidth() - thumbBounds.width;
			break;
		case VERTICAL:
			length = getHeight() - thumbBounds.width;
			break;
		}
		return Math.max(0, length);
	}
	
	/**
	 * Top and bottom are the thumb depths and the sides are half the thumb width, 5 pixels here,
	 * all in horizontal layout coordinates.
	 */
	public Insets getPaddingAroundTrack() {
		int sidePadding = thumbBounds.width / 2;
		return new Insets(
				isDrawLeadingThumb()? sThumbHeight: 0,
				sidePadding,
				isDrawTrailingThumb()? sThumbHeight: 0,
				sidePadding);
	}
	
	private boolean isDrawLeadingThumb() {
		return thumbOption == ThumbOption.AboveOrLeft || thumbOption == ThumbOption.Both;
	}
	
	private boolean isDrawTrailingThumb() {
		return thumbOption == ThumbOption.BelowOrRight || thumbOption == ThumbOption.Both;
	}
	
	/**
	 * Thumb width is 1.5 × 7 = 10.5, truncated to 10; with Both and a track of 12 the height is 7
	 * + 12 + 7 = 26, the trailing triangle has its base at y 26 and apex (5, 19), and the leading
	 * one has its base at y 0 and apex (5, 7).
	 */
	private void initializeThumbBounds() {
		final double aspectRatio = 1.5;
		double thumbBoundsWidth = aspectRatio * sThumbHeight;
		int thumbBoundsHeight = leadingThumbSpace + trackHeight + trailingThumbSpace;
		thumbBounds = new Rectangle(0, 0, (int)thumbBoundsWidth, thumbBoundsHeight);
		int[] thumbXPoints = new int[3];
		int[] thumbYPoints;
		thumbXPoints[1] = (int)(thumbBoundsWidth / 2);
		thumbXPoints[2] = (int)thumbBoundsWidth;
		thumbYPoints = new int[] {thumbBoundsHeight, leadingThumbSpace + trackHeight, thumbBoundsHeight};
		trailingThumb = new Polygon(thumbXPoints, thumbYPoints, thumbXPoints.length);
		// Reusing the y array is fine because the Polygon constructor copies the coordinates.
		thumbYPoints[0] = 0;
		thumbYPoints[1] = leadingThumbSpace;
		thumbYPoints[2] = 0;
		leadingThumb = new Polygon(thumbXPoints, thumbYPoints, thumbXPoints.length);
	}
	
	private void refreshTrack() {
		int stripWidth = getTrackLength();
		// One int per pixel, row-major with a stride equal to the strip width; a zero track length
		// gives an empty array.
		int[] pixels = new int[trackHeight * stripWidth];
		produceTrackPixels(stripWidth, trackHeight, pixels);
		MemoryImageSource imageSource = new MemoryImageSource(stripWidth, trackHeight, pixels, 0, stripWidth);
		track = createImage(imageSource);
	}
	
	/**
	 * Fills pixels row by row at index y * trackWidth + x, read by MemoryImageSource as packed
	 * default-model ARGB ints.
	 */
	protected abstract void produceTrackPixels(int trackWidth, int trackHeight, int[] pixels);
	
	/**
	 * With width 200, thumb 10 and track 190, x = 100 becomes x0 = 95, a fraction of 0.5, and
	 * value 50 on 0..100; clamping the fraction keeps setValue in range.
	 */
	private void setValueFromPosition(int x) {
		int halfThumbWidth = (int)Math.round(thumbBounds.width / 2.0);
		int x0 = x - halfThumbWidth;
		double scaledValue = GeometryUtilities.constrain((double)x0 / getTrackLength(), 0, 1);
		double newValue = scaledValue * (maxValue - minValue) + minValue;
		setValue(newValue);
		WidgetAdapter.fireAction(this);
	}
	
	public void setRange(double minValue, double maxValue) {
		if(minValue > maxValue) {
			throw new IllegalArgumentException("Slider minimum cannot exceed maximum.");
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The current value is clamped into the new range rather than rejected.
		this.value = Math.max(minValue, Math.min(value, maxValue));
		repaint();
	}
	
	public void setWholeNumbersOnly(boolean wholeNumbersOnly) {
		isWholeNumbersOnly = wholeNumbersOnly;
	}
	
	/**
	 * Used only as the step for the arrow-key actions.
	 */
	public void setTickSize(double tickSize) {
		this.tickSize = tickSize;
	}
	
	@Override
	public Double getValue() {
		double effectiveValue = value;
		if(isWholeNumbersOnly) {
			// Math.round rounds halves up, so 2.5 reads as 3.
			effectiveValue = Math.round(value);
		}
		return effectiveValue;
	}
	
	@Override
	public void setValue(Double value) {
		if(value == null) {
			// Null becomes 0, which still throws below if 0 lies outside the range.
			value = 0.;
		}
		if(value < minValue || value > maxValue) {
			throw new IllegalArgumentException(Printf.format("The value {0} is outside the range of this slider ([{1}, {2}]).", value, minValue, maxValue));
		}
		this.value = value;
		repaint();
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Measured before resizing so the new length can be compared with it.
		int oldLength = getTrackLength();
		super.setBounds(x, y, width, height);
		// The track is rebuilt on first layout, and after that only when the track length changes
		// and there is a track to draw.
		if((trackHeight > 0 && getTrackLength() != oldLength) || track == null) {
			refreshTrack();
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		int thumbAndTrackSpan = trackHeight + leadingThumbSpace + trailingThumbSpace;
		switch(orientation) {
		case HORIZONTAL:
			return new Dimension(200, thumbAndTrackSpan);
		case VERTICAL:
			return new Dimension(thumbAndTrackSpan, 200);
		}
		return new Dimension(0, 0);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		if(refreshPolicy == TrackRefreshPolicy.OnEveryPaint) {
			refreshTrack();
		}
		// Maps the value to a pixel offset: value 50 on 0..100 with track length 190 gives x = 95.
		thumbBounds.x = (int)Math.round((value - minValue) / (maxValue - minValue) * getTrackLength());
		// A copy keeps the rotation and hints off the caller's Graphics, and it is disposed in
		// finally.
		Graphics2D g2d = (Graphics2D)g.create();
		try {
			if(orientation == Orientation.VERTICAL) {
				g2d.transform(getVerticalTransform());
			}
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The focus cue is a light-to-dark line in each thumb band, at y = 2 and three pixels
			// in from the far edge.
			if(hasFocus()) {
				Insets thumbRegion = getPaddingAroundTrack();
				g2d.setPaint(new LinearGradientPaint(thumbRegion.left, 0, thumbRegion.left + getTrackLength(), 0, new float[] {0, 1}, new Color[] {Color.LIGHT_GRAY, Color.DARK_GRAY}));
				g2d.setStroke(new BasicStroke(1));
				if(isDrawLeadingThumb()) {
					int y = 2;
					g2d.drawLine(
							thumbRegion.left, y,
							thumbRegion.left + getTrackLength() - 1, y);
				}
				if(isDrawTrailingThumb()) {
					int y = (orientation == Orientation.VERTICAL? getWidth(): getHeight()) - 3;
					g2d.drawLine(
							thumbRegion.left, y,
							thumbRegion.left + getTrackLength() - 1, y);
				}
			}
			drawThumb(g2d);
			// Drawn half a thumb in from the left and just below the leading thumb band, so it
			// sits between the thumbs.
			g2d.drawImage(track, (int)(thumbBounds.getWidth() / 2), leadingThumbSpace, null);
		} finally {
			g2d.dispose();
		}
	}

	private void drawThumb(Graphics2D g2d) {
		// The triangles are defined at x = 0, so the graphics is shifted to the thumb position and
		// shifted back afterwards.
		g2d.translate(thumbBounds.x, 0);
		g2d.setPaint(Color.DARK_GRAY);
		if(isDrawLeadingThumb()) g2d.fill(leadingThumb);
		if(isDrawTrailingThumb()) g2d.fill(trailingThumb);
		g2d.translate(-thumbBounds.x, 0);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) { WidgetAdapter.propertyChange(this, evt); }
	/**
	 * Discrete options have no meaning for a continuous slider and are ignored.
	 */
	@Override public void setOptions(Collection<? extends Double> options) { }


	@Override
	public void setInspectorAction(AbstractInspectorAction<Double> action) {
		// The assignment is bracketed by WidgetAdapter's before and after hooks.
		WidgetAdapter.willSetAction(this, action);
		this.action = action;
		WidgetAdapter.didSetAction(this, action);
	}

	@Override
	public AbstractInspectorAction<Double> getInspectorAction() {
		return action;
	}
	
	/**
	 * Passes a track height of 0, so only the thumbs are drawn and produceTrackPixels gets an
	 * empty array.
	 */
	public static class Trackless extends CustomTrackSlider {

		public Trackless(AbstractInspectorAction<Double> action, ThumbOption thumbOption) {
			super(action, 0, TrackRefreshPolicy.Default, thumbOption);
		}

		@Override
		protected void produceTrackPixels(int trackWidth, int trackHeight, int[] pixels) {
			
		}
		
	}
}
