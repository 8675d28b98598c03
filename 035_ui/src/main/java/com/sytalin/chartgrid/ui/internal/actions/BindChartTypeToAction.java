/*
 * Configures one menu action per chart type factory; when run, it switches the selected chart to a
 * new instance of that type and reveals the chart section of the property inspector. setup reads
 * the factory from the settings and derives a shortened label and a 24-pixel icon. Both are stored
 * in static caches keyed by the produced chart type class, so later actions for the same class
 * reuse them. setup must run before performAction, which relies on the factory field. The action
 * is enabled only for an empty chart selection.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.internal.ChartTypeUIRegistry;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

import java.awt.Image;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BindChartTypeToAction extends AbstractContextAction {

    /**
     * Set in setup from the "factory" setting and null until then.
     */
    IFactory<IChartType> factory;

    /**
     * Shared by all instances and keyed by class, so factories producing the same class share the
     * first name computed for it.
     */
    private static Map<Class<? extends IChartType>, String> namesCache = CollectionUtilities.<Class<? extends IChartType>, String> createHashMap();
    
    private static Map<Class<? extends IChartType>, Icon> iconsCache = CollectionUtilities.<Class<? extends IChartType>, Icon> createHashMap();

    @Override
    @SuppressWarnings("unchecked")
    public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
        super.setup(action, settings);

        factory = (IFactory<IChartType>) settings.get("factory"); //$NON-NLS-1$

        Class<? extends IChartType> clazz = factory.getProducedType();
        String name = namesCache.get(clazz);
        if (name == null) {
            // cut every "(2D)" or "(3D)" for shortening the menu entries
            name = factory.getLabel().replace("(2D)", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            name = name.replace("(3D)", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            namesCache.put(clazz, name);
        }
        action.setName(name);

        Icon icon = iconsCache.get(clazz);
        if ( icon == null ) {
            // A chart type instance is created here only to look up its renderer factory, which
            // supplies the icon.
            IChartType type = factory.create();
            IChartRendererFactory renderer = ChartTypeUIRegistry.instance().find(type.getType());
            icon = renderer.getIcon();
            // Only ImageIcon instances are rescaled to 24 by 24 with smooth scaling; other icon
            // kinds are cached as the renderer returns them.
            if(icon instanceof ImageIcon) {
                Image image = ((ImageIcon) icon).getImage() ;
                Image newImg = image.getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH);
                icon = new ImageIcon(newImg);
            }
            iconsCache.put(clazz, icon);
        }
        action.setIcon(icon);
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QChartSelection chartSelection = context.getInterface(QChartSelection.class);
        if ((chartSelection != null)
                && (chartSelection.getType() == QChartSelection.SelectionType.cEmptySelection)) {
            return true;
        }
        return false;
    }
    
    /**
     * Key of the property inspector tool pane; the next constant is the localized name of the
     * chart format section expanded inside it.
     */
    private static final String cFormatToolbox = "property-inspector"; //$NON-NLS-1$
    private static final String cChartToolbox = Messages.getString("BindChartTypeToAction_ChartFormatToolBox");

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        QChartSelection chartSelection = context.getInterface(QChartSelection.class);
        final IChartType chartType = factory.create();
        // Each run creates a fresh chart type from the factory and replaces the selected chart's
        // type with it.
        chartSelection.getChart().setChartType(chartType);
        
        QInternalModelDocumentFrame targetFrame = (QInternalModelDocumentFrame) QActionUtils.cInstance
                .getModelFrame(context);
        // Without a model frame, the type still changes but no inspector is shown.
        if (targetFrame != null) {
            targetFrame.setToolPaneShowing(true, cFormatToolbox);
            XPropertyInspectorWidget widget = (XPropertyInspectorWidget) targetFrame.getToolPane(cFormatToolbox, true)
                    .getContentPane();
            widget.setExpanded(cChartToolbox, true);
        }
    }

    @Override
    public boolean runSynchronously() {
        return true;
    }
}
