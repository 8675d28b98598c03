/*
 * Assembles a gradient editor from a type chooser, a circular rotation slider, a help text area
 * and an interactive preview, laid out with MigLayout. The preview panel holds the current
 * Gradient: each inspector action reads from it and writes back a modified copy, and getValue and
 * setValue delegate to it. One GradientHelpState is shared by every child that is a
 * HelpContributor, handed over as the child is added, and its helpContextChanged callback calls
 * update to refresh the panel.
 */
package com.dornelix.general.ui.iapi.gradient;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.iapi.widgets.HelpTextArea;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.Color;
import java.awt.Component;

import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.swing.MigLayout;

/**
将渐变编辑控件收集在一起的组合控件。

 * 
 */
public class GradientEditorPanel extends PanelWidget<Gradient> 
								 implements GradientHelpState.HelpOwner {
	public GradientEditorPanel(SubxPaint paint) {
		Gradient gradient;
		
		// A paint that is not a gradient becomes a default linear gradient from white to the
		// paint's best-matching color, so a solid red fill turns into white to red.
		if (paint instanceof Gradient) {
			gradient = (Gradient)paint;
		} else {
        	Color baseColor = PaintUtilities.getBestMatchingColor(paint);
        	
        	// A none color is replaced by white, which gives a white-to-white gradient.
        	if (PaintUtilities.isNoneColor(baseColor))
        		baseColor = Color.WHITE;
			
			gradient =  Gradient.createDefault(Gradient.Type.Linear, 
										   new Color[] {Color.WHITE,
							   					        baseColor});
			
		}
		init(gradient);
	}
	
	private void init(Gradient gradient) {
        MigLayout layout = new MigLayout("insets 0, gapy 6");         
        
        this.setLayout(layout);

        // 
        // 渐变类型控件
        // 
        AbstractInspectorAction<Gradient.Type> typeAction = new AbstractSimpleInspectorAction<Gradient.Type>() {

            @Override
            public Gradient.Type getValue() {
            	return previewPanel.getGradient().getType();
            }

            @Override
            public void setValue(Gradient.Type type) {
            	// Each edit replaces the preview's gradient with a copy that differs only in type.
            	previewPanel.setGradient(previewPanel.getGradient().copyChangingType(type));
            }
        };

        gradientTypeWidget = new GradientTypeChooser(typeAction);
		addAction(typeAction);
        this.add(gradientTypeWidget, "pushx");       

        //
        // 旋转滑块
        // 
        AbstractInspectorAction<Angle> rotationAction = new AbstractSimpleInspectorAction<Angle>() {

            @Override
            public Angle getValue() {
				return previewPanel.getGradient().getRotation();
            }

            @Override
            public void setValue(Angle rotation) {
				// Each edit replaces the preview's gradient with a copy that differs only in
				// rotation.
				previewPanel.setGradient(previewPanel.getGradient().copyChangingRotation(rotation));
            }

            @Override
            public boolean getIsEnabled() {
                // Rotation is enabled only when the chooser's current type reports hasDirection.
                return gradientTypeWidget.getValue().hasDirection();
            }
        };

        angleSlider = new CircularSlider(rotationAction);
		addAction(rotationAction);
        this.add(angleSlider, "alignx right, wrap");       
        
        //
        // 帮助文本区域
        // 
        AbstractSimpleUpdater<String> helpTextUpdater = new AbstractSimpleUpdater<String>()
        /*
         * 从帮助状态获取当前要显示的帮助文本
         */
        {
            @Override
            public String getValue() {
                // The text comes from the shared help state, which the slider's cursor handling
                // sets and releases.
                return helpState.getHelpText();
            }
        };

        helpTextArea = new HelpTextArea(helpTextUpdater);
        this.add(helpTextArea, "spanx, pushx, growx");

        
        // 
        // 预览面板
        // 

        previewPanel = new InteractivePreviewPanel(gradient);
        this.add(previewPanel,"spanx, pushx, growx");
        
        // After layout the preview's height is set to its width, keeping it square at whatever
        // width growx gives it.
        layout.addLayoutCallback(new LayoutCallback(){
        	public void correctBounds(ComponentWrapper comp) {
        		if (comp.getComponent()==previewPanel) {
        			comp.setBounds(comp.getX(), comp.getY(),
        						   comp.getWidth(), comp.getWidth());
        		}
        	}
        	
        });
        
		// Called only after every child, including previewPanel, exists, because the actions above
		// read from previewPanel.
		update();
	}
	
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// Every add goes through here, so a HelpContributor such as the CircularSlider receives
		// the shared help state as it is added.
		if (comp instanceof GradientHelpState.HelpContributor) {
			((GradientHelpState.HelpContributor) comp).setHelpState(helpState);
		}
		super.addImpl(comp, constraints, index);
	}


	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.iapi.gradient.GradientHelpState.HelpOwner#helpContextChanged()
	 */
	public void helpContextChanged() {
		update();
	}

	/**
	 * 获取当前渐变
	 * @see com.dornelix.general.ui.api.widgets.IWidget#getValue()
	 */
	public Gradient getValue() {
		return previewPanel.getGradient();
	}

	/**
	 * 设置当前渐变
	 * @see com.dornelix.general.ui.api.widgets.IWidget#setValue(java.lang.Object)
	 */
	public void setValue(Gradient value) {
		previewPanel.setGradient(value);
	}
	
	
	protected GradientTypeChooser gradientTypeWidget;
    protected CircularSlider angleSlider;
    protected InteractivePreviewPanel previewPanel;
    protected HelpTextArea helpTextArea;
    /**
     * Field initializers run before the constructor body, so the help state already exists when
     * init adds the children.
     */
    private GradientHelpState helpState = new GradientHelpState(this);
    
}
