package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QHasSlider;
import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The geometry of one slider rendering: the focus, track, tick, label and thumb rectangles inside
 * the slider's bounds, laid out as a Swing slider lays out its parts. The slider's double range is
 * mapped onto the integers 0 to {@link #cResolution}, so values, tick spacings and label keys are
 * integers, as on the slider component.
 */
public class SliderRenderState
{
	static final int cResolution = 100000000;
	/**
	 * The thumb measures this along the track and cThumbDepth across it.
	 */
	private static final int cThumbLength = 11;
	private static final int cThumbDepth = 20;
	private static final int cTickLength = 8;
	private static final int cFocusInset = 2;
	/**
	 * Labels are thinned to about one for this many pixels of track.
	 */
	private static final double cPixelsPerLabel = 5.0;

	final Rectangle focusRect = new Rectangle();
	final Rectangle trackRect = new Rectangle();
	final Rectangle tickRect = new Rectangle();
	final Rectangle labelRect = new Rectangle();
	final Rectangle thumbRect = new Rectangle();

	private final QSlider slider;
	private final FontMetrics metrics;
	private final Map<Integer,String> labelTable = new LinkedHashMap<Integer,String>();

	public SliderRenderState( final QSlider slider, final Graphics2D graphics )
	{
		this.slider = slider;
		this.metrics = graphics.getFontMetrics( FontUtilities.getFont( slider ) );
	}

	public QSlider getSlider()
	{
		return slider;
	}

	public int getMinimum()
	{
		return 0;
	}

	public int getMaximum()
	{
		return cResolution;
	}

	public int getMinorTickSpacing()
	{
		return toSpan( slider.getMinorTickSpacing() );
	}

	public int getMajorTickSpacing()
	{
		return toSpan( slider.getMajorTickSpacing() );
	}

	/**
	 * The labels by value, filled by calculateGeometry when the slider displays labels.
	 */
	public Map<Integer,String> getLabelTable()
	{
		return labelTable;
	}

	public Dimension getLabelSize( final Integer value )
	{
		final String label = labelTable.get( value );
		return new Dimension( label == null ? 0 : metrics.stringWidth( label ), metrics.getHeight() );
	}

	/**
	 * Lays out every rectangle for the slider's current bounds, settings and value. For example, a
	 * horizontal slider 200 wide showing ticks and no labels gets a track from x + 7 to x + 193, a
	 * tick strip 8 high below it and the thumb centred on the value's position.
	 */
	public void calculateGeometry()
	{
		focusRect.setBounds( slider.getObjectBounds().getBounds() );
		final Rectangle content = new Rectangle( focusRect );
		content.grow( -cFocusInset, -cFocusInset );
		final boolean horizontal = slider.getOrientation() == QHasSlider.Orientation.Horizontal;
		final int ticks = slider.isDisplayTicks() ? cTickLength : 0;
		fillLabelTable( horizontal ? content.width : content.height );
		final boolean labels = slider.isDisplayLabels() && !labelTable.isEmpty();
		final int labelHeight = labels ? metrics.getHeight() : 0;
		if( horizontal )
		{
			int trackBuffer = cThumbLength / 2;
			if( labels )
				trackBuffer = Math.max( trackBuffer, Math.max( labelWidth( getMinimum() ), labelWidth( getMaximum() ) ) / 2 );
			final int centerSpacing = cThumbDepth + ticks + labelHeight;
			trackRect.setBounds( content.x + trackBuffer, content.y + ( content.height - centerSpacing - 1 ) / 2, content.width - 2 * trackBuffer, cThumbDepth );
			tickRect.setBounds( trackRect.x, trackRect.y + trackRect.height, trackRect.width, ticks );
			labelRect.setBounds( trackRect.x - trackBuffer, tickRect.y + tickRect.height, trackRect.width + 2 * trackBuffer, labelHeight );
			thumbRect.setBounds( xPositionForValue( getValue() ) - cThumbLength / 2, trackRect.y, cThumbLength, cThumbDepth );
		}
		else
		{
			int widest = 0;
			for( final Integer key : labelTable.keySet() )
				widest = Math.max( widest, getLabelSize( key ).width );
			final int trackBuffer = labels ? Math.max( cThumbLength / 2, labelHeight / 2 ) : cThumbLength / 2;
			final int centerSpacing = cThumbDepth + ticks + ( labels ? widest : 0 );
			trackRect.setBounds( content.x + ( content.width - centerSpacing - 1 ) / 2, content.y + trackBuffer, cThumbDepth, content.height - 2 * trackBuffer );
			tickRect.setBounds( trackRect.x + trackRect.width, trackRect.y, ticks, trackRect.height );
			labelRect.setBounds( tickRect.x + tickRect.width, trackRect.y - trackBuffer, labels ? widest : 0, trackRect.height + 2 * trackBuffer );
			thumbRect.setBounds( trackRect.x, yPositionForValue( getValue() ) - cThumbLength / 2, cThumbDepth, cThumbLength );
		}
	}

	/**
	 * The x of the value on a horizontal track: the minimum at the left end unless inverted, kept
	 * within the track.
	 */
	public int xPositionForValue( final int value )
	{
		final double pixelsPerValue = (double) trackRect.width / ( (double) getMaximum() - getMinimum() );
		final int left = trackRect.x;
		final int right = trackRect.x + ( trackRect.width - 1 );
		final long offset = Math.round( pixelsPerValue * ( (double) value - getMinimum() ) );
		final long x = slider.isInverted() ? right - offset : left + offset;
		return (int) Math.min( right, Math.max( left, x ) );
	}

	/**
	 * The y of the value on a vertical track: the maximum at the top unless inverted, kept within
	 * the track.
	 */
	public int yPositionForValue( final int value )
	{
		final double pixelsPerValue = (double) trackRect.height / ( (double) getMaximum() - getMinimum() );
		final int top = trackRect.y;
		final int bottom = trackRect.y + ( trackRect.height - 1 );
		final long y = slider.isInverted()
			? top + Math.round( pixelsPerValue * ( (double) value - getMinimum() ) )
			: top + Math.round( pixelsPerValue * ( (double) getMaximum() - value ) );
		return (int) Math.min( bottom, Math.max( top, y ) );
	}

	/**
	 * The slider's value on the integer scale; a value that is not a number sits at the minimum.
	 */
	private int getValue()
	{
		final QValue value = slider.getValue();
		return value != null && value.isNumber() ? toValue( value.getNumberValue() ) : getMinimum();
	}

	/**
	 * One label per major tick (per minor tick without major ones), thinned so that the labels
	 * keep about cPixelsPerLabel apart: range 100 in steps of 1 along 200 pixels gives a label
	 * every 2.
	 */
	private void fillLabelTable( final int pixels )
	{
		labelTable.clear();
		final double start = slider.getMinimum();
		final double end = slider.getMaximum();
		double increment = slider.getMajorTickSpacing() > 0 ? slider.getMajorTickSpacing() : slider.getMinorTickSpacing();
		if( !slider.isDisplayLabels() || increment <= 0 || pixels <= 0 || end <= start )
			return;
		if( ( end - start ) / increment > pixels / cPixelsPerLabel )
			increment *= Math.floor( ( end - start ) * cPixelsPerLabel / pixels / increment );
		for( double counter = start; Math.round( ( counter - start ) / ( end - start ) * cResolution ) <= cResolution; counter += increment )
			labelTable.put( toValue( counter ), slider.getNumberFormat().format( counter ) );
	}

	private int labelWidth( final int value )
	{
		final String label = labelTable.get( value );
		return label == null ? 0 : metrics.stringWidth( label );
	}

	/**
	 * For example, range 0 to 10 puts 2.5 at a quarter of cResolution; values outside the range
	 * are kept at its ends.
	 */
	private int toValue( final double value )
	{
		final double range = slider.getMaximum() - slider.getMinimum();
		if( range <= 0 )
			return getMinimum();
		final double fraction = Math.max( 0, Math.min( 1, ( value - slider.getMinimum() ) / range ) );
		return (int) Math.round( fraction * cResolution );
	}

	/**
	 * A span of the range on the integer scale, not a position, so the minimum is not subtracted.
	 */
	private int toSpan( final double span )
	{
		final double range = slider.getMaximum() - slider.getMinimum();
		return range <= 0 ? 0 : (int) Math.min( cResolution, Math.round( span / range * cResolution ) );
	}
}
