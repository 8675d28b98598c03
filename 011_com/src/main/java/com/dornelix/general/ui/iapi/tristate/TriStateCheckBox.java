package com.dornelix.general.ui.iapi.tristate;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The class provides a checkbox with three states including:
 * <ul>
 * <li> UNSELECTED : not checked
 * <li> SELECTED : checked
 * <li> MIXED : This is a special state used in the data management contexts 
 * when the value is not consistent.
 * The checkbox is presented as filled box in this state
 * </ul>
 * 
 */
public class TriStateCheckBox extends PanelWidget<TriState> 
{
    // 
	// ----------------------------------------------------------------------
	//   Static Data
	// ----------------------------------------------------------------------
    //
    
    private static final Icon unselectedIcon;
    private static final Icon selectedIcon;
    private static final Icon mixedIcon;
    
    /**
     * Icons are painted once, at class load, from a real JCheckBox into translucent images. They
     * show the look and feel active at that moment and do not follow later changes. A screen
     * device is needed here: in a headless environment getDefaultScreenDevice throws.
     */
    static
    {
    	GraphicsConfiguration gc = 
    		GraphicsEnvironment.getLocalGraphicsEnvironment().
    		getDefaultScreenDevice().getDefaultConfiguration();
        
    	// This is the inset of the gray square on each side. With a 21 x 21 box the square covers
    	// 7 x 7 pixels starting at (7,7). A box narrower than 14 pixels gives a negative width and
    	// no square.
    	int inset = 7;
    	
        JCheckBox box = new JCheckBox();
        // A fully transparent background keeps only the box itself in the images.
        box.setBackground(new Color(0, 0, 0, 0));
        Dimension d = box.getPreferredSize();
        // A component that has not been placed has size 0 x 0 and paints nothing, so it gets its
        // preferred size first.
        box.setBounds(0, 0, d.width, d.height);
        BufferedImage image = gc.createCompatibleImage(d.width, d.height, 
        		Transparency.TRANSLUCENT);
        box.paint(image.getGraphics());
        unselectedIcon = new ImageIcon(image);
        image = gc.createCompatibleImage(d.width, d.height, 
        		Transparency.TRANSLUCENT);
        // The mixed icon is the unselected box with a gray square over it, so it must be painted
        // before setSelected(true) below.
        Graphics g = image.getGraphics();
        box.paint(g);
        g.setColor(Color.gray);
        g.fillRect(inset, inset, d.width - 2 * inset, d.height - 2 * inset);
        mixedIcon = new ImageIcon(image);
        box.setSelected(true);
        image = gc.createCompatibleImage(d.width, d.height, 
        		Transparency.TRANSLUCENT);
        box.paint(image.getGraphics());
        selectedIcon = new ImageIcon(image);        
    }
    
	// 
	// ----------------------------------------------------------------------
	//   Data
	// ----------------------------------------------------------------------
    /**
     * This contains the state of the tri-State checkbox
     */
    private TriState state = TriState.UNSELECTED;
    /**
     * This contains the embedded checkbox button
     */
    private AbstractButton button;

	// 
	// ----------------------------------------------------------------------
	//   Constructors
	// ----------------------------------------------------------------------
    /**
     * This simple constructor initially creates a tri-State Checkbox with 
     * a state of UNSELECTED
     */
    public TriStateCheckBox()
    {
        this(null);
    }

    /**
     * This constructor creates a new check box widget with the
     * specified action,
     */
    public TriStateCheckBox(final AbstractInspectorAction<TriState> action) {
        super(action);
        this.setLayout(new BorderLayout());
        // The inner checkbox flips its own selected flag on every click. Once an icon is set, it
        // shows that icon whether the flag is set or not, so only the state field decides what is
        // drawn.
        this.button = new JCheckBox(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                TriStateCheckBox.this.nextState();
            }
        });
        // The button border should not be showed - the surrounding PanelWidget
        // should be used instead
        this.button.setBorderPainted(false);
        this.add(this.button, BorderLayout.CENTER);
    
        this.update();
    }

    /**
     * This allows to store the border in the embedded checkbox and it 
     * also allows that border to be viewed. It is rather up to the 
     * wrapper to view the own border or not.
     * This setter of the inner box border provides the ability to 
     * make a user defined border visible in case the PanelWidget-based 
     * display wrapper looses its border
     * @param border Border which has to be set for the JCheckBox
     */
    public void setCheckBoxBorder(Border border)
    {
    	this.button.setBorder(border);
    }
    
    /**
     * Moves to the next state (MIXED and UNSELECTED go to SELECTED,
     * SELECTED goes to UNSELECTED) and fires the action
     */
    private void nextState()
    {
    	switch (this.state)
    	{
    	case UNSELECTED:
    	case MIXED:
    		this.setState(TriState.SELECTED);
    		break;
    		
    	case SELECTED:
    		this.setState(TriState.UNSELECTED);
    		break;
    		
    	default:
    		break;
    	}
    	// The action fires after the state has changed, so listeners read the new value through
    	// getValue.
    	this.fireAction();
    }
    
    /**
     * This method updates the label and the tool tip text if available
     */
    public void update()
    {
    	// let the super do the updating!!!
    	super.update();
    	// Update the label and description from the action
    	if (this.action != null)
    	{
	        // Each update overwrites any text or tooltip set earlier through setText or
	        // setToolTipText.
	        this.button.setText(this.action.getName());
	        this.button.setToolTipText(this.action.getTooltip());
    	}
    }
    
    /**
     * This returns the state of the checkbox
     * @return Current state of the checkbox
     */
    public TriState getValue()
    {
    	return (this.state);
    }
    
    /**
     * This allows to set the state of the checkbox
     * @param value New state of the checkbox
     * @exception NullPointerException If the given value is null
     */
    public void setValue(TriState value)
    {
    	this.setState(value);
    }
    
    /**
     * This returns the state of the checkbox
     * @return Current state of the checkbox
     */
    public TriState getState()
    {
    	return (this.state);
    }
    
    /**
     * This allows to set the state of the checkbox
     * @param value New state of the checkbox
     * @exception NullPointerException If the given value is null
     */
    public void setState(TriState value)
    {
    	// Only this method changes the icon, and it never fires the action, so changes made from
    	// code do not reach listeners. A null value is stored first, and then the switch throws
    	// NullPointerException.
    	this.state = value;

    	switch (this.state)
    	{
    	case MIXED:
    		this.button.setIcon(mixedIcon);
    		break;
    		
    	case SELECTED:
    		this.button.setIcon(selectedIcon);
    		break;
    		
    	case UNSELECTED:
    		this.button.setIcon(unselectedIcon);
    		break;
    		
    	default:
    		break;
    	}
    }
    
    /**
     * This allows to set the text of the check box
     * @param text Text which should be set
     */
    public void setText(String text)
    {
    	this.button.setText(text);
    }

    /**
     * This simply forwards the set background call to the JPanel
     * and the JCheckBox
     * @param color New background for the checkbox
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        // This also runs while the panel itself is being constructed, before button is assigned.
        if (this.button != null) this.button.setBackground(color);
    }
    
    /**
     * Passed on to the checkbox text as well.
     */
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (this.button != null) this.button.setForeground(color);
    }

    /**
     * Shows the icon after the checkbox, or none when null.
     */
    public void setIcon(Icon icon)
    {
        if (this.iconLabel == null)
        {
            if (icon == null)
                return;
            this.iconLabel = new JLabel();
            this.add(this.iconLabel, BorderLayout.EAST);
        }
        this.iconLabel.setIcon(icon);
    }

    private JLabel iconLabel;

    /**
     * This method is called to enable or disable the embedded checkbox.
     * @param enabled True if the checkbox must be enabled
     */
    public void setEnabled(boolean enabled)
    {
        // Only the inner checkbox is enabled or disabled. The panel keeps its own enabled flag.
        this.button.setEnabled(enabled);
    }

    /**
     * This method let us set the tooltip text of the embedded checkbox
     * @param text New tooltip text
     */
    public void setToolTipText(String text)
    {
        this.button.setToolTipText(text);
    }

    /**
     * Shows a single checkbox in a frame for manual testing.
     */
    public static void main(String[] args)
    {
    	JFrame frame = new JFrame("TEST");
    	JPanel panel = new JPanel();
    	panel.setLayout(new BorderLayout());
    	panel.setBorder(new EmptyBorder(20,20,20,20));
    	panel.add(new TriStateCheckBox(), BorderLayout.CENTER);
    	frame.setContentPane(panel);
    	frame.pack();
    	frame.setVisible(true);
    }
}
