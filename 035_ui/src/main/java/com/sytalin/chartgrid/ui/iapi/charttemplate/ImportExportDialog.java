/*
 * Shows a modal dialog with a check list of chart templates on the left and a large preview of the
 * selected template on the right. In import mode the list is read from a file the user picks
 * first. In export mode it is read from the default template store. showImportExportDialog is the
 * entry point: for import it asks for a file, refuses a file that yields no templates, and only
 * then builds this pane. On OK, an import merges the checked templates into the stored list and
 * saves it back to the store. An export instead asks for a target file and writes only the checked
 * templates to it.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.chart.core.iapi.ChartTemplate;
import com.sytalin.chart.core.iapi.ChartTemplatesData;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog for selecting chart templates to import from or export to a
 * template file.
 */
public class ImportExportDialog extends DialogContentPane
{
    /**
     * Created by createPreviewPanel; the list action and the constructor push the template to
     * preview into it.
     */
    private ChartTemplateComponent thumb;
    /**
     * Its values are the checked templates that OK imports or exports; the OK action is enabled
     * only while there is at least one.
     */
    private CheckList<ChartTemplate> templatesList;
    /**
     * Supplies the list's options as a single-element collection whose one element is the whole
     * template list.
     */
    private AbstractWidgetAction<Collection<ChartTemplate>> listAction;
    /**
     * Chooses the template source and the OK behaviour; importFile is read only when this is true.
     */
    private boolean isImport;
    private File importFile;
    
    protected Set<ChartTemplate> selected;
    
    /**
     * Constructs the ImportExportDialog and sets its layout.
     */
    public ImportExportDialog(final boolean isImport, final File importFile)
    {
        this.isImport = isImport;
        this.importFile = importFile;
        // The minimum width of 450 and height of 300 match the minimum size set in
        // showImportExportDialog.
        this.setLayout(new MigLayout("insets dialog, gapy 6, w :450:, h :300:"));

        // Must run before the first-item lookup below, because it assigns listAction and
        // templatesList.
        WidgetPanel panelLeft = wire(createImportExportPanel());
        ChartTemplateComponent panelRight = createPreviewPanel();
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelLeft, panelRight);
        split.setOneTouchExpandable(true);
        split.setDividerSize(12);
        split.setBorder(null);
        
        this.add(split, "pushx, growx, pushy, growy, wrap");
        this.add(createBtnPanel(), "gaptop 25, pushx, growx");

        // getCurrentOptions wraps the list in a singleton, so the first element is the full
        // template list; this reloads it from its source rather than reading the check list.
        List<ChartTemplate> list = (List<ChartTemplate>) listAction.getCurrentOptions().iterator().next();
        // Preselects and previews the first template so the preview is not blank on opening; an
        // empty list leaves the preview without a template.
        if (list != null && !list.isEmpty())
        {
            ChartTemplate firstItem = list.get(0);
            if (firstItem != null)
            {
                this.thumb.setTemplate(firstItem);
                this.templatesList.setSelectedOption(firstItem);
            }
        }
    }

    /**
     * Creates the panel placed on the left side of the dialog. The
     * panel contains a check list of the chart templates.
     * 
     * @return The panel.
     */
    private WidgetPanel createImportExportPanel()
    {
        WidgetPanel panel = new WidgetPanel(new MigLayout("insets 0, gapy 6"));

        this.listAction = new AbstractWidgetAction<Collection<ChartTemplate>>()
        {
            // Runs on a selection change and previews the newly selected template; a null
            // selection leaves the current preview in place.
            protected void performAction(IWidget<Collection<ChartTemplate>> widget)
            {
                ChartTemplate t = templatesList.getSelectedOption();
                if (t != null)
                {
                    thumb.setTemplate(t);
                    repaint();
                }
            }

            @Override
            public Collection<? extends Collection<ChartTemplate>> getCurrentOptions()
            {
                // A null file reads the default store, the same list that an import later merges
                // into.
                if (isImport)
                    return Collections.singletonList(ChartTemplatesData.getTemplates(importFile));
                else
                    return Collections.singletonList(ChartTemplatesData.getTemplates(null));
            }
        };
        this.templatesList = new CheckList<ChartTemplate>(listAction, true, true);
        // Fills the check list from getCurrentOptions.
        listAction.update();
        panel.add(templatesList, "pushy, growy, span 2, pushx, growx");

        return panel;
    }

    /*
     * Creates the panel placed on the right side of dialog.
     */
    private ChartTemplateComponent createPreviewPanel()
    {
        // Starts with no template; the constructor sets the first list item once both panels
        // exist.
        this.thumb = new ChartTemplateComponent(null);
        thumb.setPreferredSize(new Dimension(800, 800));
        thumb.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        thumb.setToolTipText(Messages.getString("ChartTemplatesDialog_PreviewToolTipText"));
        thumb.setNoCache(true);
        thumb.setIsThumbnailMode(false);
        return thumb;
    }

    /*
     * Creates the button panel.
     */
    private MigButtonPanel.HorizontalButtonPanel createBtnPanel()
    {
        // Create the help action.
        AbstractSubxAction helpAction = new AbstractSubxAction()
        {
            @Override
            protected void performAction(ActionEvent e)
            {
            }
        };
        helpAction.setName(Messages.getString("ChartTemplatesDialog_HelpButtonText"));

        // Create the OK action.
       AbstractSimpleAction oKAction = new AbstractSimpleAction()
        {
            @Override
            protected void perform()
            {
                // Import: the checked templates are merged into the current store and the store is
                // saved, using null as the file as the read did.
                if (isImport)
                {
                    List<ChartTemplate> existing = ChartTemplatesData.getTemplates(null);
                    List<ChartTemplate> listB = CollectionUtilities.createArrayList(templatesList.getValues());

                    List<ChartTemplate> list = mergeAndSort(existing, listB);
                    ChartTemplatesData.persistTemplates(list, null);
                    // The dialog closes only after the store has been written.
                    dialog.dispose();
                }
                else
                {
                    // Export: the chooser offers only xml files and starts in the user template
                    // folder.
                    JFileChooser export = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(Messages.getString("ImportExportDialog_FileFilterDescription"), "xml");
                    export.setFileFilter(filter);

                    File userTemplatesFolder = QTemplatePreferences.cFactory.create(SubxPreferences.instance().getUserPreferences()).getUserTemplateLocation();
                    userTemplatesFolder = FileUtils.createDirOrGetDocuments(userTemplatesFolder);
                    export.setCurrentDirectory(userTemplatesFolder);
                    // Parenting the chooser to this pane keeps it over the dialog.
                    int returnVal = UIUtilities.showFileChooser(export, JFileChooser.SAVE_DIALOG, ImportExportDialog.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        List<ChartTemplate> list = CollectionUtilities.createArrayList(templatesList.getValues());
                        File selectedFile = export.getSelectedFile();
                        // A name without the extension gets it appended in the same folder, so
                        // "mine" becomes "mine" followed by the extension text.
                        if (!selectedFile.getName().endsWith(Messages.getString("ImportExportDialog_FileExtension")))
                            selectedFile = new File(selectedFile.getParent(), selectedFile.getName().concat(Messages.getString("ImportExportDialog_FileExtension")));
                            
                        // An existing file is written only after Yes; on No nothing is saved and
                        // the dialog stays open so another name can be chosen.
                        if (selectedFile.exists())
                        {
                            int overwrite = JOptionPane.showConfirmDialog(ImportExportDialog.this, Messages.getString("ImportExportDialog_OverwriteMessage"), Messages.getString("ChartTemplatesDialog_OverwriteTitle"), JOptionPane.YES_NO_OPTION);
                            if (overwrite == JOptionPane.YES_OPTION)
                            {
                                ChartTemplatesData.persistTemplates(list, selectedFile);
                                dialog.dispose();
                            }
                        }
                        else
                        {
                            ChartTemplatesData.persistTemplates(list, selectedFile);
                            dialog.dispose();
                        }
                   }
                }
            }

            @Override
            protected boolean getIsEnabled()
            {
                // Checked each time the action updates, so OK greys out when every template is
                // unchecked.
                if (templatesList.getValues().size() > 0)
                    return true;
                else
                    return false;
            }
        };
        oKAction.setName("OK");
        // Computes the initial enabled state before the button is shown.
        oKAction.update();

        // Create the Cancel action.
        AbstractSubxAction cancelAction = new AbstractSubxAction()
        {
            @Override
            protected void performAction(ActionEvent e)
            {
                // Closes without saving anything.
                dialog.dispose();
            }
        };
        cancelAction.setName(Messages.getString("ChartTemplatesDialog_CancelButtonText"));

        AbstractSubxAction[] actionArr = new AbstractSubxAction[] {helpAction, oKAction, cancelAction };
        MigButtonPanel.HorizontalButtonPanel panel = new MigButtonPanel.HorizontalButtonPanel(
                actionArr, 0, false, "help2, ok, cancel");
        return panel;
    }
    
    /**
     * Merge listA and listB and sort the combined list based on title. <br/>
     * <p> listA is existing templates list and listB is template list chosen by user. The merge behavior for the 
     * various cases is described below.</p>
     * <p>1. listA does not contain the template from listB. The template from listB is appended to listA,
     * so a new template is added to the existing store.</p>
     * <p>2. listA already contains the template from listB. The user is prompted whether the existing
     * template's definition may be overwritten.</p>
     * 
     * @param listA Existing templates
     * @param listB User template selection
     * @return List A merged single list sorted on template title.
     */
    private List<ChartTemplate> mergeAndSort(List<ChartTemplate> listA, List<ChartTemplate> listB)
    {
        // Both flags live across the loop: after a "to all" answer, later duplicates reuse isYes
        // without a prompt, while a plain Yes or No is asked again for the next duplicate.
        boolean forAll = false;
        boolean isYes = false;

        // New templates are added to this list, so listA itself does not grow.
        List<ChartTemplate> returnList = CollectionUtilities.createArrayList(listA);
        String[] options = { Messages.getString("ImportExportDialog_OverWriteYes"),
                Messages.getString("ImportExportDialog_OverWriteYesToAll"),
                Messages.getString("ImportExportDialog_OverWriteNo"),
                Messages.getString("ImportExportDialog_OverWriteNoToAll")};
        int result;

        for (ChartTemplate t: listB)
        {
            // Duplicates are found by equals through contains and indexOf, not by title.
            if (returnList.contains(t))
            {
                if (!forAll)
                {
                    // The returned index follows the options array order: 0 Yes, 1 Yes to all, 2
                    // No, 3 No to all; closing the prompt returns -1.
                    result = JOptionPane.showOptionDialog(this,
                              Printf.format(Messages.getString("ImportExportDialog_OverWriteDuplicateMessage"), t.getTitle()),
                              Messages.getString("ImportExportDialog_OverWriteDuplicateTitle"), JOptionPane.YES_NO_CANCEL_OPTION,
                              JOptionPane.WARNING_MESSAGE, null, options, null);
                    switch (result)
                    {
                        case 0 : {
                            isYes = true;
                            break;
                        }
                        case 1 : {
                            forAll = true;
                            isYes = true;
                            break;
                        }
                        // Closing the prompt (-1) falls to default and counts as No for this
                        // template only.
                        case 2 :
                        default : {
                            isYes = false;
                            break;
                        }
                        // Still reached for 3, because switch labels match by value whatever their
                        // order.
                        case 3 : {
                            forAll = true;
                            isYes = false;
                            break;
                        }
                    }
                }
                if (isYes)
                {
                    // An overwrite replaces only the definition of the existing entry, so its
                    // title and the object kept in the list stay the same.
                    int index = returnList.indexOf(t);
                    if (index > -1)
                        returnList.get(index).setDefinition(t.getDefinition());
                }
            }
            else
                returnList.add(t);
        }

        // String.compareTo orders titles by character code, so upper-case titles sort first, for
        // example "Zeta" before "alpha".
        Collections.sort(returnList, new Comparator<ChartTemplate>() {
            @Override
            public int compare(ChartTemplate o1, ChartTemplate o2) {
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
        
        return returnList;
    }
    
    /**
     * Gets the index of the template.
     * 
     * @param list The list to lookup against.
     * @param name The template name.
     * 
     * @return The index of the template in the list.
     */
    public int getIndexOf(final List<ChartTemplate> list, final String name)
    {
        // Linear scan that returns the first exact, case-sensitive title match, or -1 if no title
        // matches.
        for (int ct = 0; ct < list.size(); ++ct)
        {
            if (list.get(ct).getTitle().equals(name))
                return ct;
        }
        return -1;
    }

    /**
     * Method to bring up the dialog
     */
    public static void showImportExportDialog(IActionContext context, boolean isImport)
    {
        // The cast requires the context's model frame to be a QInternalModelDocumentFrame; any
        // other frame throws ClassCastException.
        final QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame) QActionUtils.cInstance.getModelFrame(context);
        JComponent rootPane = frame.getFrame().getRootPane();
        // Starts as cancel; export never opens a chooser here and passes the check below through
        // !isImport.
        int returnVal = JFileChooser.CANCEL_OPTION;
        File importFile = null;

        if (isImport)
        {
            JFileChooser importChooser = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter(Messages.getString("ImportExportDialog_FileFilterDescription"), "xml");
            importChooser.setFileFilter(filter);

            // Import starts browsing in the likeliest template location, while export uses the
            // user template location.
            File templatesFolder = QTemplatePreferences.cFactory.create(SubxPreferences.instance().getUserPreferences()).getLikeliestTemplateLocation();
            importChooser.setCurrentDirectory(templatesFolder);
            returnVal = UIUtilities.showFileChooser(importChooser, JFileChooser.OPEN_DIALOG, rootPane);

            if (returnVal == JFileChooser.APPROVE_OPTION)
                importFile =  importChooser.getSelectedFile();
        }
        // Export always opens the dialog; import opens it only after a file was approved.
        if (!isImport || returnVal == JFileChooser.APPROVE_OPTION)
        {
            String title = isImport ? Messages.getString("ImportExportDialog_ImportTitle") : Messages.getString("ImportExportDialog_ExportTitle");
            // A file that gives no templates, as one that is not a template file, is not offered
            // for import: the user is told that none can be read from it.
            if (isImport && ChartTemplatesData.getTemplates(importFile).isEmpty())
            {
                JOptionPane.showMessageDialog(rootPane, Printf.format(Messages.getString("ImportExportDialog_UnreadableMessage"), importFile.getName()), Printf.format(Messages.getString("ImportExportDialog_DialogTitle"), title), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Opened modal, with its owner the frame's root pane.
            SubxDialog dialog = SubxDialog.createDialog(rootPane, Printf.format(Messages.getString("ImportExportDialog_DialogTitle"), title), true);
            final DialogContentPane dlgContPane = new ImportExportDialog(isImport, importFile);
            dialog.setContentPane(dlgContPane);
            dialog.setDialogState(new DialogState(null));
            dialog.setModal(true);
            dialog.setMinimumSize(new Dimension(450, 300));
            dialog.setResizable(true);
            dialog.centerToOwner();
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // Packing before showing sizes the dialog to its content's preferred sizes, bounded
            // below by the minimum size.
            dialog.pack();
            // Blocks here until one of the actions or the window close disposes the dialog.
            dialog.setVisible(true);
        }
    }
}
