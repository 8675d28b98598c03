/*
 * Shows an image property as a label telling where the image comes from, a button that opens an
 * image dialog and a button that clears the image. The current image is held by the set-image
 * button, so getValue and setValue go through it. Choosing or clearing an image stores the value
 * first and then fires the panel's action. setValue and setEnabled both end with update, so the
 * label, tooltip and buttons follow the new state.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.SubxUtilities;
import com.dornelix.general.ui.iapi.swing.ImageDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ImageEditorPanel extends PanelWidget<SubxImage> {
    private JLabel label;
    private Button<SubxImage> setImageButton;

    public ImageEditorPanel(final IActionContext context, AbstractInspectorAction<SubxImage> action) {
        this.setLayout(new MigLayout("insets 0", "", "[grow, align center]"));

        label = new JLabel();
        add(label, "pushx, growx, gapbefore 3, width 40::");

        setImageButton = new Button<SubxImage>(new AbstractInspectorAction<SubxImage>() {
            @Override
            public void performAction(ActionEvent e) {
                try {
                    // The dialog starts from the current image and is parented to the root frame
                    // found from the context. A cancelled dialog throws
                    // OperationCanceledException, which skips both the store and the fire.
                    SubxImage image = ImageDialog.showImgDialog(
                            SubxUtilities.findRootFrame(context), ImageEditorPanel.this.getValue());
                    ImageEditorPanel.this.setValue(image);
                    ImageEditorPanel.this.fireAction();

                    update();
                } catch (OperationCanceledException oce) {
                    // do nothing
                }
            }

            @Override
            protected void updateAction() {
            	// The set-image button is enabled exactly when the panel is.
            	setEnabled(ImageEditorPanel.this.isEnabled());
            }
        });
        add(setImageButton);

        AbstractSimpleAction clearAction = new AbstractSimpleAction() {
				{
					this.putValue(AbstractAction.SMALL_ICON, Images.instance().getIcon(
							"action_icons/Clear_14x14.png"));

				}

				protected void perform() {
					ImageEditorPanel.this.setValue(null);
					ImageEditorPanel.this.fireAction();
				}

				public boolean getIsEnabled() {
					// Clearing is offered only while there is an image and the panel is enabled.
					if (ImageEditorPanel.this.getValue() != null && ImageEditorPanel.this.isEnabled()) {
						return true;
					} else {
						return false;
					}
				}
			};

        JButton clearButton = new JButton(clearAction);
        // On OS X the clear button gets a small right inset; on other platforms its border is set
        // to null.
        clearButton.setBorder(Platform.isOSX() ? new EmptyBorder(0, 0, 0, 3) : null);
        add(clearButton);
        // The clear action is registered as an updatable of the panel, so it takes part in the
        // panel's updates.
        this.addUpdatable(clearAction);

        setImageButton.setText("    ...    ");

        if (!Platform.isOSX()) {
        	setImageButton.setBorder(new EmptyBorder(1, 4, 1, 4));
        }
        setInspectorAction(action);
    }

    public SubxImage getValue() {
        return setImageButton.getValue();
    }

    public void setValue(SubxImage value) {
        setImageButton.setValue(value);

        // The label is rewritten on every change; a null image gets the no-image text and no
        // tooltip.
        label.setText(getLabel(value));

        label.setToolTipText(value != null ? getTooltip(value) : null);

        update();
    }

    private String getLabel(SubxImage img) {
        if (img == null) {
            return Messages.getString("ImagePropertyEditor_NoImageLabel");
        }

        // The label text follows the image's protocol, compared by identity with the registry's
        // instances. The file protocol gives the from-file text, the unknown protocol gives the
        // internal-image text, and any other protocol gives the URL text.
        IProtocol protocol = new HtmlHandler(img).getProtocol();

        if (protocol == ProtocolRegistry.instance().getFileProtocol()) {
            return Messages.getString("ImagePropertyEditor_ImageFromFileLabel");
        } else if (protocol == ProtocolRegistry.instance().getUnknownProtocol()) {
            return Messages.getString("ImagePropertyEditor_InternalImageLabel");
        } else {
            return Messages.getString("ImagePropertyEditor_URLImageLabel");
        }
    }

    private String getTooltip(SubxImage img) {
        HtmlHandler handler = new HtmlHandler(img);

        // The handler's text is used when it is non-empty; otherwise the tooltip falls back to the
        // URL.
        if (handler.getText() != null && !handler.getText().isEmpty()) {
            return handler.getText();
        } else {
            return handler.getUrl();
        }
    }

    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        // The label is dimmed along with the panel, then update re-evaluates the buttons.
        label.setEnabled(flag);

        update();
    }
}
