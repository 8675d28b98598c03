package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 *  <p>Base class for MiG panels which hold buttons for dialogs and untagged panels.</p>
 *  <p>Functionality for specifying tag names is left to the subclass.</p>
 */
public abstract class MigButtonPanel extends JPanel {

    protected JButton[] buttonArr;
    protected int gap;

    /**
     * Creates a button panel.
     * @param actionArr An array containing Actions for each button.
     */
    public MigButtonPanel(AbstractSubxAction[] actionArr, int gap) {
    	this.gap = gap;
    	// At least one action is required; doSetup reads the first button's height.
    	if (actionArr == null || actionArr.length < 1) {
    		throw new RuntimeException("Array must exist and have contents.");
    	}
    	//
    	setBorder(null); // MiG shells don't user borders, use spacing constraints
    	createButtons(actionArr);
    }

    /**
     * Creates a button panel.
     * @param actionArr An array containing Actions for each button.
     */
    public MigButtonPanel(AbstractSubxAction[] actionArr) {
    	this(actionArr,0);
    }

    private void createButtons(AbstractSubxAction[] actionArr) {
    	buttonArr = new JButton[actionArr.length];
    	for (int i = 0; i < actionArr.length; i++) {
    		// Widget actions get the project's Button wrapper; other actions get a plain JButton.
    		if (actionArr[i]  instanceof AbstractWidgetAction ) {
    			buttonArr[i] = new Button<>((AbstractWidgetAction) actionArr[i]);
    		} else {
    			buttonArr[i] = new JButton(actionArr[i]);
    		}
    		// The action name becomes the button name, which name(i) returns.
    		buttonArr[i].setName(actionArr[i].getName());
    		buttonArr[i].setRequestFocusEnabled(true); // affects button activation by keyboard. e.g. enter key
    	}
    }
    
    // Lays out the buttons, using the given comma-separated tags
	protected abstract void doSetup(String tags);
 
    protected String name(int i) {
    	return buttonArr[i].getName();
    }
    
    protected int length() {
    	return buttonArr.length;
    }
    
    
    public JButton[] getButtons() {
        return buttonArr;
    }


    /**
     * Creates a horizontally scaled button panel.
     */
    public static class HorizontalButtonPanel extends MigButtonPanel {

		public HorizontalButtonPanel(AbstractSubxAction[] actionArr, int gap, boolean useDefaultInsets, String tags) {
			this(actionArr, gap, useDefaultInsets, Alignment.HorizontalAlignment.Right, tags);
		}

		public HorizontalButtonPanel(AbstractSubxAction[] actionArr, int gap, boolean useDefaultInsets,
				Alignment.HorizontalAlignment align, String tags ) {
			super(actionArr, gap);
			String alignment;
			if (align == Alignment.HorizontalAlignment.Left) {
				alignment = "left";
			} else if (align == Alignment.HorizontalAlignment.Right) {
				alignment = "right";
			} else {
				alignment = "center";
			}
			StringBuilder b = new StringBuilder();
			if (!useDefaultInsets) {
				// For example, gap 5, useDefaultInsets false and Right give "insets 0,gapx
				// 5,fillx,alignx right".
				b.append("insets 0,"); // fix preferred size via constraints
			}
			b.append("gapx ").append(gap); // gap between columns
			b.append(",fillx,alignx ").append(alignment); // scale horizontally, align column group

			setLayout(new MigLayout(b.toString(), "", "[]"));
			// Runs after the superclass constructor, so buttonArr is already filled.
			doSetup(tags);
		}

		@Override
		protected void doSetup(String tags) {
			// force all buttons to the largest preferred size
			int buttonWidth = Utils.setPreferredWidthsToExistingMax(buttonArr);
			int buttonHeight = buttonArr[0].getPreferredSize().height; // assume all buttons are same height
			// Tag i goes to button i. Extra tags are ignored and extra buttons get no tag. With
			// "ok,cancel" and three buttons, the constraints are "split,tag ok", "tag cancel" and
			// "".
			String[] tagNames = tags != null ? tags.split(","): new String[0];
			for (int i=0; i<length(); i++) {
				buttonArr[i].setPreferredSize(new  Dimension(buttonWidth, buttonHeight));
				StringBuilder b = new StringBuilder();
				if (i == 0) {
					b.append("split"); // residually aligns buttons in split group to layout right.
				}
				if (i < tagNames.length) {
					if (b.length() > 0) {
						b.append(",");
					}
					b.append("tag ").append(tagNames[i]);
				}
				add(buttonArr[i], b.toString() );
			}
		}
    }

}
