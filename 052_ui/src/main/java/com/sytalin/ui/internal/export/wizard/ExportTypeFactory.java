/*
 * Singleton registry of export types, keyed by each type's name. The static block registers the
 * CSV, Excel and HTML types into the single instance. getExportTypes copies the registered types
 * into an array, and getTypeForProperty returns the first type whose isPropertyType accepts the
 * given properties. Each nested type builds its wizard chain from the last pane back to the first,
 * returning the views pane, which leads to the names pane and then to the setup panes.
 * createProperties builds export properties for the frame's document and its current projected
 * view, or a null view when the frame has none.
 */
package com.sytalin.ui.internal.export.wizard;

import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.view.ModelDocumentViewUI;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ExportTypeFactory is a Factory class for the ExportTypes.
 *
 * ExportTypeFactory allows for easy mapping between ExportProperties and
 * ExportTypes, as well as providing a way to register new ExportTypes.
 *
 */

public class ExportTypeFactory {

    /**
     * Declared before the static block; static initializers run in textual order, so instance is
     * already set when register is called.
     */
    private static ExportTypeFactory instance = new ExportTypeFactory();

    private Hashtable<String, ExportType> exportTypes;

    public static ExportTypeFactory instance() {
        return instance;
    }

    static {
        instance.register(new CSVExportType());
        instance.register(new ExcelExportType());
        instance.register(new HTMLExportType());
    }

    private ExportTypeFactory() {
        this.exportTypes = new Hashtable<String, ExportType>();
    }

    public void register(ExportType type) {
        // Registering another type under an existing name replaces the earlier type.
        this.exportTypes.put(type.getName(), type);
    }

    public ExportType[] getExportTypes() {
        ExportType[] types = new ExportType[this.exportTypes.size()];

        int index = 0;
        // Hashtable enumeration order is unspecified, so the array order, and which type wins in
        // getTypeForProperty if several match, is not fixed.
        Enumeration<ExportType> enumeration = this.exportTypes.elements();
        while (enumeration.hasMoreElements()) {
            types[index++] = enumeration.nextElement();
        }

        return types;
    }

    public ExportType getTypeForProperty(ExportProperties properties) {
        for (ExportType type : getExportTypes()) {
            if (type.isPropertyType(properties)) {
                return type;
            }
        }
        // No registered type accepts these properties.
        return null;
    }

    /**
     * CSVExportType is for CSV exports
     * in the ExportWizard.
     */
    public static class CSVExportType implements ExportType {

        public WizardPane generateWizardSequence(
        		IWizardContext context, boolean professionalVersion) {
            // The context must be an ExportWizlet; any other context fails this cast.
            ExportWizlet exportWizard = (ExportWizlet) context;
            // Built last-first: the setup pane has no next pane, the names pane leads to it, and
            // the views pane that opens the sequence leads to the names pane.
            ExportSetupPane csvExportSetupPane = new ExportSetupPane(null, ExportSetupPane.cCSV, exportWizard);
            ExportNamesPane namesPane = new ExportNamesPane(csvExportSetupPane, exportWizard);
            ExportViewsPane viewsPane = new ExportViewsPane(namesPane, exportWizard);
            return viewsPane;
        }

        public ExportProperties createProperties(ModelFrame frame) {
        	ModelDocumentViewUI modelFrameView = getCurrentModelFrameView(frame);
        	QProjectedView currentView = null;
        	if (modelFrameView != null) {
        		// Stays null when the frame's current tab does not show a ModelDocumentViewUI.
        		currentView = (QProjectedView) modelFrameView.getDocumentView();
        	}
            return new ExportProperties.CSVExportProperties(frame.getModelDocument(), currentView);
        }

        public boolean isPropertyType(ExportProperties properties) {
            return properties instanceof ExportProperties.CSVExportProperties;
        }

        public String getName() {
            return "CSV"; //$NON-NLS-1$
        }

    }

    public static class HTMLExportType implements ExportType {

        public WizardPane generateWizardSequence(
        		IWizardContext context, boolean professionalVersion) {
            ExportWizlet exportWizard = (ExportWizlet) context;
            // HTML adds a header options pane after the general export setup pane.
            HTMLHeaderSetupPane htmlHeaderOptionsPane = new HTMLHeaderSetupPane(null, exportWizard);
            ExportSetupPane htmlExportSetupPane = new ExportSetupPane(htmlHeaderOptionsPane, ExportSetupPane.cHTML, exportWizard);
            ExportNamesPane namesPane = new ExportNamesPane(htmlExportSetupPane, exportWizard);
            ExportViewsPane viewsPane = new ExportViewsPane(namesPane, exportWizard);
            return viewsPane;
        }

        public ExportProperties createProperties(ModelFrame frame) {
        	ModelDocumentViewUI modelFrameView = getCurrentModelFrameView(frame);
        	QProjectedView currentView = null;
        	if (modelFrameView != null) {
        		currentView = (QProjectedView) modelFrameView.getDocumentView();
        	}
            return new ExportProperties.HTMLExportProperties(frame.getModelDocument(), currentView, 0);
        }

        public boolean isPropertyType(ExportProperties properties) {
            return properties instanceof ExportProperties.HTMLExportProperties;
        }

        public String getName() {
            return "HTML"; //$NON-NLS-1$
        }

    }

    /**
     * ExcelExportType is for Excel exports
     * in the ExportWizard.
     */
    public static class ExcelExportType implements ExportType {

        public WizardPane generateWizardSequence(IWizardContext context, boolean professionalVersion) {
            ExportWizlet exportWizard = (ExportWizlet) context;
            ExportSetupPane excelExportSetupPane = new ExportSetupPane(null, ExportSetupPane.cExcel, exportWizard);
            // Without professionalVersion the names pane gets no next pane, so the Excel setup
            // pane is left out of the sequence.
            ExportNamesPane namesPane = new ExportNamesPane(professionalVersion ? excelExportSetupPane : null,
            		exportWizard);
            ExportViewsPane viewsPane = new ExportViewsPane(namesPane, exportWizard);
            return viewsPane;
        }

        public ExportProperties createProperties(ModelFrame frame) {
        	ModelDocumentViewUI modelFrameView = getCurrentModelFrameView(frame);
        	QProjectedView currentView = null;
        	if (modelFrameView != null) {
        		currentView = (QProjectedView) modelFrameView.getDocumentView();
        	}
            return new ExportProperties.ExcelExportProperties(frame.getModelDocument(), currentView);
        }

        public boolean isPropertyType(ExportProperties properties) {
            return properties instanceof ExportProperties.ExcelExportProperties;
        }

        public String getName() {
            return "Excel"; //$NON-NLS-1$
        }

    }


    /**
     * Shared by all three createProperties methods. It returns null when the frame has no current
     * tab or the tab shows another kind of view, and those methods then pass a null current view.
     */
    static ModelDocumentViewUI getCurrentModelFrameView(ModelFrame frame) {
        // Document view UI of the frame's current tab, if it has one
        QTabView tabView = frame.getCurrentView();
        if (tabView != null && tabView.getView() instanceof ModelDocumentViewUI) {
        	return (ModelDocumentViewUI) tabView.getView();
        }
        return null;
    }
}
