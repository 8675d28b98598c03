/*
 * Exposes the format of one node within one item context as a property object that can be read,
 * written and checked for writability. Each setter wraps its value in a Setter delta and hands it
 * to apply, which chooses the target. Several size and line getters and canSet checks ask the
 * projection-axis synchronizer whenever one is set, and the format source otherwise. Numeric
 * values pass through NodeFormat.scaleValue: getters use scale and many setters use 1/scale, so a
 * value written in is converted with the reciprocal of the factor used when reading it out.
 * Listeners are registered on the format source through Wrapper, which drops events for other
 * nodes or contexts and scales the old and new values before forwarding them.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.property.Setter;

import java.awt.Color;

/**
 * Allows one to set and clear format properties on an item in a view.
 * 
 */
public class NodeFormatInfo implements QNodeFormatMutable
{
	/**
	 * Shared factory instance. Because the constructor is private, code outside this class can
	 * only obtain instances through Factory.create.
	 */
	public static final Factory cFactory = new Factory();
	
	public static class Factory
	{
		/**
		 * Passes its arguments to the private constructor in the same order. The constructor
		 * receives defaultFormat but does not assign it to any field.
		 */
		public NodeFormatInfo create(QInternalNode node, QItemContext context, FormatSource primarySource,
			ProjectionAxisSynchronizer sizeSource, NodeFormat defaultFormat, double scale)
		{
			return new NodeFormatInfo(node, context, primarySource, sizeSource, defaultFormat, scale);
		}
	}
	
	/**
	 * When null, every read, write and canSet check in this class goes to formatSource. When
	 * non-null, it serves the size and line getters and canSet methods that test it, and it takes
	 * writes for properties in its synchronized set.
	 */
	protected ProjectionAxisSynchronizer sizeInfo;
	protected FormatSource formatSource;
	
	protected QInternalNode node;
	protected QItemContext context;
	/**
	 * Conversion factor between the values callers see and the values passed to the source.
	 * Getters and Wrapper pass it to scaleValue, while setters pass 1/scale. Under double
	 * arithmetic a scale of 0.0 makes 1/scale Infinity.
	 */
	protected double scale = 1.0;
	
	private NodeFormatInfo(QInternalNode node, QItemContext context, FormatSource primarySource,
		ProjectionAxisSynchronizer sizeSource, NodeFormat defaultFormat, double scale)
	{
		this.node = node;
		// Stores the result of immutableCopy rather than the caller's object. That stored value is
		// what equals, hashCode and the listener filter compare against.
		this.context = context.immutableCopy();
		this.formatSource = primarySource;
		this.sizeInfo = sizeSource;
		this.scale = scale;
	}
	
	/**
	 * Thin delegate to NodeFormat.scaleValue, so this class and Wrapper convert values in the same
	 * way.
	 */
	protected static <V> V scaleValue(V value, XProperty<?, V> property, double scale)
	{
		return NodeFormat.scaleValue(value, property, scale);
	}

	// Size-synchronized properties go through the axis synchronizer when one is present
	protected <V> void apply(XProperty<? super QHasNodeFormat, V> property, IDelta<V> delta)
	{
		// Both tests must pass before the synchronizer is used. A synchronized property with no
		// synchronizer goes to the format source, and so does a non-synchronized property even
		// when a synchronizer exists.
		if(isSynchronizedProperty(property) && sizeInfo != null)
			sizeInfo.apply(node, context, property, delta);
		else
			formatSource.applyNodeFormatDelta(node, context, property, delta);
	}
	
	private static boolean isSynchronizedProperty(XProperty<?, ?> property)
	{
		// Membership in the synchronizer's static set decides routing for writes only. Getters
		// choose their target by whether sizeInfo is null.
		return ProjectionAxisSynchronizer.cSynchronizedProperties.contains(property);
	}

	@Override
	public boolean addListener(IListener listener)
	{
		// Only property-object listeners can be adapted. Any other listener is refused with false
		// and the format source is not touched. Otherwise the format source's own result is
		// returned.
		if(listener instanceof IPropertyObject.Mutable.Listener)
			return formatSource.addListener(new Wrapper((IPropertyObject.Mutable.Listener) listener));
		else
			return false;
	}

	@Override
	public boolean removeListener(IListener listener)
	{
		if(listener instanceof IPropertyObject.Mutable.Listener)
			return formatSource.removeListener(new Wrapper((IPropertyObject.Mutable.Listener) listener));
		else
			return false;
	}
	
	/**
	 * Adapts a property-object listener to the format source's listener interface. It forwards
	 * only changes that concern this node and context.
	 */
	private class Wrapper extends QFormatSource.ListenerAdapter
	{
		IPropertyObject.Mutable.Listener wrapped;
		
		public Wrapper(IPropertyObject.Mutable.Listener wrapped)
		{
			this.wrapped = wrapped;
		}
		
		@Override
		public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property,
			V oldValue, V newValue)
		{
			// The source reports changes for any node and context, and this test keeps only events
			// whose node and context equal this instance's fields.
			if(node.equals(NodeFormatInfo.this.node) && context.equals(NodeFormatInfo.this.context))
			{
				// Old and new values are scaled with the same factor the getters use, and this
				// NodeFormatInfo is passed as the sender in place of the source.
				wrapped.propertyDidChange(NodeFormatInfo.this, property,
					NodeFormat.scaleValue(oldValue, property, NodeFormatInfo.this.scale),
					NodeFormat.scaleValue(newValue, property, NodeFormatInfo.this.scale));
			}
		}
		
		/**
		 * Returns the enclosing instance so that equals can compare the owners of two wrappers.
		 */
		public NodeFormatInfo getParent()
		{
			return NodeFormatInfo.this;
		}
		
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// The hash uses only the wrapped listener. This stays consistent with equals, because
			// wrappers that are equal always have equal wrapped listeners.
			result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			
			if(obj == null)
			{
				return false;
			}
			
			if(getClass() != obj.getClass())
			{
				return false;
			}
			
			Wrapper other = (Wrapper) obj;
			// Owners are compared with NodeFormatInfo.equals, not identity. A wrapper added
			// through one instance can therefore be removed through another instance built from
			// equal arguments.
			if(!getParent().equals(other.getParent()))
			{
				return false;
			}
			
			if(wrapped == null)
			{
				if(other.wrapped != null)
				{
					return false;
				}
				
			}
			else
			if(!wrapped.equals(other.wrapped))
			{
				return false;
			}
			
			return true;
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes the same five fields that equals compares, so equal instances produce equal
		// hashes.
		result = prime * result + ((context == null) ? 0 : context.hashCode());
		result = prime * result + ((formatSource == null) ? 0 : formatSource.hashCode());
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		long temp;
		// Uses the standard fold of the double's 64-bit pattern into 32 bits.
		temp = Double.doubleToLongBits(scale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((sizeInfo == null) ? 0 : sizeInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(getClass() != obj.getClass())
		{
			return false;
		}
		NodeFormatInfo other = (NodeFormatInfo) obj;
		if(context == null)
		{
			if(other.context != null)
			{
				return false;
			}
		}
		else
			if(!context.equals(other.context))
			{
				return false;
			}
		if(formatSource == null)
		{
			if(other.formatSource != null)
			{
				return false;
			}
		}
		else
			if(!formatSource.equals(other.formatSource))
			{
				return false;
			}
		if(node == null)
		{
			if(other.node != null)
			{
				return false;
			}
		}
		else
			if(!node.equals(other.node))
			{
				return false;
			}
		// Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0, which
		// matches the hash computed from the same bits.
		if(Double.doubleToLongBits(scale) != Double.doubleToLongBits(other.scale))
		{
			return false;
		}
		if(sizeInfo == null)
		{
			if(other.sizeInfo != null)
			{
				return false;
			}
		}
		else
			if(!sizeInfo.equals(other.sizeInfo))
			{
				return false;
			}
		return true;
	}

	public void setFontFace(String fontFace){
		// Font properties are not in the getter branches that test sizeInfo. Their reads and
		// canSet checks always use formatSource.
		apply(IHasFont.fontFace, Setter.create(fontFace));
	}

	public boolean canSetFontFace(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasFont.fontFace);
	}

	public boolean isFontUnderline(){
		return formatSource.getNodeFormatProperty(node, context, IHasFont.fontUnderline);
	}

	public void setFontBold(boolean fontBold){
		apply(IHasFont.fontBold, Setter.create(fontBold));
	}

	public XLineStyle.LinePattern getLinePattern(){
		XLineStyle.LinePattern value;
		// The synchronizer is read whenever it is present, whether or not linePattern is in its
		// synchronized set.
		if (sizeInfo != null){
			value = sizeInfo.get(node, context, IHasLine.linePattern);
		}
		else {
			value = formatSource.getNodeFormatProperty(node, context, IHasLine.linePattern);
		}
		return scaleValue(value, IHasLine.linePattern, scale);
	}

	public String getFontFace(){
		return formatSource.getNodeFormatProperty(node, context, IHasFont.fontFace);
	}

	public boolean canSetVerticalAlignment(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasAlignment.verticalAlignment);
	}

	public boolean isCollapsed(){
		if (sizeInfo != null){
			// The synchronizer's result is unboxed explicitly here. The other branch unboxes the
			// source's value implicitly into the boolean return.
			return sizeInfo.get(node, context, QHasNodeFormat.collapsed).booleanValue();
		}
		else {
			return formatSource.getNodeFormatProperty(node, context, QHasNodeFormat.collapsed);
		}
	}

	public boolean canSetDoubleSpacing(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, IHasDoubleLine.doubleSpacing);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, IHasDoubleLine.doubleSpacing);
		}
	}

	public boolean canSetCollapsed(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, QHasNodeFormat.collapsed);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, QHasNodeFormat.collapsed);
		}
	}

	public boolean canSetHorizontalAlignment(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasAlignment.horizontalAlignment);
	}

	public boolean allowGradientFill(){
		return true;
	}

	public void setLinePattern(XLineStyle.LinePattern linePattern){
		// The pattern is converted with the reciprocal factor before it is stored. For example,
		// with scale 2.0 the value is passed to scaleValue with 0.5.
		apply(IHasLine.linePattern, Setter.create(scaleValue(linePattern, IHasLine.linePattern, 1/scale)));
	}

	public Color getLineColor(){
		if (sizeInfo != null){
			return sizeInfo.get(node, context, IHasLine.lineColor);
		}
		else {
			return formatSource.getNodeFormatProperty(node, context, IHasLine.lineColor);
		}
	}

	public void setDoubled(boolean doubled){
		// If the line is currently absent, the pattern is first set to solid, which is a separate
		// delta applied before the doubled flag. The check reads the scaled pattern through
		// getLinePattern.
		if (getLinePattern() == XLineStyle.LinePattern.cNoLine){
			setLinePattern(XLineStyle.LinePattern.cSolid);
		}
		apply(IHasDoubleLine.doubled, Setter.create(doubled));
	}

	public boolean canSetDoubled(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, IHasDoubleLine.doubled);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, IHasDoubleLine.doubled);
		}
	}

	public void setPrimaryHeight(int primaryHeight){
		// For example, with scale 2.0 and primaryHeight 40, the Setter receives scaleValue(40,
		// primaryHeight, 0.5).
		apply(QHasNodeFormat.primaryHeight, Setter.create(scaleValue(primaryHeight, QHasNodeFormat.primaryHeight, 1/scale)));
	}

	public SubxPaint getBackgroundColor(){
		return formatSource.getNodeFormatProperty(node, context, IHasBackground.backgroundColor);
	}

	public void setFontStrikethrough(boolean fontStrikethrough){
		apply(IHasFont.fontStrikethrough, Setter.create(fontStrikethrough));
	}

	public int getPrimaryWidth(){
		Integer value;
		if (sizeInfo != null){
			value = sizeInfo.get(node, context, QHasNodeFormat.primaryWidth);
		}
		else {
			value = formatSource.getNodeFormatProperty(node, context, QHasNodeFormat.primaryWidth);
		}
		// The scaled Integer is unboxed with intValue. getPrimaryHeight unboxes in the same way.
		return scaleValue(value, QHasNodeFormat.primaryWidth, scale).intValue();
	}

	public boolean allowNoFill(){
		return false;
	}

	public void setPrimaryWidth(int primaryWidth){
		apply(QHasNodeFormat.primaryWidth, Setter.create(scaleValue(primaryWidth, QHasNodeFormat.primaryWidth, 1/scale)));
	}

	public void setLineThickness(int lineThickness){
		// Same guard as setDoubled: an absent line becomes solid before the thickness delta is
		// applied.
		if (getLinePattern() == XLineStyle.LinePattern.cNoLine){
			setLinePattern(XLineStyle.LinePattern.cSolid);
		}
		apply(IHasLine.lineThickness, Setter.create(scaleValue(lineThickness, IHasLine.lineThickness, 1/scale)));
	}

	public boolean canSetLineThickness(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, IHasLine.lineThickness);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, IHasLine.lineThickness);
		}
	}

	public void setPageBreak(boolean pageBreak){
		// The boolean passes through scaleValue with the reciprocal factor, as the numeric setters
		// do. setFontUnderline does the same.
		apply(QHasNodeFormat.pageBreak, Setter.create(scaleValue(pageBreak, QHasNodeFormat.pageBreak, 1/scale)));
	}

	public boolean canSetLineColor(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, IHasLine.lineColor);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, IHasLine.lineColor);
		}
	}

	public Alignment.HorizontalAlignment getHorizontalAlignment(){
		return formatSource.getNodeFormatProperty(node, context, IHasAlignment.horizontalAlignment);
	}

	public void setFontSize(float fontSize){
		apply(IHasFont.fontSize, Setter.create(scaleValue(fontSize, IHasFont.fontSize, 1/scale)));
	}

	public boolean canSetLinePattern(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, IHasLine.linePattern);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, IHasLine.linePattern);
		}
	}

	public boolean isFontItalic(){
		return formatSource.getNodeFormatProperty(node, context, IHasFont.fontItalic);
	}

	public int getDoubleSpacing(){
		Integer value;
		if (sizeInfo != null){
			value = sizeInfo.get(node, context, IHasDoubleLine.doubleSpacing);
		}
		else {
			value = formatSource.getNodeFormatProperty(node, context, IHasDoubleLine.doubleSpacing);
		}
		// The scaled Integer is unboxed automatically into the int return. getLineThickness and
		// getOutlineHeight do the same.
		return scaleValue(value, IHasDoubleLine.doubleSpacing, scale);
	}

	public void setCollapsed(boolean collapsed){
		apply(QHasNodeFormat.collapsed, Setter.create(collapsed));
	}

	public boolean canSetPrimaryWidth(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, QHasNodeFormat.primaryWidth);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, QHasNodeFormat.primaryWidth);
		}
	}

	public void setOutlineHeight(int outlineHeight){
		apply(QHasNodeFormat.outlineHeight, Setter.create(scaleValue(outlineHeight, QHasNodeFormat.outlineHeight, 1/scale)));
	}

	public void setFontUnderline(boolean fontUnderline){
		apply(IHasFont.fontUnderline, Setter.create(scaleValue(fontUnderline, IHasFont.fontUnderline, 1/scale)));
	}

	public int getLineThickness(){
		Integer value;
		if (sizeInfo != null){
			value = sizeInfo.get(node, context, IHasLine.lineThickness);
		}
		else {
			value = formatSource.getNodeFormatProperty(node, context, IHasLine.lineThickness);
		}
		return scaleValue(value, IHasLine.lineThickness, scale);
	}

	public boolean canSetFontStrikethrough(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasFont.fontStrikethrough);
	}

	public int getOutlineHeight(){
		Integer value;
		if (sizeInfo != null){
			value = sizeInfo.get(node, context, QHasNodeFormat.outlineHeight);
		}
		else {
			value = formatSource.getNodeFormatProperty(node, context, QHasNodeFormat.outlineHeight);
		}
		return scaleValue(value, QHasNodeFormat.outlineHeight, scale);
	}

	public boolean canSetPageBreak(){
		return formatSource.canApplyNodeFormatDelta(node, context, QHasNodeFormat.pageBreak);
	}

	public boolean canSetPrimaryHeight(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, QHasNodeFormat.primaryHeight);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, QHasNodeFormat.primaryHeight);
		}
	}

	public boolean isFontBold(){
		return formatSource.getNodeFormatProperty(node, context, IHasFont.fontBold);
	}

	public boolean canSetFontBold(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasFont.fontBold);
	}

	public int getPrimaryHeight(){
		Integer value;
		if (sizeInfo != null){
			value = sizeInfo.get(node, context, QHasNodeFormat.primaryHeight);
		}
		else {
			value = formatSource.getNodeFormatProperty(node, context, QHasNodeFormat.primaryHeight);
		}
		return scaleValue(value, QHasNodeFormat.primaryHeight, scale).intValue();
	}

	public void setBackgroundColor(SubxPaint backgroundColor){
		apply(IHasBackground.backgroundColor, Setter.create(backgroundColor));
	}

	public void setForegroundColor(Color foregroundColor){
		apply(IHasForeground.foregroundColor, Setter.create(foregroundColor));
	}

	public boolean canSetOutlineHeight(){
		if (sizeInfo != null){
			return sizeInfo.canApply(node, context, QHasNodeFormat.outlineHeight);
		}
		else {
			return formatSource.canApplyNodeFormatDelta(node, context, QHasNodeFormat.outlineHeight);
		}
	}

	public boolean canSetFontItalic(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasFont.fontItalic);
	}

	public float getFontSize(){
		// Font size is read only from formatSource, even when a synchronizer is set. It is then
		// converted by scale before being returned.
		Float value = formatSource.getNodeFormatProperty(node, context, IHasFont.fontSize);
		return scaleValue(value, IHasFont.fontSize, scale);
	}

	public boolean isPageBreak(){
		return formatSource.getNodeFormatProperty(node, context, QHasNodeFormat.pageBreak);
	}

	public boolean canSetForegroundColor(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasForeground.foregroundColor);
	}

	public void setVerticalAlignment(Alignment.VerticalAlignment verticalAlignment){
		apply(IHasAlignment.verticalAlignment, Setter.create(verticalAlignment));
	}

	public boolean isDoubled(){
		if (sizeInfo != null){
			return sizeInfo.get(node, context, IHasDoubleLine.doubled);
		}
		else {
			return formatSource.getNodeFormatProperty(node, context, IHasDoubleLine.doubled);
		}
	}

	public Color getForegroundColor(){
		return formatSource.getNodeFormatProperty(node, context, IHasForeground.foregroundColor);
	}

	public boolean canSetFontUnderline(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasFont.fontUnderline);
	}

	public boolean canSetFontSize(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasFont.fontSize);
	}

	public Alignment.VerticalAlignment getVerticalAlignment(){
		return formatSource.getNodeFormatProperty(node, context, IHasAlignment.verticalAlignment);
	}

	public void setFontItalic(boolean fontItalic){
		apply(IHasFont.fontItalic, Setter.create(fontItalic));
	}

	public void setLineColor(Color lineColor){
		// Same guard as setDoubled: the solid pattern is applied before the colour delta.
		if (getLinePattern() == XLineStyle.LinePattern.cNoLine){
			setLinePattern(XLineStyle.LinePattern.cSolid);
		}
		apply(IHasLine.lineColor, Setter.create(lineColor));
	}

	public boolean isFontStrikethrough(){
		return formatSource.getNodeFormatProperty(node, context, IHasFont.fontStrikethrough);
	}

	public boolean canSetBackgroundColor(){
		return formatSource.canApplyNodeFormatDelta(node, context, IHasBackground.backgroundColor);
	}

	public void setDoubleSpacing(int doubleSpacing){
		// Same guard as setDoubled, followed by a spacing value converted with 1/scale.
		if (getLinePattern() == XLineStyle.LinePattern.cNoLine){
			setLinePattern(XLineStyle.LinePattern.cSolid);
		}
		apply(IHasDoubleLine.doubleSpacing, Setter.create(scaleValue(doubleSpacing, IHasDoubleLine.doubleSpacing, 1/scale)));
	}

	public void setHorizontalAlignment(Alignment.HorizontalAlignment horizontalAlignment){
		apply(IHasAlignment.horizontalAlignment, Setter.create(horizontalAlignment));
	}

}
