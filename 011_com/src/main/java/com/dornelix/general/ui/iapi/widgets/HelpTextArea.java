/*
 * Shows read-only, word-wrapped help text that comes from an inspector action; the string
 * constructor wraps a fixed text in an updater that always returns it. Before every preferred-size
 * query, the widget asks its action to synchronize, so the text is refreshed before layout
 * measures it. setOptions measures each candidate text and pins the preferred size to the tallest,
 * so the area keeps one height whichever option is shown. The component is disabled, unfocusable
 * and has no highlighter, and its caret requests no repaints, so it acts as a plain label.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.DefaultCaret;

public class HelpTextArea extends JTextArea implements IWidget<String>{
	private AbstractInspectorAction<String> action;
	private List<String> options = CollectionUtilities.createArrayList();

	public HelpTextArea(String staticHelpText){
		this(new AbstractSimpleUpdater<String>(){
			@Override
			public String getValue() {
				return staticHelpText;
			}
		});
	}

	public HelpTextArea(AbstractInspectorAction<String> action){
		setFont(UIManager.getDefaults().getFont("Label.font"));
		setLineWrap(true);
		setFocusable(false);
		setEditable(false);
		setWrapStyleWord(true);
		// A minimum width of 1 lets layouts shrink the area freely, leaving line wrapping to fit
		// the text.
		setMinimumSize(new Dimension(1,0));
		// An alpha of 30 out of 255 gives a faint blue tint over whatever paintComponent fills
		// underneath.
		setBackground(new Color(32,116,241,30));
		// The margin is the current insets plus 3 on each side; the MarginBorder below reads this
		// margin to pad the text inside the black line.
		Insets defaultMargin = getInsets();
		setMargin(new Insets(
			defaultMargin.top + 3,
			defaultMargin.left + 3,
			defaultMargin.bottom + 3,
			defaultMargin.right + 3
			));
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK,1),
				new BasicBorders.MarginBorder()
				));
		// Disabling blocks all interaction, and the black disabled color keeps the text from being
		// drawn grayed out.
		setDisabledTextColor(Color.BLACK);
		setEnabled(false);
		setHighlighter(null);
		setOpaque(true);
		// A no-op damage means caret moves never schedule repaint regions.
		setCaret(new DefaultCaret(){
			protected synchronized void damage(Rectangle r){}
		});
		setInspectorAction(action);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The parent's background is filled first so the translucent background blends over it
		// rather than over stale pixels; drawing on a copy keeps the color change out of the
		// caller's Graphics.
		Graphics2D g2 = (Graphics2D)g.create();
		try{
			g2.setColor(getParent().getBackground());
			g2.fillRect(0,0,getWidth(),getHeight());
			super.paintComponent(g2);
		}finally{
			g2.dispose();
		}
	}

	@Override
	public String getValue() {
		return getText();
	}

	@Override
	public void setValue(String value) {
		setText(value);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this,evt);
	}
	
	@Override
	public void setInspectorAction(AbstractInspectorAction<String> action) {
		// The adapter is told before and after the field changes, so it can act on the old and the
		// new action.
		WidgetAdapter.<IWidget<String>,String>willSetAction(this,action);
		this.action = action;
		WidgetAdapter.<IWidget<String>,String>didSetAction(this,action);
	}

	@Override
	public AbstractInspectorAction<String> getInspectorAction() {
		return action;
	}

	@Override
	public void setOptions(Collection<? extends String> values) {
		options.clear();
		if (values==null || values.isEmpty()){
		}else{
			options.addAll(values);
			if(!options.isEmpty()){
				Dimension maxOptionSize = new Dimension(0, 0);
				for(String option:options){
					// Each option is set as text and its natural size taken with the preferred
					// size cleared; the tallest wins, and the last option stays as the text.
					setText(option);
					setPreferredSize(null);
					Dimension wouldBeSize = super.getPreferredSize();
					if(wouldBeSize.height>maxOptionSize.height){
						maxOptionSize = wouldBeSize;
					}
				}
				setPreferredSize(maxOptionSize);
			}else{
				setPreferredSize(null);
			}
		}
	}
	
	@Override
	public Dimension getPreferredSize(){
		// Synchronizing first makes the measured size match the action's current text.
		getInspectorAction().synchronize(this);
		return super.getPreferredSize();
	}
}
