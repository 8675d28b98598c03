/*
 * A base panel for editing a constraint expression for one matrix inside a model frame. Subclasses
 * implement endEdit, which runs whenever the panel is hidden or removed from its container.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

public abstract class ConstraintExpressionPanelWidget extends PanelWidget<QExpression> {
	
	protected ModelFrame frame;
	protected QInternalMatrix matrix;

	public ConstraintExpressionPanelWidget(QModelDocumentFrame frame, QMatrix matrix) {
		// The casts require the concrete ModelFrame and an internal matrix. Other implementations
		// throw ClassCastException at construction.
		this.frame = (ModelFrame)frame;
		this.matrix = (QInternalMatrix)matrix;
	}
	 
    /*
     * (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.widgets.PanelWidget#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            endEdit();
        }
    }
    
    /* (non-Javadoc)
     * @see com.dornelix.general.ui.iapi.widgets.PanelWidget#removeNotify()
     */
    @Override
    public void removeNotify() {
        // endEdit runs before super.removeNotify, while the panel is still attached to its parent.
        endEdit();
        super.removeNotify();
    }
    
    protected abstract void endEdit();
}
