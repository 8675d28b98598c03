/*
 * Builds a page-setup panel that edits one page format: a check box that turns printing of a
 * component on or off, a portrait/landscape choice, and a choice between a percent scale and
 * fitting onto a number of pages across and down. Each widget is bound to an AbstractWidgetAction.
 * Its performAction writes the user's choice into the shared workingFormat, and its updateAction
 * reads that field back to set the widget's value and enabled state. The print-component flag
 * gates every other control, and the scale box and page-count fields are also enabled only in
 * their matching print mode. Subclasses supply the icon, the component name and commit.
 */
package com.sytalin.ui.iapi.print.setup;

import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.Attr;
import com.dornelix.general.ui.iapi.layout.AttrCons;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ComponentPanel;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public abstract class PageSetupInnerPane extends UpdatablePanel implements SubxLayoutConstants {

    /**
     * State shared by every action below. The constructor uses its target argument only to obtain
     * this value through clone(). Nothing in this class writes it back; subclasses do that in
     * commit.
     */
    protected QPageFormat workingFormat;
    protected SubxLayout layout;
    
    /**
     * Layout keys: a constraint must use exactly the string its component was added under, or it
     * names a different component.
     */
    protected static final String cOrientationComponent = "Orientation";
    protected static final String cScalingComponent = "Scaling";

    /**
     * Java runs the field initializers for the action fields before this body, so sectionAction
     * and the others already exist here even though they are declared further down.
     */
    protected PageSetupInnerPane(QPageFormat target)
    {
        workingFormat = target.clone();

        setBorder(new EmptyBorder(5,5,5,5));

        layout = new SubxLayout();
        setLayout(layout);

        add(new CheckBox(sectionAction), "check-box");
        addAction(sectionAction);
        layout.addConstraint("check-box", cTop, "_container", cTop);
        layout.addConstraint("check-box", cLeft, "_container", cLeft);
        
        add(createOrientationPanel(), cOrientationComponent);
        // Orientation's right edge is tied to Scaling's right, and Scaling's left is tied to
        // Orientation's left, so the two panels share both side edges.
        layout.addConstraint(cOrientationComponent, cTop,   "check-box", cBottom, 5);
        layout.addConstraint(cOrientationComponent, cLeft,  "check-box", cLeft);
        layout.addConstraint(cOrientationComponent, cRight, cScalingComponent, cRight);
        
        add(createScalingPanel(), cScalingComponent);
        layout.addConstraint(cScalingComponent, cTop,  cOrientationComponent, cBottom, 5);
        layout.addConstraint(cScalingComponent, cLeft, cOrientationComponent, cLeft);

        // Runs after every component and action has been added, so the widgets start out showing
        // workingFormat's values.
        update();
    }
    
    /**
     * Drives the check box. The print-component flag it sets decides whether the orientation
     * controls are enabled, and, through canScale and canFitOnPages by default, the scaling
     * controls too.
     */
    protected AbstractWidgetAction<Boolean> sectionAction = new AbstractWidgetAction<Boolean>(this) {
        protected void performAction(IWidget<Boolean> widget)
        {
            workingFormat.setPrintComponent(widget.getValue());
        }

        protected void updateAction()
        {
            // The text is rebuilt on each update from the subclass's getPrintComponentName, so the
            // caption follows whatever that method returns.
            setName(Printf.format(Messages.getString("PageSetupInnerPane7"), new Object[]{getPrintComponentName()}));
            setCurrentValue(workingFormat.isPrintComponent());
        }
    };
    
    private ComponentPanel createOrientationPanel()
    {
        ComponentPanel panel = new ComponentPanel();
        
        panel.add(new LabelLine(Messages.getString("PageSetupInnerPane8")), "orientation-line",
                  Attr.TOP, new AttrCons.RootCons(Attr.TOP),
                  Attr.LEFT, new AttrCons.RootCons(Attr.LEFT),
                  Attr.RIGHT, new AttrCons.RootCons(Attr.RIGHT));
        
        panel.add(new RadioButton(portraitAction), "portrait-radio",
                  Attr.TOP, new AttrCons("orientation-line", Attr.BOTTOM, 4),
                  Attr.LEFT, new AttrCons("orientation-line", Attr.LEFT, 5));
        addAction(portraitAction);
        addAction(orientationLabelAction);

        // Both icon labels share orientationLabelAction, so they enable and disable together with
        // the print-component flag.
        panel.add(new Label("", orientationLabelAction,
                            Images.instance().getIcon("portrait.png"), Images.instance().getIcon("portrait_alpha.png")), "portrait-icon",
                  Attr.VERTICAL_CENTER, new AttrCons("portrait-radio", Attr.VERTICAL_CENTER),
                  Attr.LEFT, new AttrCons("portrait-radio", Attr.RIGHT));
        
        panel.add(new RadioButton(landscapeAction), "landscape-radio",
                  Attr.TOP, new AttrCons("portrait-radio", Attr.BOTTOM, 4),
                  Attr.LEFT, new AttrCons("portrait-radio", Attr.LEFT));
        addAction(landscapeAction);
        
        panel.add(new Label("", orientationLabelAction,
                            Images.instance().getIcon("landscape.png"), Images.instance().getIcon("landscape_alpha.png")), "landscape-icon",
                  Attr.VERTICAL_CENTER, new AttrCons("landscape-radio", Attr.VERTICAL_CENTER),
                  Attr.LEFT, new AttrCons("landscape-radio", Attr.RIGHT));
        return panel;
    }
    
    // orientation 1 is portrait
    protected AbstractWidgetAction<Boolean> portraitAction = new AbstractWidgetAction<Boolean>(this, Messages.getString("PageSetupInnerPane28")) {
        protected void performAction(IWidget<Boolean> widget)
        {
            workingFormat.setOrientation(PageFormat.PORTRAIT);
        }

        protected void updateAction()
        {
            // Both radio states come from the one orientation value, so at most one of portrait
            // and landscape shows as selected.
            setCurrentValue(workingFormat.getOrientation() == PageFormat.PORTRAIT);
            setEnabled(workingFormat.isPrintComponent());
        }
    };
    
    /**
     * Its performAction does nothing. The labels never change the format; this action only carries
     * their enabled state.
     */
    protected AbstractWidgetAction<String> orientationLabelAction = new AbstractWidgetAction<String>(this) {
        protected void performAction(IWidget<String> widget)
        {
        }

        protected void updateAction()
        {
            setEnabled(workingFormat.isPrintComponent());
        }
    };
    
    // orientation 0 is landscape
    protected AbstractWidgetAction<Boolean> landscapeAction = new AbstractWidgetAction<Boolean>(this, Messages.getString("PageSetupInnerPane29")) {
        protected void performAction(IWidget<Boolean> widget)
        {
            workingFormat.setOrientation(PageFormat.LANDSCAPE);
        }

        protected void updateAction()
        {
            setCurrentValue(workingFormat.getOrientation() == PageFormat.LANDSCAPE);
            setEnabled(workingFormat.isPrintComponent());
        }
    };
    
    private ComponentPanel createScalingPanel()
    {
        ComponentPanel panel = new ComponentPanel();
        
        panel.add(new LabelLine(Messages.getString("PageSetupInnerPane30")), "scaling-line",
                  cTop, new AttrCons.RootCons(cTop),
                  cLeft, new AttrCons.RootCons(cLeft),
                  cRight, new AttrCons.RootCons(cRight));
        
        panel.add(new RadioButton(isScalePercentAction), "scale-radio",
                  cTop, new AttrCons("scaling-line", cBottom, 4),
                  cLeft, new AttrCons("scaling-line", cLeft, 5));
        addAction(isScalePercentAction);
        
        ComboBox<Number> box = new ComboBox<Number>(scalePercentAmountAction, false);
        box.setValueConverter(ValueConverters.getNumberConverter());
        // Editable, so a scale outside the preset list can be typed; the number converter turns
        // the text into a Number for scalePercentAmountAction.
        box.setEditable(true);
        // fixed width for the editable scale box
        Dimension d = box.getPreferredSize();
        d.width = 60;
        box.setPreferredSize(d);
        panel.add(box, "scale-combo",
                  cVerticalCenter, new AttrCons("scale-radio", cVerticalCenter),
                  cLeft, new AttrCons("scale-radio", cRight));
        addAction(scalePercentAmountAction);

        addAction(isScalePercentLabelAction);
        panel.add(new Label(Messages.getString("PageSetupInnerPane38"), isScalePercentLabelAction), "percent-label",
                  cVerticalCenter, new AttrCons("scale-combo", cVerticalCenter),
                  cLeft, new AttrCons("scale-combo", cRight, 2));
                
        panel.add(new RadioButton(isFitOnAction), "fit-radio",
                  cTop, new AttrCons("scale-radio", cBottom, 4),
                  cLeft, new AttrCons("scale-radio", cLeft));
        addAction(isFitOnAction);
        
        IntegerTextField tf = new IntegerTextField(null, fitOnAcrossAction, 4, false);
        tf.setWidth(30);
        panel.add(tf, "fit-across-field",
                  cVerticalCenter, new AttrCons("fit-radio", cVerticalCenter),
                  cLeft, new AttrCons("fit-radio", cRight));
        addAction(fitOnAcrossAction);
                
        addAction(isFitOnEnabledAction);
        panel.add(new Label(Messages.getString("PageSetupInnerPane48"), isFitOnEnabledAction), "across-label",
                  cVerticalCenter, new AttrCons("fit-across-field", cVerticalCenter),
                  cLeft, new AttrCons("fit-across-field", cRight, 5));
        
        addAction(isFitOnEnabledAction2);
        addAction(isFitOnEnabledAction3);
        // This constraint refers to "fit-down-field", which is added just below. The -4 offset
        // puts the label's right edge 4 px left of that field, so it sits before the field on the
        // second row.
        panel.add(new Label(Messages.getString("PageSetupInnerPane52"), isFitOnEnabledAction2), "by-label",
                  cVerticalCenter, new AttrCons("fit-down-field", cVerticalCenter),
                  cRight, new AttrCons("fit-down-field", cLeft, -4));
        
        // Same left and right edges as the across field, 6 px below it, so both page-count fields
        // share its 30 px width.
        panel.add(new IntegerTextField(null, fitOnDownAction, 4, false), "fit-down-field",
                  cTop, new AttrCons("fit-across-field", cBottom, 6),
                  cLeft, new AttrCons("fit-across-field", cLeft),
                  cRight, new AttrCons("fit-across-field", cRight));
        addAction(fitOnDownAction);
        
        // Aligned with across-label's left edge, so the two unit labels form a column.
        panel.add(new Label(Messages.getString("PageSetupInnerPane59"), isFitOnEnabledAction3), "down-label",
                  cVerticalCenter, new AttrCons("fit-down-field", cVerticalCenter),
                  cLeft, new AttrCons("across-label", cLeft));
        
        return panel;
    }
    
    protected AbstractWidgetAction<Boolean> isScalePercentAction = new AbstractWidgetAction<Boolean>(this, Messages.getString("PageSetupInnerPane63")) {
        protected void performAction(IWidget<Boolean> widget)
        {
            workingFormat.setPrintMode(XPageFormat.PrintMode.PrintToScale);
        }

        protected void updateAction()
        {
            // The scale radio is selected exactly when the print mode is PrintToScale, and the fit
            // radio exactly when it is PrintToFit.
            setCurrentValue(workingFormat.getPrintMode() == XPageFormat.PrintMode.PrintToScale);
            setEnabled(canScale());
        }
    };
    
    /**
     * An overridable hook. By default it follows the print-component flag, and it enables the
     * scale radio, its percent label and the scale box.
     */
    protected boolean canScale()
    {
        return workingFormat.isPrintComponent();
    }
    
    protected AbstractWidgetAction<String> isScalePercentLabelAction = new AbstractWidgetAction<String>(this) {
        protected void performAction(IWidget<String> widget)
        {
        }

        protected void updateAction()
        {
            setEnabled(canScale());
        }
    };

    protected AbstractWidgetAction<Boolean> isFitOnAction = new AbstractWidgetAction<Boolean>(this, Messages.getString("PageSetupInnerPane64")) {
        protected void performAction(IWidget<Boolean> widget)
        {
            workingFormat.setPrintMode(XPageFormat.PrintMode.PrintToFit);
        }

        protected void updateAction()
        {
            setCurrentValue(workingFormat.getPrintMode() == XPageFormat.PrintMode.PrintToFit);
            setEnabled(canFitOnPages());
        }
    };

    /**
     * An overridable hook like canScale. It enables the fit radio, the three fit labels and both
     * page-count fields.
     */
    protected boolean canFitOnPages()
    {
        return workingFormat.isPrintComponent();
    }

    public abstract Icon getIcon();

    public abstract String getPrintComponentName();

    /**
     * Subclasses must store workingFormat wherever it belongs.
     */
    public abstract void commit();

    /**
     * Does nothing by default.
     */
    public void rollback() {}
    
    /**
     * The across, by and down labels each have their own action with the same rule. The labels
     * need only canFitOnPages, while the fields also need PrintToFit mode.
     */
    protected AbstractWidgetAction<String> isFitOnEnabledAction = new AbstractWidgetAction<String>(this) {
        protected void performAction(IWidget<String> widget) {}

        protected void updateAction()
        {
            setEnabled(canFitOnPages());
        }
    };

    protected AbstractWidgetAction<String> isFitOnEnabledAction2 = new AbstractWidgetAction<String>(this) {
        protected void performAction(IWidget<String> widget) {}

        protected void updateAction()
        {
            setEnabled(canFitOnPages());
        }
    };
    
    protected AbstractWidgetAction<String> isFitOnEnabledAction3 = new AbstractWidgetAction<String>(this) {
        protected void performAction(IWidget<String> widget) {}

        protected void updateAction()
        {
            setEnabled(canFitOnPages());
        }
    };
    
    /**
     * Percent presets offered as the combo's options, largest first.
     */
    static final List<Integer> cPrintPercentScaleOptions = Arrays.asList(400, 200, 100, 75, 50, 25);

    protected AbstractWidgetAction<Number> scalePercentAmountAction = new AbstractWidgetAction<Number>(this) {
        protected void performAction(IWidget<Number> widget)
        {
            Number number = widget.getValue();
            // A null value leaves the stored scale unchanged instead of overwriting it.
            if (number != null) {
                workingFormat.setScale(number.doubleValue());
            }
        }

        protected void updateAction()
        {
            setCurrentOptions(cPrintPercentScaleOptions);
            // The display is rounded to a whole percent, so a stored 87.6 shows as 88. The stored
            // value stays 87.6 until the user enters a new one.
            setCurrentValue((int)Math.round(workingFormat.getScale()));
            // Choosing the fit radio changes the print mode, which disables this box even while
            // scaling is allowed.
            setEnabled(canScale() && workingFormat.getPrintMode() == XPageFormat.PrintMode.PrintToScale);
        }
    };

    // an empty field is stored as Integer.MAX_VALUE pages
    protected AbstractWidgetAction<Integer> fitOnDownAction = new AbstractWidgetAction<Integer>(this) {

        protected void performAction(IWidget<Integer> widget)
        {
            Integer i = widget.getValue();
            if (i != null) {
                workingFormat.setDesiredPagesDown(i);
            } else {
                // Example: clearing the field stores Integer.MAX_VALUE, and updateAction then
                // turns it back into null, so the field shows empty again.
                workingFormat.setDesiredPagesDown(Integer.MAX_VALUE);
            }
        }

        protected void updateAction()
        {
            int i = workingFormat.getDesiredPagesDown();
            // The reverse of the mapping in performAction. Any other count, such as 2, is shown as
            // it is.
            if (i == Integer.MAX_VALUE) {
                setCurrentValue(null);
            } else {
                setCurrentValue(i);
            }
            // Enabled only when fitting is allowed and the mode is PrintToFit.
            setEnabled(canFitOnPages() && workingFormat.getPrintMode() == XPageFormat.PrintMode.PrintToFit);
        }

    };

    /**
     * Uses the same empty-to-Integer.MAX_VALUE mapping as fitOnDownAction, applied to the
     * pages-across count.
     */
    protected AbstractWidgetAction<Integer> fitOnAcrossAction = new AbstractWidgetAction<Integer>(this) {
        protected void performAction(IWidget<Integer> widget)
        {
            Integer i = widget.getValue();
            if (i != null) {
                workingFormat.setDesiredPagesAcross(i);
            } else {
                workingFormat.setDesiredPagesAcross(Integer.MAX_VALUE);
            }
        }

        protected void updateAction()
        {
            int i = workingFormat.getDesiredPagesAcross();
            if (i == Integer.MAX_VALUE) {
                setCurrentValue(null);
            } else {
                setCurrentValue(i);
            }
            setEnabled(canFitOnPages() && workingFormat.getPrintMode() == XPageFormat.PrintMode.PrintToFit);
        }

    };

}
