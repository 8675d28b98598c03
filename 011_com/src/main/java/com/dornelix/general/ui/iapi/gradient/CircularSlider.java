/*
 * A Swing component that holds one rotation angle in radians and offers it as an Angle widget
 * value; the constructor installs a CircularSliderUI, which draws the control and turns mouse and
 * key input into calls to setValueInRadians and setSnapModeEnabled. Only setValueInRadians tells
 * the bound inspector action through WidgetAdapter, while setValue just stores the value. The help
 * state is supplied by the owning panel and read back by the UI when it updates the cursor.
 */
package com.dornelix.general.ui.iapi.gradient;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

/**
这种滑块允许用户选择角度或旋转。
 * 
 */
public class CircularSlider extends JComponent implements IWidget<Angle>, GradientHelpState.HelpContributor  {
    public CircularSlider() {
        this(null);
    }
    
    public CircularSlider(AbstractInspectorAction<Angle> action) {
        if (null != action) {
            setInspectorAction(action);
        }
        // Zero radians puts the thumb on the positive x axis, to the right of the center.
        valueInRadians = 0.0;
        isSnapMode = false;

        // The UI is installed last because installUI reads the current value to place the thumb,
        // so the value fields must already be set.
        setUI(new CircularSliderUI(this));
    }
    
    /**
	 * 获取滑块中间指针的旋转角度，取值为弧度
	 */
    public double getValueInRadians() {
        return valueInRadians;
    }
    
    /**
	 * 设置滑块中间指针的旋转角度，取值为弧度
	 * @param value 滑块中间指针的旋转角度
	 */
    public void setValueInRadians(double value) {
        valueInRadians = value;
        WidgetAdapter.fireAction(this);
    }
    
    /**
	 * 获取滑块中间指针的旋转角度，取值为标准角度（0至360）
	 * @return 滑块中间指针的旋转角度
	 */
    public double getValueInDegrees() {
		// Java's % keeps the sign of the dividend, so -π/2 gives -90 and is shifted to 270, while
		// 5π/2 gives 90.
		double degrees = Math.toDegrees(valueInRadians) % 360.0;    
		return (degrees < 0.0) ? degrees + 360.0 : degrees;
    }
    
	/**
	 * 设置控件的帮助相关信息
	 * @param helpState 
	 */
    public void setHelpState(GradientHelpState helpState) {
    	this.helpState = helpState;
    }

	GradientHelpState getHelpState() {
    	return helpState;
    }

	/**
	 * 设置默认捕捉模式是否可用
	 */
	public void setSnapModeEnabled(boolean isEnabled) {
	    isSnapMode = isEnabled;
	}
	
	/**
	 * 获得默认捕捉模式是否可用
	 * @return 默认捕捉模式是否可用
	 */
	public boolean isSnapModeEnabled() {
		return isSnapMode;
	}
    
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.widgets.IWidget#setOptions(java.util.Collection)
	 */
	public void setOptions(Collection<? extends Angle> options) {
	}
 
	
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.widgets.IWidget#setInspectorAction(com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction)
	 */
	public void setInspectorAction(AbstractInspectorAction<Angle> action) {
		// The order matters: willSetAction runs while the old action is still stored, and
		// didSetAction runs once the new one is in place.
		WidgetAdapter.willSetAction(this, action);
		this.action = action;
		WidgetAdapter.didSetAction(this, action);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.widgets.IWidget#getInspectorAction()
	 */
	public AbstractInspectorAction<Angle> getInspectorAction() {
		return action;
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.widgets.IWidget#getValue()
	 */
	public Angle getValue() {
		return Angle.createFromRadians(valueInRadians);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.widgets.IWidget#setValue(java.lang.Object)
	 */
	public void setValue(Angle value) {
		// A null angle resets the value to zero rather than keeping the old one, and unlike
		// setValueInRadians this fires nothing.
		if (value != null) {
			this.valueInRadians = value.getRadians();
		}
		else {
			this.valueInRadians = 0.0f;
		}
	}
	
    protected final ChangeEvent sChangeEvent = new ChangeEvent(this);

    /**
     * The value is unbounded radians; only getValueInDegrees maps it into 0 to 360.
     */
    protected double valueInRadians;
    protected boolean isSnapMode;
    /**
     * This is null until setHelpState is called, and the UI's cursor handling reads it.
     */
    protected GradientHelpState helpState;
	protected AbstractInspectorAction<Angle> action;

}
