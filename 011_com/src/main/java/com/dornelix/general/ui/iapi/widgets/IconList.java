/*
 * Single-selection list whose items are drawn as an icon centred above their name in cells of a
 * fixed height. The renderer is a label whose icon is the renderer itself, so
 * getListCellRendererComponent only stores the item and its selection state, and the label's
 * painting calls paintIcon, which does all the drawing. IconListInfo pairs each icon and name with
 * an arbitrary value, and getIndexForValue maps a value back to its position.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.plaf.SubxUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class IconList extends SingleListWidget<IconList.IconListInfo> {
	private int cellHeight ;
	
	public IconList(AbstractInspectorAction<IconListInfo> action,int cellHeight) {
		super(action);
		this.cellHeight = cellHeight;
		// Clears the selection, so no item starts highlighted.
		clearSelection();
		setCellRenderer(new IconListCellRenderer());
	}
	
	private class IconListCellRenderer extends JLabel implements ListCellRenderer,Icon{
		IconListInfo info;
		private boolean isSelected = false;
		public IconListCellRenderer(){
			// Using itself as the icon routes all cell painting through paintIcon.
			setIcon(this);
			setBorder(null);
		}
		
		public Component getListCellRendererComponent(
				JList list, Object value, int index, 
				boolean isSelected,boolean cellHasFocus) {
			info = (IconListInfo)value;
			this.isSelected = isSelected;
			return this;
		}
		
		public void drawText(Graphics g,String text,int x,int y,Font font){
			Font oldFont = g.getFont();
			Color oldColor = g.getColor();
			g.setColor(Color.BLACK);
			g.setFont(font);
			g.drawString(text,x,y);
			g.setFont(oldFont);
			g.setColor(oldColor);
		}
		
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if(info == null){
				return;
			}
			
			if (!isEnabled()) {
				return;
			}
			
			// The icon width is the whole list width, so the selection fill and the centring span
			// the full row.
			int cellWidth = getIconWidth();
			if(isSelected){
				g.setColor(SubxColors.getArmedMenuItemBackground());
				g.fillRect(0,0,cellWidth,cellHeight);
				g.setColor(SubxColors.getArmedMenuItemBorder());
				g.drawRect(0,0,cellWidth-1,cellHeight-1);
			}
			
			Dimension textExtents = SubxUtilities.getTextExtents(
					info.getName(),
					AbstractInspectorToolBarButton.getButtonFont());
			
			// For example, with a cellHeight of 48, text 14 high and an icon 24 high, totalY is 39
			// and offsetY is (48-39)/2 = 4, so the icon is drawn at y=4 and the text baseline at
			// 48-4-1 = 43.
			int totalY = 1 + textExtents.height;
			if(info.getIcon() != null){
				totalY += info.getIcon().getIconHeight(); 
			}
			
			// The offset is clamped at 0 when the content is taller than the cell, so the icon is
			// never drawn above the top.
			int offsetY = Math.max((cellHeight - totalY)/2,0);
			if(info.getIcon() != null){
				info.getIcon().paintIcon(this,g,
					(cellWidth - info.getIcon().getIconWidth()) / 2, offsetY);
			}
			
			drawText(
				g,info.getName(),(cellWidth - textExtents.width)/2,
				cellHeight-offsetY-1,
				AbstractInspectorToolBarButton.getButtonFont());
		}
		
		@Override
		public Dimension getPreferredSize(){
			Dimension size = SubxUtilities.getTextExtents(
				info.getName(), 
				AbstractInspectorToolBarButton.getButtonFont());
			// The height is at least cellHeight; the width is the wider of the text and the icon,
			// plus 8 for padding.
			size.height = Math.max(size.height,cellHeight);
			size.width = Math.max(size.width,info.icon != null ? info.icon.getIconWidth() : 0)+8;
			return size;
		}

		@Override
		public int getIconWidth() {
			return IconList.this.getWidth();
		}

		@Override
		public int getIconHeight() {
			return cellHeight;
		}
	}
	
	public static class IconListInfo{
		Icon icon;
		String name;
		Object value;
		public IconListInfo(Icon icon,String name,Object value){
			this.icon = icon;
			this.name = name;
			this.value = value;
		}
		public Icon getIcon(){
			return icon;
		}
		
		public String getName(){
			return name;
		}
		
		@Override
		public String toString(){
			return name;
		}
		
		public Object getValue(){
			return value;
		}
		
		public static int getIndexForValue(IconListInfo[] arr,Object value){
			for(int i=0;i<arr.length;i++){
				// Matching uses equals on the stored value, and the first match wins; when nothing
				// matches, the result is -1.
				if(arr[i].value.equals(value)){
					return i;
				}
			}
			return -1;
		}
		
	}
}
