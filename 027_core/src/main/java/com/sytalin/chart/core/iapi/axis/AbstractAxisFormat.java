/*
 * Formats an axis by reading and writing its font, axis line, grid line, label and spacing
 * properties through the delegating state object's get and set. Each getter passes a fallback
 * value. The wrapped QAxisState held in format decides editability, and most canSet methods ask
 * its canSetAxisFormat. Strikethrough, underline and font size stepping are fixed off. Composite
 * values such as Font and line styles are built on demand from the stored properties. The only XML
 * tag is the format state, and restoring it also makes that state the delegate.
 */
package com.sytalin.chart.core.iapi.axis;

import com.sytalin.chart.core.api.QAxisTitle;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.IHasAxisProperties;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.internal.AxisState;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.AbstractDelegatingStateObject;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.style.LineStyleFactory;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Set;

public abstract class AbstractAxisFormat extends AbstractDelegatingStateObject implements IAxisFormat, IHasBindableProperties
{
    /**
     * This is the same object as the delegate handed to super or set in setXMLTagValue. The canSet
     * methods call it, so it must be non-null before they are used.
     */
    protected QAxisState format;
    
    /**
     * This form leaves format null until setXMLTagValue supplies a state.
     */
    public AbstractAxisFormat()
    {
    }
    
    public AbstractAxisFormat(QAxisState axisFormat)
    {
        super(axisFormat);
        this.format = axisFormat;
    }
    
    /**
     * The size is truncated to an int, so a stored 9.5 gives a 9 point font. With the fallbacks
     * and bold set, the result is new Font("SansSerif", Font.BOLD, 8).
     */
    public Font getFont()
    {
        return new Font(getFontFace(), getStyle(), (int) getFontSize ());
    }   
    
    /**
     * Flags are combined with bitwise or. Bold and italic together give Font.BOLD | Font.ITALIC,
     * and with neither the result stays Font.PLAIN.
     */
    protected int getStyle()
    {
        int style = Font.PLAIN;
        if (isFontBold())
            style |= Font.BOLD;
        
        if (isFontItalic())
            style |= Font.ITALIC;
        
        return style;
    }
    
    /**
     * Falls back to a dotted pattern, thickness 1 and light gray when the grid properties hold no
     * value.
     */
    public XDrawLineStyle getGridLineStyle() {
        return LineStyleFactory.create(getGridLinePattern(), getGridLineThickness(), getGridLineColor());
    }
    
    /**
     * Falls back to a solid pattern, thickness 1 and black.
     */
    public XDrawLineStyle getAxisLineStyle() {
        return LineStyleFactory.create(getLinePattern(), getLineThickness(), getLineColor());
    }
    
    public boolean canSetFontBold(){
        return format.canSetAxisFormat();
    }

    public boolean canSetFontFace(){
        return format.canSetAxisFormat();
    }

    public boolean canSetFontItalic(){
        return format.canSetAxisFormat();
    }

    public boolean canSetFontSize(){
        return format.canSetAxisFormat();
    }

    /**
     * Returns fixed false, consistent with isFontStrikethrough and isFontUnderline returning false
     * and with setters that ignore their argument.
     */
    public boolean canSetFontStrikethrough(){
        return false;
    }

    public boolean canSetFontUnderline(){
        return false;
    }

    public String getFontFace(){
        // SansSerif is a Java logical font name, so the fallback always resolves to some font.
        return get(IHasFont.fontFace, "SansSerif");
    }

    public float getFontSize(){
        return get(IHasFont.fontSize, 8f);
    }

    public boolean isFontBold(){
        return get(IHasFont.fontBold, false);
    }

    public boolean isFontItalic(){
        return get(IHasFont.fontItalic, false);
    }

    public boolean isFontStrikethrough(){
        return false;
    }

    public boolean isFontUnderline(){
        return false;
    }

    public void setFontBold(boolean bold){
        set(IHasFont.fontBold, bold);
    }

    public void setFontFace(String face){
        set(IHasFont.fontFace, face);
    }

    public void setFontItalic(boolean italic){
        set(IHasFont.fontItalic, italic);
    }

    public void setFontSize(float size){
        set(IHasFont.fontSize, size);
    }

    /**
     * Does nothing, so strikethrough is never stored.
     */
    public void setFontStrikethrough(boolean strikethrough){
        
    }

    /**
     * Does nothing, so underline is never stored.
     */
    public void setFontUnderline(boolean underline){
        
    }

    public boolean canSetLineColor()
    {
        return format.canSetAxisFormat();
    }

    public boolean canSetLinePattern()
    {
        return format.canSetAxisFormat();
    }

    public boolean canSetLineThickness()
    {
        return format.canSetAxisFormat();
    }

    public Color getLineColor()
    {
        return get(IHasLine.lineColor, Color.BLACK);
    }

    public XLineStyle.LinePattern getLinePattern()
    {
        return get(IHasLine.linePattern, XLineStyle.LinePattern.cSolid);
    }

    public int getLineThickness()
    {
        return get(IHasLine.lineThickness, 1);
    }

    public void setLineColor(Color color)
    {
        set(IHasLine.lineColor, color);
    }

    public void setLinePattern(XLineStyle.LinePattern pattern)
    {
        set(IHasLine.linePattern, pattern);
    }

    public void setLineThickness(int thickness)
    {
        set(IHasLine.lineThickness, thickness);        
    }

    public int getGridLineThickness()
    {
        return get(IHasAxisProperties.gridLineThickness, 1);
    }

    public boolean canSetGridLineThickness()
    {
        return format.canSetAxisFormat();
    }

    public void setGridLineThickness(int lineThickness)
    {
        set(IHasAxisProperties.gridLineThickness, lineThickness);
    }

    public XLineStyle.LinePattern getGridLinePattern()
    {
        return get(IHasAxisProperties.gridLinePattern, XLineStyle.LinePattern.cDotted);
    }

    public boolean canSetGridLinePattern()
    {
        return format.canSetAxisFormat();
    }

    public void setGridLinePattern(XLineStyle.LinePattern pattern)
    {
        set(IHasAxisProperties.gridLinePattern, pattern);
    }

    public Color getGridLineColor()
    {
        return get(IHasAxisProperties.gridLineColor, Color.LIGHT_GRAY);
    }

    public boolean canSetGridLineColor()
    {
        return format.canSetAxisFormat();
    }

    public void setGridLineColor(Color color)
    {
        set(IHasAxisProperties.gridLineColor, color);
    }
    
    /**
     * labelRotation, showPrimaryGrid and axisTitle are used unqualified, so they are inherited
     * from a supertype.
     */
    public int getLabelRotation() {
        return get(labelRotation, 0);
    }

    public boolean isShowPrimaryGrid() {
        return get(showPrimaryGrid, false);
    }
    
    public void setLabelRotation(int rotation) {
        set(labelRotation, rotation);
    }

    public void setShowPrimaryGrid(boolean show) {
        set(showPrimaryGrid, show);
    }    

    public boolean canSetLabelRotation() {
        return format.canSetAxisFormat();
    }

    public boolean canSetShowPrimaryGrid() {
        return format.canSetAxisFormat();
    }

    /**
     * Font size stepping is disabled, and the matching do methods below do nothing.
     */
    public boolean canDecreaseFontSize() {
        return false;
    }

    public boolean canIncreaseFontSize() {
        return false;
    }

    public void doDecreaseFontSize() {
    }

    public void doIncreaseFontSize() {
    }

    /**
     * This is read without a fallback value, unlike the other getters here.
     */
    public QAxisTitle getAxisTitle() {
        return get(axisTitle);
    }
    
    public boolean canSetGridSpacing() {
        return format.canSetAxisFormat();
    }

    public boolean canSetGridSpacingDefault() {
        return format.canSetAxisFormat();
    }

    /**
     * The spacing keys come from QNumberAxisFormat. Both spacings fall back to 1.0, and their
     * default flags fall back to true.
     */
    public double getGridSpacing() {
        return get(QNumberAxisFormat.gridSpacing, 1.0);
    }

    public void setGridSpacing(double spacing) {
        set(QNumberAxisFormat.gridSpacing, spacing);
    }

    public boolean isGridSpacingDefault() {
        return get(QNumberAxisFormat.gridSpacingDefault, true);
    }

    public void setGridSpacingDefault(boolean flag) {
        set(QNumberAxisFormat.gridSpacingDefault, flag);
    }

    public boolean canSetTickSpacing() {
        return format.canSetAxisFormat();
    }

    public boolean canSetTickSpacingDefault() {
        return format.canSetAxisFormat();
    }

    public double getTickSpacing() {
        return get(QNumberAxisFormat.tickSpacing, 1.0);
    }

    public void setTickSpacing(double spacing) {
        set(QNumberAxisFormat.tickSpacing, spacing);
    }

    public boolean isTickSpacingDefault() {
        return get(QNumberAxisFormat.tickSpacingDefault, true);
    }

    public void setTickSpacingDefault(boolean flag) {
        set(QNumberAxisFormat.tickSpacingDefault, flag);    
    }

    /**
     * A single global object tag typed to AxisState carries the whole format state.
     */
    private static final XMLTag cFormatTag =
        XMLObjectTag.createGlobalObjectTag("format", AxisState.class);    
    
    public List<XMLTag> getXMLTags()
    {
        // The list is built fresh on each call.
        List<XMLTag> tags = CollectionUtilities.createArrayList ();
        tags.add(cFormatTag);
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == cFormatTag)
            return format;
        
        throw new InvalidTagException(this, tag);
    }

    /**
     * The cast requires an AxisState. Updating both format and the delegate keeps the canSet
     * checks and the property reads on the same state.
     */
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == cFormatTag)
        {
            this.format = (AxisState) value;
            setDelegate(format);
        }
        else
            throw new InvalidTagException(this, tag);
    }
    
    /**
     * Only showPrimaryGrid is offered for binding, and a new set is returned on each call.
     */
    public Set<XProperty<?, ?>> getBindableProperties()
    {
        Set<XProperty<?, ?>> set = CollectionUtilities.createHashSet();
        set.add(showPrimaryGrid);
        return set;
    }

}
