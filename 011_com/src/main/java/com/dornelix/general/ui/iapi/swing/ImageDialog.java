/*
 * Shows a modal Swing dialog where the user picks an image by internet URL, by local file, from
 * thumbnails of images the image manager already holds, or chooses no image, and returns the
 * choice as an HtmlHandler. The static showImgDialog methods build a SubxDialog, fill it with this
 * pane and read the result after it closes; a Cancel state becomes an OperationCanceledException.
 * Each widget is bound by an AbstractValueAction whose setValue writes the shared fields protocol,
 * inetLocation, fileLocation and imageSource, and whose getValue reads them back. The protocol
 * field selects the mode: the HTTP protocol, the file protocol, or null for no image. After each
 * change setImageSource recomputes imageSource from getHtml, and that value decides which
 * thumbnail is drawn pressed.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.value.IImageManagerClient;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.SubxUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

import net.miginfocom.swing.MigLayout;

public class ImageDialog extends DialogContentPane {
	
	/**
	 * Compared by identity with the registry's file protocol; null means the no-image mode is
	 * active.
	 */
	protected IProtocol protocol;
	protected String inetLocation;//if not a file
	protected File    fileLocation;//if not a url
	protected String text;
	/**
	 * Recomputed by setImageSource from getHtml, so it is null whenever getHtml cannot build a
	 * value, e.g. a missing file with no matching thumbnail.
	 */
	protected String imageSource;//the url of an image (either a file path or an internet url)
	protected ImageList imageList;
	protected RadioButton internetLocButton, fileLocButton, docLocButton, noImageButton;
	protected TextField<String> internetLocField;
	protected FileNameField fileNameField;
	protected CheckBox copyPicsBox;
	
	/**
	 * Thumbnail strip built once from the image manager's list; imageManager must already be
	 * assigned before this is constructed.
	 */
	class ImageList extends PanelWidget<SubxImage>{
		SubxImage selectedImage;
		public ImageList(AbstractInspectorAction<SubxImage> action){
			super(action);
			
			List<SubxImage> images = imageManager.getImages();
			int imageNum = images.size();
			// With no images, a 48 pixel high italic label, the same height as a thumbnail, keeps
			// the strip from collapsing.
			if (imageNum == 0){
				JLabel label = new JLabel(Messages.getString("ImageDialog_NoImagesLabel")); //$NON-NLS-1$
				label.setPreferredSize(new Dimension(label.getPreferredSize().width, 48));
				Font font = FontPreferences.getDefaultFont().deriveFont(Font.ITALIC);
				label.setFont(font);
				label.setAlignmentX(Component.CENTER_ALIGNMENT);
				label.setAlignmentY(Component.CENTER_ALIGNMENT);
				add(label);
			} else {
				for (int count=0; count<imageNum; count++)
					add(new ImagePanel( images.get(count) ));
			}
			update();			
		}
		
		/**
		 * Fixed 64x48 thumbnail that registers itself as updatable so it can redraw its border
		 * whenever the selection changes.
		 */
		class ImagePanel extends JPanel implements IUpdatable{
			SubxImage image;
			int defaultIconWidth = 64, defaultIconHeight = 48;
			
			ImagePanel(SubxImage image){
				this.image = image;
				setBorder(new SoftBevelBorder(BevelBorder.RAISED));
				setBackground(Color.WHITE);
				addUpdatable(this);
				addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// selectedImage is set before fireAction because the list's getValue
						// returns it; a double click also confirms the dialog.
						selectedImage = image;
						isCopyPics = image.getStored();
						fireAction();
						updateFocus();
						if (e.getClickCount() > 1) {
							performOKAction();
						}
					}
				});
			}

			@Override
			public Dimension getPreferredSize(){
				return new Dimension(defaultIconWidth, defaultIconHeight);
			}
			
			@Override
			public void paintComponent(Graphics g){
				super.paintComponent(g);
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				// Scales the image to fit 64x48 while keeping its aspect ratio; e.g. 200x100 gives
				// ratios 3.125 and 2.08, so width is 64, height 100/200*64 = 32, and y = (48-32)/2
				// = 8 centers it.
				double widthRatio = imageWidth/(double)defaultIconWidth;
				double heightRatio = imageHeight/(double)defaultIconHeight;
				int height;
				int width;
				if (widthRatio > heightRatio){
					height = (int)(imageHeight/(double)imageWidth*defaultIconWidth);
					width = defaultIconWidth;
				}
				else{
					width = (int)(imageWidth/(double)imageHeight*defaultIconHeight);
					height = defaultIconHeight;
				}
				int x = Math.max(0, (defaultIconWidth-width)/2);
				int y = Math.max(0, (defaultIconHeight-height)/2);
				g.drawImage(image.getImage(), x, y, width, height, null);
			}
			
			@Override
			public void update(){
				// A thumbnail whose source equals imageSource is drawn lowered; a null imageSource
				// matches none. copyPicsBox is null on the first update because the list is built
				// before the check box.
				if ( image.getSource().equals(imageSource) ) {
					setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
					if (copyPicsBox != null)
						copyPicsBox.setSelected(image.getStored());
				}
				else
					setBorder(new SoftBevelBorder(BevelBorder.RAISED));
				repaint();
			}
		}

		@Override
		public void update(){
			super.update();
		}

		@Override
		public SubxImage getValue() {
			return selectedImage;
		}

		@Override
		public void setValue(SubxImage value) {
			selectedImage = value;
			update();
		}


	}
	
	/**
	 * The content pane is packed before centering, and the packed size becomes the minimum size.
	 * Focus is set before showing, and the dialog state is read only after setVisible returns. The
	 * result may be null when no image was chosen.
	 */
	public static HtmlHandler showImgDialogForHTML(Component comp, HtmlHandler	curVal) throws OperationCanceledException{
		SubxDialog dialog = SubxDialog.createDialog( comp, Messages.getString("ImageDialog_DialogTitle"), true); //$NON-NLS-1$
		IImageManagerClient client = SubxUtilities.findImageManagerClient(comp);
		ImageDialog idialog = new ImageDialog(dialog, client, Messages.getString("ImageDialog_Instructions"), curVal); //$NON-NLS-1$
		dialog.setDialogState(new DialogState(null));
		// Initiate dialog
		dialog.setContentPane(idialog);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setMinimumSize(dialog.getSize());
		idialog.updateFocus();
		dialog.setVisible(true);
		if (dialog.getDialogState().value == ReturnState.State.Cancel)
			throw new OperationCanceledException();
		return idialog.getHtml();
	}
	
	/**
	 * Wraps the string value in an HtmlHandler and returns its contents, or null when no image was
	 * chosen.
	 */
	public static String     showImgDialog(Component comp, String	curVal) throws OperationCanceledException{
		HtmlHandler html = showImgDialogForHTML(comp, new HtmlHandler(curVal ));
		return html == null? null : html.getContents();
	}
	
	/**
	 * Resolves the chosen value back to an image through the image manager client found for comp.
	 */
	public static SubxImage showImgDialog(Component comp, SubxImage curVal) throws OperationCanceledException {
		HtmlHandler html = showImgDialogForHTML(comp, new HtmlHandler(curVal) );
		return html == null ? null : html.getImage(SubxUtilities.findImageManagerClient(comp));
	}
	
	protected void init(HtmlHandler htmlCont) {
		// A USER-type value only contributes its text; for other types, the location object's
		// class decides whether the file or the URL field is filled.
		if (htmlCont.getType() != HtmlHandler.Type.USER) {
			protocol = htmlCont.getProtocol();
			Object location = htmlCont.getUrlObj();
			if (location instanceof File)
				fileLocation = (File)location;
			else
				inetLocation = htmlCont.getUrl();
			imageSource = htmlCont.getUrl();
			// imageList is still null here, which getHtml allows for; if the file does not exist,
			// imageSource is reset to null.
			setImageSource();
		}
		text = htmlCont.getText();
		// A fresh dialog therefore opens in URL mode, never in no-image mode.
		if (protocol == null)
			protocol = ProtocolRegistry.instance().getHTTPProtocol();
	}

	/**
	 * Shared with the check box and written to the chosen image's stored flag on OK.
	 */
	protected boolean isCopyPics = true;

	XImageManager imageManager;
	
	/**
	 * @param dialog the dialog hosting this content pane
	 * @param client the client used to look up the image manager
	 * @param message the instruction text shown at the top
	 * @param curVal the current value the dialog is initialized with */
	protected ImageDialog(SubxDialog dialog, IImageManagerClient client, String message, HtmlHandler	curVal) {
		// init runs before the widgets are built so their getValue calls see the initial fields.
		super(dialog);
		imageManager = XImageManager.cFactory.getInstance(client);
		init(curVal);
		// Set up the content
		WidgetPanel panel = new WidgetPanel(new MigLayout("insets dialog, gapy 6", "[grow 0]4[50:200:]"));
		JLabel label = new JLabel( message );
		panel.add(label, "spanx, wrap");
		// Internet location
		internetLocButton = new RadioButton( new AbstractValueAction<Boolean>(Messages.getString("ImageDialog_UrlLabel")){ //$NON-NLS-1$
			@Override
			protected void setValue(Boolean value) {
				// The Boolean argument is ignored; any action on this button switches to URL mode.
				protocol = (ProtocolRegistry.instance().getHTTPProtocol());
				setImageSource();
				updateFocus();
			}
			
			@Override
			protected Boolean getValue() {
				return !isFileProtocol() && !isNoImageSelected();
			}
		} );
		
		internetLocButton.setName("url-choice");
		panel.add(internetLocButton);
		internetLocField = new TextField<String>( new AbstractValueAction<String>(){
			@Override
			protected void setValue(String value) {
				// Text typed while another mode is active is discarded, so inetLocation only
				// changes in URL mode.
				if (isFileProtocol() || isNoImageSelected())
					return;
				inetLocation = value;
				setImageSource();
			}
			
			@Override
			protected String getValue() {
				return inetLocation;
			}
			
			@Override
			protected boolean getEnabled(){
				return !isFileProtocol() && !isNoImageSelected();
			}
		}, true );
		internetLocField.setName("url-field");
		panel.add(internetLocField, "growx, pushx, wrap");
		// File location
		fileLocButton = new RadioButton( new AbstractValueAction<Boolean>( Messages.getString("ImageDialog_FileLabel")){ //$NON-NLS-1$
			@Override
			protected void setValue(Boolean value) {
				protocol = (ProtocolRegistry.instance().getFileProtocol());
				setImageSource();
				updateFocus();
			}
			
			@Override
			protected Boolean getValue() {
				return isFileProtocol();
			}
		} );
		
		fileLocButton.setName("file-choice");
		// flowy with split 2 stacks the file button and the no-image button in one cell.
		panel.add(fileLocButton, "aligny top, flowy, split 2");
		noImageButton = new RadioButton( new AbstractValueAction<Boolean>( Messages.getString("ImageDialog_NoImageButtonLabel")){ //$NON-NLS-1$
			@Override
			protected void setValue(Boolean value) {
				protocol = null;
				setImageSource();
				updateFocus();
			}
			
			@Override
			protected Boolean getValue() {
				return isNoImageSelected();
			}
		} );
		
		panel.add(noImageButton, "aligny top");
		fileNameField = new FileNameField(new AbstractValueAction<File>(){
			@Override
			protected void setValue(File value) {
				fileLocation = value;
				setImageSource();
			}
			
			@Override
			protected File getValue() {
				return fileLocation;
			}
			
			@Override
			protected boolean getEnabled(){
				return isFileProtocol();
			}
		}, Pattern.compile("^(.*\\.jpg)|(.*\\.gif)|(.*\\.bmp)|(.*\\.png)$", Pattern.CASE_INSENSITIVE),
		Messages.getString("ImageDialog_FileFilterLabel"));
		fileNameField.setAllowInvalidFiles(true);
		panel.add(fileNameField, "pushx, growx, wrap");
		imageList = new ImageList(new AbstractValueAction<SubxImage>(){

			@Override
			protected void setValue(SubxImage value) {
				// A null selection only clears imageSource and leaves the protocol as it was.
				if (value == null){
					imageSource = null;
					return;
				}
				imageSource = value.getSource();
				HtmlHandler html = new HtmlHandler(value);
				protocol = (html.getProtocol());
				// strip the "file://" prefix to get the local path
				if ( isFileProtocol() )
					fileNameField.setFile(fileLocation = new File( html.getUrl().substring(7) ));
				else if ( isNoImageSelected() )
					imageSource = null;
				else
					inetLocation = html.getUrl();
			}

			@Override
			protected SubxImage getValue() {
				// Looks the image up by imageSource, so a typed URL or file that matches a known
				// image also selects its thumbnail.
				if (imageSource != null)
					return imageManager.findImage(imageSource);
				return null;
					
			}
			
		});
		imageList.setBorder(new LineBorder(Color.GRAY));
		imageList.setName("image-panel");
		JScrollPane scrollPane = new JScrollPane(imageList,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
		        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(200, scrollPane.getPreferredSize().height));
		panel.add(scrollPane, "growx, pushx, wrap, wmin 300, span");
		
		
		copyPicsBox = new CheckBox(new AbstractValueAction<Boolean>(Messages.getString("ImageDialog_StoreCheckBox")) { //$NON-NLS-1$
			@Override
			protected void setValue(Boolean value) {
				isCopyPics = value;
			}
	
			@Override
			protected Boolean getValue() {
				return isCopyPics;
			}
		});
		copyPicsBox.setName("store-switch");
		panel.add(copyPicsBox, "span, align center, wrap");
		add(panel, BorderLayout.CENTER);
		panel.update();
		// After the first update, the check box follows the stored flag of the image already
		// selected instead of the default true.
		if (imageList.getValue() != null)
			isCopyPics = imageList.getValue().getStored();
		
		AbstractSubxAction[] actionArr = new AbstractSubxAction[]{
				createOKAction(), createCancelAction()};
		MigButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel");
		// The OK button, first in the array, becomes the default button.
		setDefaultButton(buttonPanel.getButtons()[0]);
		panel.add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");		
		panel.update();
	}
	
	protected void setImageSource() {
		HtmlHandler h = getHtml();
		imageSource = h != null ? h.getUrl() : null;
	}

	protected Component getComponent(){
		return dialog.getOwner();
	}
	
	/**
	 * Sets the focus to a field suited for the current selected protocol. Also
	 * updates the radio buttons.
	 */
	protected void updateFocus() {
		if (isFileProtocol())
			fileNameField.getComponent(0).requestFocusInWindow();
		else if (isNoImageSelected())
			noImageButton.requestFocusInWindow();
		else
			internetLocField.requestFocusInWindow();
		update();
	}

	private boolean isFileProtocol() {
		// Identity comparison, so only the registry's own file protocol instance counts.
		if (protocol == ProtocolRegistry.instance().getFileProtocol())
			return true;
		return false;
	}

	private boolean isNoImageSelected() {
		if (protocol == null)
			return true;
		return false;
	}

	@Override
	public void performOKAction() {
		// The stored flag is only written to an image the manager knows for imageSource.
		if (imageManager.getImage(imageSource) != null)
			imageManager.getImage(imageSource).setStored(isCopyPics);
		dialog.getDialogState().value = ReturnState.State.OK;
		dialog.setVisible(false);
		dialog.dispose();
	}

	@Override
	public boolean canPerformOKAction() {
		// OK is allowed in no-image mode, or when either a source or a list selection exists.
		if (isNoImageSelected() || imageSource != null 
				|| imageList.getValue() != null)
			return true;
		return false;
	}

	@Override
	public void performCancelAction() {
		// imageSource is cleared first so it holds no choice after a cancel.
		imageSource = null;
		dialog.getDialogState().value = ReturnState.State.Cancel;
		dialog.setVisible(false);
		dialog.dispose();
	}	

	public HtmlHandler getHtml() {
		if (isFileProtocol()) {

			// An existing file always wins over the thumbnail selection.
			if (fileLocation != null && fileLocation.exists())
				return new HtmlHandler( fileLocation, text, HtmlHandler.Type.IMAGE);
			else if (imageList == null || imageList.getValue() == null)
				return null;
			else  {
				SubxImage image = imageList.getValue();
				if (fileLocation != null && !fileLocation.getAbsolutePath().equals(image.getSource().substring(7)))
					return null;
				return new HtmlHandler(imageList.getValue(), text);
			}
		} else if (isNoImageSelected())
			return null;
		// URL mode needs a non-empty address; an empty string gives null, as no image does.
		return inetLocation != null && inetLocation.length() > 0 ? 
				new HtmlHandler(inetLocation, text, 
						ProtocolRegistry.instance().getHTTPProtocol(), HtmlHandler.Type.IMAGE) 
						: null;
	}

}
