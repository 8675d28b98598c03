/*
 * Shows a modal dialog that edits one hyperlink, pointing at a web URL, a file, or a view of the
 * current model document with an optional range. The static entry point builds the dialog, and
 * init parses the current HTML into the shared fields protocol, location, range and text. Every
 * radio button and field is driven by a value action that reads and writes those fields, and the
 * selected protocol decides which button shows as chosen and which inputs are enabled. After OK,
 * getHtml turns the fields into an HtmlHandler, and canPerformOKAction checks that the location's
 * type matches the protocol.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.utilities.SytalinHTMLUtilities;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.utilities.SytalinHtmlHandler;
import com.sytalin.core.iapi.utilities.SytalinHtmlHandler.DocLocation;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * An HTML hyperlink entry dialog
 *
 */
public class HyperlinkDialog extends DialogContentPane
{
	/**
	 * Views of the model document, loaded once in the constructor and offered as the combo box
	 * options.
	 */
	private List<QDocumentView> views;
	private QInternalModelDocument modelDoc;
	/**
	 * The selected source kind, always compared by identity with the registry's or
	 * SytalinHTMLUtilities' protocol objects; init sets it to HTTP when the input gives none.
	 */
	protected IProtocol protocol;
	/**
	 * Holds a String for a URL, a File, or a QDocumentView while editing; getHtml replaces a view
	 * with a DocLocation.
	 */
	protected Object location;
	protected String text;
	protected String range;

	protected RadioButton internetLocButton;
	protected RadioButton fileLocButton;
	protected RadioButton docLocButton;
	protected TextField<String> internetLocField;
	protected FileNameField fileNameField;
	protected ComboBox<QDocumentView> docLocCombo;
	protected TextField<String> nodesField;
	protected TextField<String> textField;

    /**
    * Show a dialog to get a hyperlink, using current value to initialize, returning null if cancelled
    * 
    * @param comp The component that triggered the dialog
     * @param curVal The current value for the HTML hyperlink
     *
    * @return new value for the HTML hyperlink
    */
	public static String showHtmlDialog(Component comp, String curVal)
	{
		// The model document whose views the dialog lists comes from the frame that holds the
		// triggering component.
		ModelFrame frame = com.sytalin.ui.internal.general.ModelFrame.getModelFrameFor(comp);
		QInternalModelDocument modDoc = frame.getModelDocument();
		SubxDialog   			dialog = SubxDialog.createDialog(comp, Messages.getString("HyperlinkDialog_DialogTitle"), true);
		HyperlinkDialog    	hdialog = new HyperlinkDialog(dialog, modDoc, "Insert a hyperlink from one of the sources below.", curVal);

		// The state starts with no value, so a closed or cancelled dialog never reads as OK and
		// the method returns null.
		dialog.setDialogState(new DialogState(null));
		dialog.setContentPane(hdialog);
		dialog.pack();
		dialog.centerToOwner();
		// Fixes the packed size as the minimum, so the layout cannot be shrunk below it.
		dialog.setMinimumSize(dialog.getSize());
		// Focuses the input matching the protocol that init chose, before the dialog appears.
		hdialog.updateFocus();
		dialog.setVisible(true);
		// The state is read after setVisible returns, and performOKAction sets it to OK before
		// hiding the dialog.
		if (dialog.getDialogState().value == ReturnState.State.OK) {
			return hdialog.getHtml().getContents();
        }
		return null;
    }
    
    /** Take the current HTML string and parse it appropriately to initialize the fields */
    protected void init(String str)
    {
        HtmlHandler htmlCont;

        htmlCont = new HtmlHandler(str);
        // A USER-type value carries no link target, so only its text is kept and the protocol
        // falls back to HTTP below.
        if (htmlCont.getType() != HtmlHandler.Type.USER) {
            protocol = htmlCont.getProtocol();
            location = htmlCont.getUrlObj();
            // A document location is split into its range string and the view it names in
            // modelDoc, so the combo box and range field can edit them separately; getHtml joins
            // them again.
            if (location instanceof DocLocation) {
                range = ((DocLocation) location).getRange();
                location = ((DocLocation) location).getView(modelDoc);
            }
        }
        text = htmlCont.getText();
        // Default to HTTP protocol
        if (protocol == null) {
            protocol = ProtocolRegistry.instance().getHTTPProtocol();
        }
    }
    
    /** Our hidden constructor */
    protected HyperlinkDialog(SubxDialog dialog, QInternalModelDocument modDoc, String message, String curVal)
    {
        super(dialog);
        modelDoc = modDoc;
        // modelDoc must be set before init, because init resolves document locations against it.
        views = modelDoc.getViews();
        // Parsing happens before the widgets are built, so their value actions see the parsed
        // state from the first refresh.
        init(curVal);
        
        // Two columns: a label column that does not grow, a 4-pixel gap, then a field column with
        // minimum 50 and preferred 250.
        WidgetPanel panel = new WidgetPanel(new MigLayout("insets dialog, gapy 6", "[grow 0]4[50:250:]"));
        JLabel label = new JLabel(message);
        panel.add(label, "spanx 2, wrap");
        
        // URL option
        internetLocButton = new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("HyperlinkDialog_URLLabel"))
        {
            @Override
            protected void setValue(Boolean value)
            {
                // Choosing this button always selects HTTP, so a link loaded as HTTPS becomes HTTP
                // if the button is clicked again.
                protocol = ProtocolRegistry.instance().getHTTPProtocol();
                updateFocus();
            }

            @Override
            protected Boolean getValue()
            {
                // Shown as selected for both HTTP and HTTPS.
                return isWebProtocol();
            }
        });
        internetLocButton.setName("url-choice");
        
        panel.add(internetLocButton, "align label");
       
        internetLocField = new TextField<String>(new AbstractValueAction<String>()
        {

            @Override
            protected void setValue(String value)
            {
                // Edits are ignored unless a web protocol is selected, so this field cannot
                // overwrite a File or view chosen for another source.
                if (isWebProtocol())
                {
                    location = value;
                }
            }

            @Override
            protected String getValue()
            {
                // Shows empty while the location is a File or a view.
                return (location instanceof String) ? (String)location : null;
            }

            protected boolean getEnabled()
            {
                return isWebProtocol();
            }
            
        }, true);
        internetLocField.setName("url-field");
        panel.add(internetLocField, "growx,wrap");
        
        // Document location option
        docLocButton = new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("HyperlinkDialog_LocationLabel"))
        {

            @Override
            protected void setValue(Boolean value)
            {
                protocol = SytalinHTMLUtilities.getSytalinProtocol();
                updateFocus();
            }

            @Override
            protected Boolean getValue()
            {
                return (protocol == SytalinHTMLUtilities.getSytalinProtocol()) ? true : false;
            }

        });
        docLocButton.setName("location-choice");
        panel.add(docLocButton, "align label");
        
        docLocCombo = new ComboBox<QDocumentView>(new AbstractValueAction<QDocumentView>()
        {

            @Override
            protected void setValue(QDocumentView value)
            {
                location = value;
            }

            @Override
            protected QDocumentView getValue()
            {
                // Any location that is not a view, such as a URL string, shows as no selection.
                return (location instanceof QDocumentView) ? (QDocumentView)location : null;
            }
            
            protected Collection<? extends QDocumentView> getOptions()
            {
                return views;
            }
            
            protected boolean getEnabled()
            {
                return (protocol == SytalinHTMLUtilities.getSytalinProtocol()) ? true : false;
            }
            
        });
        docLocCombo.setName("location-list");
        panel.add(docLocCombo, "pushx, growx 8, width 160:max(pref, 160):, split");
        
        nodesField = new TextField<String>(new AbstractValueAction<String>()
        {
            @Override
            protected void setValue(String value)
            {
                range = value;
            }

            @Override
            protected String getValue()
            {
                return range;
            }
            
            
            protected boolean getEnabled()
            {
                // The range can be edited only once a view has been picked, not just once the
                // document protocol is selected.
                return (protocol == SytalinHTMLUtilities.getSytalinProtocol() && location instanceof QDocumentView) ? true : false;
            }
            
        }, true);
        nodesField.setName("location-field");
        panel.add(nodesField, "growx 4, width 20%::, wrap");
        
        // File location option
        fileLocButton = new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("HyperlinkDialog_FileLabel"))
        {
            @Override
            protected void setValue(Boolean value)
            {
                protocol = ProtocolRegistry.instance().getFileProtocol();
                updateFocus();
            }

            @Override
            protected Boolean getValue()
            {
                return (protocol == ProtocolRegistry.instance().getFileProtocol()) ? true : false;
            }
            
        });
        fileLocButton.setName("file-choice");
        panel.add(fileLocButton, "align label, aligny top");
        
        fileNameField = new FileNameField(new AbstractValueAction<File>()
        {

            @Override
            protected void setValue(File value)
            {
                location = value;
            }

            @Override
            protected File getValue()
            {
                return (location instanceof File) ? (File)location : null;
            }
            
            protected boolean getEnabled()
            {
                return (protocol == ProtocolRegistry.instance().getFileProtocol()) ? true : false;
            }
            
        });
        panel.add(fileNameField, "pushx, growx, wrap");
        
        // Finally the text of the anchor
        panel.add(new JLabel(Messages.getString("HyperlinkDialog_TextLabel")), "align label");
        
        textField = new TextField<String>(new AbstractValueAction<String>()
        {

            @Override
            protected void setValue(String value)
            {
                text = value;
            }

            @Override
            protected String getValue()
            {
                return text;
            }
        }, true);
        textField.setName("text-field");
        panel.add(textField, "pushx, growx, wrap");
        
        // The first button, OK, becomes the default button.
        AbstractSubxAction[] actionArr = {createOKAction(), createCancelAction()};
        MigButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel");
        setDefaultButton(buttonPanel.getButtons()[0]);
        panel.add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
        
        add(panel, BorderLayout.CENTER);
        panel.update();
    }
    
    /** The URL choice stands for both HTTP and HTTPS. */
    private boolean isWebProtocol()
    {
        // Identity checks against the registry's protocol objects; any other protocol, such as
        // file or document, gives false.
        return protocol == ProtocolRegistry.instance().getHTTPProtocol() || protocol == ProtocolRegistry.instance().getHTTPSProtocol();
    }

    /** Update the focus based on the current choice of protocol */
    protected void updateFocus()
    {
        if (protocol == ProtocolRegistry.instance().getFileProtocol()) {
            // The file field's first child component receives focus, not the field wrapper itself.
            fileNameField.getComponent(0).requestFocusInWindow();
        } else if (isWebProtocol()) {
            internetLocField.requestFocusInWindow();
        } else if (protocol == SytalinHTMLUtilities.getSytalinProtocol()) {
            docLocCombo.requestFocusInWindow();
        }
    }
    
    
    
    @Override
    public void performOKAction()
    {
        // OK must be set before hiding, because showHtmlDialog reads the state right after its
        // blocking setVisible call returns.
        dialog.getDialogState().value = ReturnState.State.OK;
        dialog.setVisible(false);
        dialog.dispose();
    }
    
    @Override
    public boolean canPerformOKAction()
    {
        // Checks that some non-empty location exists and that its type matches the selected
        // protocol.
        if (location == null || location.toString().isEmpty()) {
            return false;
        }
        if (protocol == ProtocolRegistry.instance().getFileProtocol()) {
            // For example, a URL string left over while the file protocol is selected is rejected.
            return location instanceof File;
        }
        if (protocol == SytalinHTMLUtilities.getSytalinProtocol()) {
            return location instanceof QDocumentView || location instanceof DocLocation;
        }
        // The web protocols accept only a location that is none of the other three kinds, in
        // practice the URL string.
        return !(location instanceof File || location instanceof QDocumentView || location instanceof DocLocation);
    }
    
    @Override
    public void performCancelAction()
    {
        // Clearing location makes a later getHtml call return null.
        location = null;
        dialog.getDialogState().value = ReturnState.State.Cancel;
        dialog.setVisible(false);
        dialog.dispose();
    }

    
    /** Retrieve the HTML handler that results from the current state, */
    public HtmlHandler getHtml()
    {
        if (location == null) {
            return null;
        }
        // This mutates location, so later calls see the DocLocation. For example, view V with
        // range "A1:B2" and empty text gives DocLocation(V, "A1:B2"), and text becomes its
        // stringRepresentation.
        if (location instanceof QDocumentView) {
            location = new DocLocation((QDocumentView)location, range);
            if (text == null || text.isEmpty()) {
                text = ((DocLocation) location).stringRepresentation();
            }
        }
        // When no text is given, a File or URL falls back to its own string form as the anchor
        // text.
        if (text == null || text.isEmpty()) {
            text = location.toString();
        }
        if (location instanceof DocLocation) {
            return new SytalinHtmlHandler((DocLocation)location, text);
        }
        if (location instanceof File) {
            return new HtmlHandler((File)location, text, HtmlHandler.Type.ANCHOR);
        }
        // Any other location, normally the URL string, becomes an HTTPS anchor when HTTPS is
        // selected and an HTTP anchor otherwise.
        return new HtmlHandler(location.toString(), text, (protocol == ProtocolRegistry.instance().getHTTPSProtocol()) ? ProtocolRegistry.instance().getHTTPSProtocol() : ProtocolRegistry.instance().getHTTPProtocol(), HtmlHandler.Type.ANCHOR);
    }
}
