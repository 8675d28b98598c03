/*
 * Edits the six page margins of an XPrintMarginSettings and shows them on a scaled page preview.
 * Each margin gets a labelled Spinner whose SetMarginAction converts between the inches shown in
 * the widget and the points stored in the settings. The widgets are arranged around the
 * MarginPreview by constraints on the names they are added under. update() refreshes the panel and
 * repaints the preview, so both the fields and the drawing follow the current settings.
 */
package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.print.XPrintMarginSettings;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.Spinner;
import com.dornelix.general.ui.iapi.widgets.UpdatePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A JPanel for setting the page margins.
 */
public class PrintMarginPanel extends UpdatePanel implements IUpdatable,
                                                             SubxLayoutConstants {
    
    //type definitions of the different margins
    protected static final int sLeft   = 0;
    protected static final int sRight  = 1;
    protected static final int sTop    = 2;
    protected static final int sBottom = 3; 
    protected static final int sHeader = 4;
    protected static final int sFooter = 5;
    /**
     * Number of points in an inch.
     */
    public static final double cPointsPerInch = 72d;
    
    /**
     * Shared by the actions, which read and write it, and by the preview, which only reads it; all
     * margins in it are in points.
     */
    protected XPrintMarginSettings settings;
    protected MarginPreview marginPreview;
    
    static final int sBorder = 2;
    /**
     * Pixel size of one cell of the grid that stands for body text in the preview.
     */
    static final int sGridWidth = 15;
    static final int sGridHeight = 5;
    
    /**
     * The settings must be set before update() runs at the end, because the actions and the
     * preview read them.
     */
    public PrintMarginPanel(XPrintMarginSettings settings) {
        this.settings = settings;

        setBorder(Settings.cCenterPanelBorder);

        SubxLayout layout = new SubxLayout();
        setLayout(layout);
        
        marginPreview = new MarginPreview();
        marginPreview.setPreferredSize(new Dimension(120,144));
        add(marginPreview,"margin");
        // Each call returns the layout name of the spinner, which the constraints below use to
        // place that margin's field.
        String left   = createField(layout, Messages.getString("PrintMarginPanel1"), sLeft);
        String right  = createField(layout, Messages.getString("PrintMarginPanel2"), sRight);
        String top    = createField(layout, Messages.getString("PrintMarginPanel3"), sTop);
        String bottom = createField(layout, Messages.getString("PrintMarginPanel4"), sBottom);
        String header = createField(layout, Messages.getString("PrintMarginPanel5"), sHeader);
        String footer = createField(layout, Messages.getString("PrintMarginPanel6"), sFooter);

        //Position the preview and the fields around it
        layout.addConstraint("margin", cHorizontalCenter, "_container", cHorizontalCenter);
        layout.addConstraint("margin", cVerticalCenter, "_container", cVerticalCenter);
        layout.addConstraint(top, cHorizontalCenter, "margin", cHorizontalCenter);
        layout.addConstraint(top, cBottom, "margin", cTop, -10);
        layout.addConstraint(left, cRight, "margin", cLeft, -10);
        layout.addConstraint(left, cVerticalCenter, "margin", cVerticalCenter);
        layout.addConstraint(right, cLeft, "margin", cRight, 10);
        layout.addConstraint(right, cTop, left, cTop);
        layout.addConstraint(bottom, cHorizontalCenter, "margin", cHorizontalCenter);
        layout.addConstraint(bottom, cTop, "margin", cBottom, 20);
        layout.addConstraint(header, cLeft, "margin", cRight, 10);
        layout.addConstraint(header, cBottom, "margin", cTop, -10);
        layout.addConstraint(footer, cLeft, "margin", cRight, 10);
        layout.addConstraint(footer, cTop, "margin", cBottom, 20);
        
        //finally, initialize the panel
        update();
    }
    
    /**
     * Adds a label and a spinner under names made from the prefix, so each prefix must be unique
     * within the panel.
     */
    private String createField(SubxLayout layout, String prefix, int side) {
        String prefixLabel = prefix+" - Label";
        String prefixField = prefix+" - Field";

        JLabel label = new JLabel(prefix);
        //1/4 of an inch increment
        Spinner spinner = new Spinner(0.25,0.25,8.0,0.25);

        // Binds this spinner to one margin through the side constant; the panel is passed as the
        // updatable.
        SetMarginAction sma = new SetMarginAction(this,side);

        add(label,prefixLabel);
        add(spinner,prefixField);

        // Puts the label directly above its spinner, left edges aligned.
        layout.addConstraint(prefixLabel, cBottom, prefixField, cTop);
        layout.addConstraint(prefixLabel, cLeft, prefixField, cLeft);

        spinner.setAction(sma);

        // Registers the action with the panel as well as with the spinner.
        addAction(sma);
        
        return prefixField;
    }
    
    @Override
    public void update(){
        // The preview paints straight from the settings, so it is repainted after every refresh.
        super.update();
        
        marginPreview.repaint();
    }
    
    /**
     * Moves one margin, chosen by side, between a widget in inches and the settings in points.
     */
    private class SetMarginAction extends AbstractWidgetAction<Double> {

        int side;
        SetMarginAction(IUpdatable updatable, int side) {
            super(updatable);
            this.side = side;
        }
        @Override
        public void performAction(IWidget<Double> widget) {
            Double value = widget.getValue();
            // A null value writes nothing; instead the widget is reset from the stored margin.
            if(value != null) {
                //Convert from inches to points
                double margin = value.doubleValue() * cPointsPerInch;
                // For example, 0.5 inch becomes 36 points before it is stored.
                switch(side) {
                case sLeft:
                    settings.setLeftMargin(margin);
                    break;
                case sRight:
                    settings.setRightMargin(margin);
                    break;
                case sTop:
                    settings.setTopMargin(margin);
                    break;
                case sBottom:
                    settings.setBottomMargin(margin);
                    break;
                case sHeader:
                    settings.setHeaderMargin(margin);
                    break;
                case sFooter:
                    settings.setFooterMargin(margin);
                    break;
                // Only sides 0 to 5 are valid; any other value fails here and in updateAction.
                default:
                    throw new RuntimeException("Invalid margin");
                }
            } else
                updateAction();
        }
        @Override
        protected void updateAction() {
            double currentValue = -1;
            switch(side) {
            case sLeft:
                currentValue = settings.getLeftMargin();
                break;
            case sRight:
                currentValue = settings.getRightMargin();
                break;
            case sTop:
                currentValue = settings.getTopMargin();
                break;
            case sBottom:
                currentValue = settings.getBottomMargin();
                break;
            case sHeader:
                currentValue = settings.getHeaderMargin();
                break;
            case sFooter:
                currentValue = settings.getFooterMargin();
                break;
            default:
                throw new RuntimeException("Invalid margin");
            }
            // Points back to inches, for example 54 points shows as 0.75.
            setCurrentValue(new Double(currentValue / cPointsPerInch));
        }
    }

    /**
     * Draws the page, its margin lines and a block of grid cells standing for the printed body.
     */
    protected class MarginPreview extends JComponent {
        
        protected MarginPreview() {
            // Not opaque, so the parent paints the area around the page.
            setOpaque(false);
        }
        
        @Override
        protected void paintComponent(Graphics g) {
            // Fits the page into the component with 4 pixels spare; for example, a 120 by 144
            // component and a 612 by 792 point page give min(116/612, 140/792), about 0.177.
            double scale = Math.min((getWidth()-4)/settings.getWidth(),
                                    (getHeight()-4)/settings.getHeight());

            int w = (int) Math.round(settings.getWidth() * scale);
            int h = (int) Math.round(settings.getHeight() * scale);
            // Centres the page; with the example above w is 108 and h is 140, so x is 6 and y is
            // 2.
            int x = (getWidth() - w)/2;
            int y = (getHeight() - h)/2;

            g.setColor(Color.black);
            // Drawn before the white fill, which covers all of it but a one pixel edge on the
            // right and bottom that looks like a shadow.
            g.drawRect(x+1,y+1,w,h);

            g.setColor(Color.white);
            g.fillRect(x,y,w,h);

            g.setColor(Color.lightGray);
            int offset;
            // Left and right lines are measured in from their own edges, top and bottom from
            // theirs.
            offset = (int) Math.round(settings.getLeftMargin() * scale);
            g.drawLine(x+offset,y,x+offset,y+h);
            offset = (int) Math.round(settings.getRightMargin() * scale);
            g.drawLine(x+w-offset,y,x+w-offset,y+h);
            offset = (int) Math.round(settings.getTopMargin() * scale);
            g.drawLine(x,y+offset,x+w,y+offset);
            offset = (int) Math.round(settings.getBottomMargin() * scale);
            g.drawLine(x,y+h-offset,x+w,y+h-offset);
            // Header is measured from the top edge and footer from the bottom edge, the same way
            // as the top and bottom margins.
            offset = (int) Math.round(settings.getHeaderMargin() * scale);
            g.drawLine(x,y+offset,x+w,y+offset);
            offset = (int) Math.round(settings.getFooterMargin() * scale);
            g.drawLine(x,y+h-offset,x+w,y+h-offset);

            // The body is the page minus the four main margins; header and footer do not shrink
            // it.
            int bodyX = (int) Math.round(x + settings.getLeftMargin() * scale);
            int bodyY = (int) Math.round(y + settings.getTopMargin() * scale);
            int bodyW = (int) Math.round(w - 
                           (settings.getLeftMargin() + 
                            settings.getRightMargin()) * scale);
            int bodyH = (int) Math.round(h - 
                           (settings.getTopMargin() + 
                            settings.getBottomMargin()) * scale);

            // At most 5 columns of 15 pixels and 20 rows of 5 pixels; for a 90 pixel wide body
            // that is min(6, 5) = 5 columns.
            int gridW = Math.min(bodyW/sGridWidth,5);
            int gridH = Math.min(bodyH/sGridHeight,20);
            // The flags move the grid to the middle of the body; otherwise it sits at the body's
            // top left corner.
            if(settings.isCenterHorizontally())
                bodyX += (bodyW - (gridW*sGridWidth))/2;
            if(settings.isCenterVertically())
                bodyY += (bodyH - (gridH*sGridHeight))/2;

            g.setColor(Color.gray);
            for(int row=0; row<gridH; row++)
                for(int col=0; col<gridW; col++) {
                    // The top left cell is left out of the grid.
                    if(row!=0 || col!=0) {
                        g.drawRect(bodyX+(col*sGridWidth),
                                   bodyY+(row*sGridHeight),
                                   sGridWidth,
                                   sGridHeight);
                    }
                }

            // Painted last so the page outline lies on top of the margin lines and grid.
            g.setColor(Color.black);
            g.drawRect(x,y,w,h);
        }
    }
}
