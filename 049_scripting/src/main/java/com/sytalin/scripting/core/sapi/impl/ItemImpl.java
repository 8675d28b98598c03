/*
 * Script wrapper around one item node, optionally tied to a node range in a projection. Font,
 * colour and alignment properties resolve through interfaces looked up on that range. Cell values
 * go through HasValuesImpl on a range built from the full matrix, narrowed to this item's span.
 * Structural operations and sizes go to GroupOrItemUtil. Groovy's propertyMissing hooks expose the
 * category's descriptors as script properties.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CategoryOrGroup;
import com.sytalin.scripting.core.sapi.Item;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.EnumUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

import groovy.lang.MissingPropertyException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ItemImpl implements Item{

	/**
	 * Null when the item was built without a projection. Then getProjection returns null and every
	 * font, colour and alignment accessor throws.
	 */
	protected final QInternalProjectionNodeRange range;
	protected final QInternalItem node;
	
	
	
	/**
	 * Used by getCellsOnly to pair a derived range with the same node.
	 */
	private ItemImpl(QInternalProjectionNodeRange range, QInternalItem node) {
		this.range = range;
		this.node = node;
	}

	
	/**
	 * With a projection, the range covers just this node, from the node to itself.
	 */
	public ItemImpl(QProjection projection, QItem node){
		if(projection!=null){
			this.range = (QInternalProjectionNodeRange) projection.createNodeRange(node, node); 
		}else{
			this.range = null;
		}
		this.node = (QInternalItem) node;
	}

	
	public QInternalProjection getProjection(){
		if(range!=null){
			return range.getProjection();
		}else{
			return null;
		}
	}

	
	public QInternalItem getInternalItem(){
		return node;
	}

	public QInternalProjectionNodeRange getNodeRange() {
		return range;
	}

	
	@Override
	public Category getCategory(){
		return GroupOrItemUtil.getCategory(getProjection(), node);
	}


	@Override
	public CategoryOrGroup getParent(){
		return GroupOrItemUtil.getParent(getProjection(), node);		
	}
	
	
	@Override
	public int getItemIndex(){
		return node.getItemIndex();
	}


	@Override
	public int getChildIndex(){
		return node.getChildIndex();
	}


	@Override
	public boolean canDelete() {
		return GroupOrItemUtil.canDelete(node);
	}

	
	@Override
	public void delete(){
		GroupOrItemUtil.delete(node);		
	}
	
	
	@Override
	public String getName(){
		return node.getName();
	}


	@Override
	public void setName(String name) {
		node.setName(name);
	}
	
	
	@Override
	public boolean canSetName() {
		return node.canSetName();
	}


	/**
	 * Asks the range for the property object that implements the property's target class. Returns
	 * null when there is no range.
	 */
	private <T extends IPropertyObject, V>T findInterface(XProperty<T, V> prop){
		if(range!=null){
			return range.getInterface(prop.getTargetClass());
		}else{
			return null;
		}
	}


	/**
	 * A missing property object is an error here, not a silent no-op. The thrown message names the
	 * property.
	 */
	private <T extends IPropertyObject, V>void setProperty(XProperty<T, V> prop, V value){
		T pobj = findInterface(prop);
		if(pobj!=null){
			prop.set(pobj, value);
		}else{
			throw new  RuntimeException("No such property: " + prop);
		}
	}


	/**
	 * When the range spans parts with differing values, prop.get raises MultipleValueException. In
	 * that case the first value is returned instead of failing.
	 */
	private <T extends IPropertyObject, V>V getProperty(XProperty<T, V> prop){
		T pobj = findInterface(prop);
		if(pobj!=null){
			try{
				return prop.get(pobj);
			}catch(MultipleValueException e){
				return (V) e.getFirstValue();
			}
		}else{
			throw new RuntimeException("No such property: " + prop);
		}
	}




	@Override
	public String getFontFace() {
		return getProperty(IHasFont.fontFace);
	}

	@Override
	public void setFontFace(String face) {
		setProperty(IHasFont.fontFace, face);
	}

	@Override
	public float getFontSize() {
		return getProperty(IHasFont.fontSize);
	}
	
	@Override
	public void setFontSize(float size) {
		setProperty(IHasFont.fontSize, size);
	}

	@Override
	public boolean isFontBold() {
		return getProperty(IHasFont.fontBold);
	}

	@Override
	public void setFontBold(boolean bold) {
		setProperty(IHasFont.fontBold, bold);
	}


	@Override
	public boolean isFontItalic() {
		return getProperty(IHasFont.fontItalic);
	}

	
	@Override
	public void setFontItalic(boolean italic) {
		setProperty(IHasFont.fontItalic, italic);
	}


	@Override
	public boolean isFontStrikethrough() {
		return getProperty(IHasFont.fontStrikethrough);
	}

	
	@Override
	public void setFontStrikethrough(boolean strikethrough) {
		setProperty(IHasFont.fontStrikethrough, strikethrough);
	}


	@Override
	public boolean isFontUnderline() {
		return getProperty(IHasFont.fontUnderline);
	}


	@Override
	public void setFontUnderline(boolean underline) {
		setProperty(IHasFont.fontUnderline, underline);
	}


	@Override
	public String getForegroundColor() {
		// Foreground and background use different HTMLUtilities conversion pairs. Each getter must
		// stay matched with its own setter's format.
		return HTMLUtilities.getColorStringFromColor(getProperty(IHasForeground.foregroundColor));
	}

	@Override
	public void setForegroundColor(String colorString) {
		setProperty(IHasForeground.foregroundColor, HTMLUtilities.getColorFromColorString(colorString));		
	}

	@Override
	public String getBackgroundColor() {
		return HTMLUtilities.toCssVersion(getProperty(IHasBackground.backgroundColor));
	}


	@Override
	public void setBackgroundColor(String colorString) {
		setProperty(IHasBackground.backgroundColor, HTMLUtilities.fromCssVersion(colorString));		
	}


	@Override
	public String getVerticalAlignment() {
		return getProperty(IHasAlignment.verticalAlignment).getName();
	}

	@Override
	public void setVerticalAlignment(String alignment) {
		// fuzzyFind matches the script's text against the VerticalAlignment constants, and the
		// getter hands back the constant's name.
		setProperty(IHasAlignment.verticalAlignment, EnumUtilities.fuzzyFind(Alignment.VerticalAlignment.class, alignment));		
	}

	@Override
	public String getHorizontalAlignment() {
		return getProperty(IHasAlignment.horizontalAlignment).getName();
	}

	@Override
	public void setHorizontalAlignment(String alignment) {
		setProperty(IHasAlignment.horizontalAlignment, EnumUtilities.fuzzyFind(Alignment.HorizontalAlignment.class, alignment));		
	}

	
	@Override
	public List<Item> addAfter(Object ... descriptors) {
		return addAfter(Arrays.asList(descriptors));
	}


	@Override
	public List<Item> addAfter(Collection<? extends Object> descriptors) {
		return GroupOrItemUtil.addAfter(getProjection(), node, descriptors);
	}
	
	/**
	 * Groovy maps the << operator to leftShift, so item << x inserts x after this item.
	 */
	public void leftShift(Object descriptor){
		addAfter(Collections.singleton(descriptor));
	}
	
	public void leftShift(Collection<? extends Object> descriptors){
		addAfter(descriptors);
	}


	/**
	 * Starts from the full matrix range and narrows only the dimension at this item's category
	 * position in getCategories(). That dimension runs from the first to the last item index under
	 * the node. Example: with categories [rows, cols] and an item in cols spanning indexes 3 to 5,
	 * the range covers every row and columns 3 to 5.
	 */
	private XRange getRange(){
		XRange.Mutable range = getProjection().getMatrix().getFullRange();
		int order = getProjection().getMatrix().getCategories().indexOf(this.node.getCategory());
		range.setMin(order, this.node.getFirstItem().getItemIndex());
		range.setMax(order, this.node.getLastItem().getItemIndex());
		return range;
	}

	@Override
	public List<Object> getValues() {
		QProjection projection = getProjection();
		// A missing projection fails the instanceof test too, so the method returns null both then
		// and for projections that are not full projections.
		if(projection instanceof QInternalFullProjection){
			return HasValuesImpl.getValues((QInternalFullProjection) projection, getRange());
		}else{
			return null;
		}
	}

	
	@Override
	public void setValues(Object value) {
		// Without a projection the call does nothing.
		if(getProjection()!=null){
			HasValuesImpl.setValues(getProjection(), getRange(), value);
		}
	}

	
	@Override
	public Object getValue() {
		QProjection projection = getProjection();
		if(projection instanceof QInternalFullProjection){
			// Reads only the range's minimum coordinate, the first cell of the item's span in
			// every dimension.
			return HasValuesImpl.getValue((QInternalFullProjection) projection, getRange().getMinCoordinate());
		}else{
			return null;
		}
	}

	
	@Override
	public void setValue(Object value) {
		// Writes the minimum coordinate. Unlike getValue, it does not check the projection type
		// first.
		HasValuesImpl.setValue(getProjection(), getRange().getMinCoordinate(), value);		
	}
	
	@Override
	public ItemImpl getCellsOnly(){
		// Keeps the same node but derives a new range from this one with the cells-only flag set,
		// so it relies on range being non-null.
		return new ItemImpl(range.createViaSettingCellsOnly(true), node);
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines node and range, the same two fields that equals compares.
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		result = prime * result + ((range == null) ? 0 : range.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemImpl other = (ItemImpl) obj;
		if (node == null) {
			if (other.node != null)
				return false;
		} else if (!node.equals(other.node))
			return false;
		if (range == null) {
			if (other.range != null)
				return false;
		} else if (!range.equals(other.range))
			return false;
		return true;
	}
	

	
	
	/**
	 * Groovy calls this when a property read does not resolve. Names found among the category's
	 * descriptors return that descriptor's value on this node; any other name raises
	 * MissingPropertyException so Groovy reports it normally.
	 */
	public Object propertyMissing(String name) {
		if(this.node.getCategory().getDescriptors().contains(name)){
			return this.node.getDescriptorValue(name);
		}else{
			throw new MissingPropertyException(name);
		}
	}

	public void propertyMissing(String name, Object value) {
		if(this.node.getCategory().getDescriptors().contains(name)){
			// Descriptor values are stored as text, so the assigned value is turned into its
			// toString form.
			this.node.setDescriptorValue(name, value.toString());
		}else{
			throw new MissingPropertyException(name);
		}		
	}

	@Override
	public String toString() {
		QInternalProjection projection = getProjection();
		String name;
		// When the projection's name differs from the matrix's, the label reads "matrix -
		// projection"; otherwise it is the projection name alone. Both the label and the item name
		// are quoted by NameQuoter, giving |label::item|.
		if(!projection.getName().equals(projection.getMatrix().getName())){
			name = projection.getMatrix().getName() + " - " + projection.getName();
		}else{
			name = projection.getName();
		}
		return "|" + NameQuoter.quotedName(name) + "::" + NameQuoter.quotedName(getName()) + "|";
	}

	@Override
	public boolean isCollapsed() {
		// If parts of the range differ in collapse state, the first reported state is returned.
		try{
			return range.isCollapsed();
		}catch(MultipleValueException e){
			return (Boolean) e.getFirstValue();
		}
	}

	@Override
	public void setCollapsed(boolean b) {
		// true collapses the range and false expands it, with no check of the current state.
		if(b){
			range.collapse();
		}else{
			range.expand();
		}		
	}

	
	@Override
	public boolean canSetNumberFormat(){
		// The number format operations delegate to shared utilities, applied to this item's node
		// range.
		return AbstractNumberFormattableSelection.Utilities.canSetNumberFormat(range);
	}

	
	@Override
	public void setNumberFormatString(String string){
		AbstractNumberFormattableSelection.Utilities.setNumberFormatString(range, string);
	}


	@Override
	public String getNumberFormatString(){
		return AbstractNumberFormattableSelection.Utilities.getNumberFormatString(range);
	}

	
	@Override
	public void setToPercentNumberFormat(){
		AbstractNumberFormattableSelection.Utilities.setToPercentNumberFormat(range);
	}


	@Override
	public void setToCurrencyNumberFormat(){
		AbstractNumberFormattableSelection.Utilities.setToCurrencyNumberFormat(range);
	}

	
	@Override
	public void setToAccountingNumberFormat(){
		AbstractNumberFormattableSelection.Utilities.setToAccountingNumberFormat(range);
	}

	
	@Override
	public int getRowHeight() {
		// Row height and column width are read and written through GroupOrItemUtil on this item's
		// node range.
		return GroupOrItemUtil.getRowHeight(range);
	}
	

	@Override
	public void setRowHeight(int height) {
		GroupOrItemUtil.setRowHeight(range, height);
	}

	@Override
	public int getColumnWidth() {
		return GroupOrItemUtil.getColumnWidth(range);
	}

	@Override
	public void setColumnWidth(int width) {
		GroupOrItemUtil.setColumnWidth(range, width);		
	}
}
