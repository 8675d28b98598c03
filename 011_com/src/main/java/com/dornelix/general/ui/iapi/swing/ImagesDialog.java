/*
 * Runs a modal dialog in which the user picks images in one of three ways: semicolon-separated
 * internet URLs, semicolon-separated local paths typed or chosen with a file chooser, or
 * thumbnails of the images the image manager already knows. The static entry point builds the
 * dialog and waits while it is shown. On OK it turns whichever text source is filled in, or else
 * the clicked thumbnails, into a list of images together with the chosen orientation. The field
 * enabledField decides which radio button is on, which text field is enabled, whether Browse works
 * and where focus goes. The images list is shared by the dialog and every thumbnail panel, and
 * each panel adds or removes its own image as it is toggled.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.value.IImageManagerClient;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.SubxUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Specify images by internet URL, by local file, or by choosing from the known images.
 */
public class ImagesDialog extends DialogContentPane {
    /**
     * The three sources a result can come from; enabledField holds the one that is currently
     * active.
     */
    private enum Type {
        url, 
        file, 
        image
    }

    /**
     * Written by the radio buttons and by thumbnail clicks, and read by the radio buttons'
     * getValue, the text fields' getEnabled and updateFocus. It starts as file when no images were
     * preselected, otherwise as image.
     */
    protected Type enabledField;
    
    /**
     * Result of the dialog: the chosen images and their orientation.
     * <code>isLeftToRight</code> <code>false</code> indicates top-to-bottom.
     */
    public static class ImagesList {
        public boolean isLeftToRight;
        public List<SubxImage> images;
        ImagesList(boolean isLeftToRight, List<SubxImage> images){
        	this.isLeftToRight = isLeftToRight;
        	this.images = images;
        }
    }
    
    /**
     * Presents a dialog to prompt (and return) values for images
     * @param parentComp component 
     * @param currentValues images selected initially, may be null
     * @return the values of images, null if user pressed cancel.
     */
    public static ImagesList showImgsDialog(Component parentComp, ArrayList<SubxImage> currentValues) {
    	
    	// Found from the parent component; it decides which XImageManager the dialog uses for the
    	// known images and for resolving URLs.
    	IImageManagerClient client = SubxUtilities.findImageManagerClient(parentComp);
    	
    	// Drops duplicates while keeping first-seen order, e.g. [a, b, a] becomes [a, b].
    	// Deselecting a thumbnail removes only one occurrence, so without this a duplicate would
    	// stay selected.
    	if (currentValues!=null)
    		currentValues = CollectionUtilities.createArrayList(new LinkedHashSet<SubxImage>(currentValues));
    	
        SubxDialog parentDialog = SubxDialog.createDialog(parentComp,
                Messages.getString("ImagesDialog_DialogTitle"), true);
        
        ImagesDialog imgsDialog = new ImagesDialog(parentDialog, client,
                Messages.getString("ImagesDialog_Instructions"), currentValues);
        
        // Only performOKAction in this class sets the state to OK, so any other way of closing the
        // dialog makes this method return null.
        parentDialog.setDialogState(new DialogState(null));
        parentDialog.setContentPane(imgsDialog);
        parentDialog.pack();
        parentDialog.centerToOwner();
        // The packed size becomes the minimum, so the dialog can be enlarged but not shrunk below
        // its first layout.
        parentDialog.setMinimumSize(parentDialog.getSize());

        // Called only now because it uses imageList and browseBtn, which exist only once the
        // constructor has finished; it also sets Browse's initial enabled state for the starting
        // source.
        imgsDialog.updateFocus();

        // The result is read right after this call, which relies on the dialog being modal so that
        // the call waits until OK or Cancel hides it.
        parentDialog.setVisible(true);

        if (parentDialog.getDialogState().value == ReturnState.State.OK) {
        	List<SubxImage> imgs = CollectionUtilities.createArrayList();
        	
        	// The text fields, not the selected radio button, decide the source. Non-empty URL
        	// text wins, then non-empty file text, and the clicked thumbnails are returned only
        	// when both fields are empty.
        	if(!imgsDialog.internetLocField.getText().isEmpty()) {
        		// Each ';'-separated entry becomes one image, e.g. "a.png;b.png" yields two.
        		// HtmlHandler gets the HTTP protocol for each entry, and the manager resolves the
        		// resulting URL.
        		for(String s: imgsDialog.internetLocField.getText().split(";")){
	        		HtmlHandler handler = new HtmlHandler(s,
		                    "", ProtocolRegistry.instance().getHTTPProtocol(), HtmlHandler.Type.IMAGE);
	        		imgs.add(imgsDialog.imageManager.getImage(handler.getUrl()));
        		}
        	} else if(!imgsDialog.fileLocField.getText().isEmpty()) {
        		// Same as the URL branch but with the file protocol, so paths that Browse joined
        		// with ';' are split back into one image per file.
        		for(String s: imgsDialog.fileLocField.getText().split(";")){
	        		HtmlHandler handler = new HtmlHandler(s,
		                    "", ProtocolRegistry.instance().getFileProtocol(), HtmlHandler.Type.IMAGE);
	        		imgs.add(imgsDialog.imageManager.getImage(handler.getUrl()));
        		}
        	}
        	else{
        		// Only images picked from the thumbnails get the store checkbox value; URL and
        		// file results are returned as the manager gives them.
        		for(SubxImage i: imgsDialog.images){
        			i.setStored(imgsDialog.isCopyPics);
        			imgs.add(i);        			
        		}    		
        	}
        		
        	return new ImagesList(imgsDialog.isLeftToRight, imgs);
        }

        // Reached on Cancel or on any close other than OK.
        return null;
    }

    /**
     * Internet URL address
     */
	protected String internetUrls = "";
    /**
     * File URL address
     */
	protected String fileUrls = "";
    /**
     * Button selecting for internetLocField.
     */
	protected RadioButton internetLocButton;
    /**
     * Text field of internet url
     */
	protected TextField<String> internetLocField;
    /**
     * Button selecting the file field.
     */
	protected RadioButton fileLocButton;
    /**
     * Text field inputting file url address
     */
	protected TextField<String> fileLocField;
    /**
     * Button offering browsing
     */
	protected JButton browseBtn;
    /**
     * list of known images
     */
	protected ImageList imageList;
    /**
     * Whether the images are laid out left-to-right; <code>false</code> indicates top-to-bottom.
     */
	protected boolean isLeftToRight;
    /**
     * {@link RadioButton}used by user to determine the images's position whether left-to-right.
     */
	protected RadioButton leftToRight;
    /**
     * {@link RadioButton} used by user to determine the images's position whether top-to-bottom.
     */
	protected RadioButton topToBottom;
    /**
     * {@link CheckBox} used by user to determine whether store the picture
     */
	protected CheckBox copyPicsBox;
    /**
     * whether the chosen images are stored
     */
	protected boolean isCopyPics = true;
    
	XImageManager imageManager;
	
	List<SubxImage> images = new ArrayList<SubxImage>();

    /**
     * Joins the sources of the given images, files or strings with ';'
     */
    protected String init(Object[] objs) {
    	// Stays null until the first element is seen, so an empty array returns "" and no
    	// separator is ever written first.
    	StringBuffer dest = null;
    	boolean firstTime = true;
    	for (Object obj : objs) {
    		String str;

    		// A SubxImage gives its source and a File gives its path; anything else is cast to
    		// String, so any other type throws ClassCastException.
    		if (obj instanceof SubxImage)
    			str = ((SubxImage)obj).getSource();
    		else if (obj instanceof File)
    			str = ((File)obj).getPath();
    		else
    			str = (String)obj;

    		// The first element starts the buffer, and each later element is preceded by ';', e.g.
    		// {a, b, c} gives "a;b;c".
    		if (firstTime) {
    			dest = new StringBuffer(str);
    			firstTime = false;
    		}
    		else {
    			dest.append(';');
    			dest.append(str);
    		}
    	}
    	return dest == null ? "" : dest.toString();
    }

	protected void init(ArrayList<SubxImage> imgs, IImageManagerClient client){
    	// Uses a shallow clone, so toggling thumbnails changes the dialog's list and leaves the
    	// caller's ArrayList untouched.
    	this.images = (List<SubxImage>)ObjectUtilities.cast(imgs.clone());
    	// With nothing preselected the dialog opens in file mode; otherwise it opens in image mode
    	// so the preselected thumbnails count.
    	enabledField = images.isEmpty()?Type.file:Type.image;
	}
    
    protected ImagesDialog(SubxDialog parentDialog, 
    					   IImageManagerClient client, 
    					   String message, 
    					   ArrayList<SubxImage> currentValues) {
        super(parentDialog);
        
        // Must be set before ImageList is built below, because the ImageList constructor asks
        // imageManager for the known images.
        this.imageManager = XImageManager.cFactory.getInstance(client);
        
        // A null list is replaced by an empty one, so init always receives a list and the dialog
        // then starts in file mode.
        if (currentValues==null)
        	currentValues = CollectionUtilities.createArrayList();
        
        // Must run before the thumbnails are created, because each ImagePanel marks itself
        // selected when images contains its image.
        init(currentValues, client);

        // The first column holds the radio buttons and does not grow; the fields sit 4 pixels to
        // its right.
        WidgetPanel mainPnl = new WidgetPanel(new MigLayout("insets dialog, gapy 6", "[grow 0]4[]"));

        // Label
        JLabel urlL = new JLabel(message);
        mainPnl.add(urlL, "spanx, wrap");

        // internet url field
        this.internetLocButton =  new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("ImagesDialog_UrlLabel")) { // click button
            // The clicked value is ignored: selecting this button always switches the source to
            // URL and moves the focus.
            protected void setValue(Boolean value) { 
            	enabledField = Type.url;
            	updateFocus();
            }
            protected Boolean getValue() { return enabledField==Type.url; }
        });
        this.internetLocButton.setName("url-choice");
        mainPnl.add(this.internetLocButton);
        this.internetLocField = new TextField<String>(new AbstractValueAction<String>() {
            protected void setValue(String value) { internetUrls = value;}
            protected String getValue() { return internetUrls; }
            // The field is enabled only while the URL source is active. Its text stays in
            // internetUrls either way and still takes precedence at OK if it is non-empty.
            protected boolean getEnabled() { return enabledField == Type.url; }
        }, true);
        this.internetLocField.setName("url-field");
        mainPnl.add(this.internetLocField, "growx, pushx, span, width :300:, wrap");

        // local file field
        this.fileLocButton =  new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("ImagesDialog_FileLabel")) { // click button
            protected void setValue(Boolean value) { 
            	enabledField = Type.file;
            	updateFocus();
            }
            protected Boolean getValue() { return enabledField==Type.file; }
        });
        this.fileLocButton.setName("file-choice");
        mainPnl.add(this.fileLocButton);
        this.fileLocField = new TextField<String>(new AbstractValueAction<String>() {
            protected void setValue(String value) { fileUrls = value;}
            protected String getValue() { return fileUrls; }
            // Enabled only in file mode; paths that are typed or browsed are kept in fileUrls.
            protected boolean getEnabled() { return enabledField == Type.file; }
        }, true);
        this.fileLocField.setName("file-field");
        mainPnl.add(this.fileLocField, "growx, pushx");

        // Browse Button
        this.browseBtn = new JButton("Browse...");
        this.browseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

            	File[] files = null;

                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);

                // The chooser's return value is not used. The selection read next replaces
                // fileUrls, joined with ';', and an empty array gives "".
                UIUtilities.showFileChooser(chooser, JFileChooser.OPEN_DIALOG, ImagesDialog.this);

                files = chooser.getSelectedFiles();

                fileUrls = init(files);
                update();
            }
        });
        this.browseBtn.setName("browse-button");
        mainPnl.add(this.browseBtn, "wrap");
        
        
        imageList = new ImageList();
        imageList.setBorder(new LineBorder(Color.gray));
        imageList.setName("image-panel");
		// Thumbnails sit in one row that scrolls only sideways. The horizontal bar is always
		// shown, so the pane's height stays the same whether or not the row overflows.
		JScrollPane sp = new JScrollPane(imageList, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Only the preferred width is forced to 200 and the height is kept; the wmin 300
		// constraint still holds the pane at least 300 wide.
		sp.setPreferredSize(new Dimension(200, sp.getPreferredSize().height));
		mainPnl.add(sp, "growx, pushx, wrap, wmin 300, span");
		
        // Left-to-right is the default. It is set before the orientation buttons are built, since
        // they read it through getValue.
        this.isLeftToRight = true;
        // select orientation radioButtons
        leftToRight =  new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("ImagesDialog_LeftToRightLabel")) { // click button
            protected void setValue(Boolean value) { isLeftToRight = value;}
            protected Boolean getValue() { return isLeftToRight; }
        });
        leftToRight.setName("leftToRight-choice");       
        
        topToBottom = new RadioButton(new AbstractValueAction<Boolean>(Messages.getString("ImagesDialog_TopToBottomLabel")) { // click button
            // Both buttons share one flag: choosing top-to-bottom with true stores false. Their
            // getValue results are therefore always opposite.
            protected void setValue(Boolean value) { isLeftToRight = !value;}
            protected Boolean getValue() { return !isLeftToRight; }
        });
        topToBottom.setName("topToBottom-choice"); 
        
        JPanel orientationPanel = new JPanel();
        orientationPanel.add(new JLabel(Messages.getString("ImagesDialog_OrientationLabel")));
        orientationPanel.add(leftToRight);
        orientationPanel.add(topToBottom);
        
        mainPnl.add(orientationPanel, "span, align center, wrap");
        
        
        // select whether or not copy the pictures
        this.copyPicsBox = new CheckBox(new AbstractValueAction<Boolean>(Messages.getString("ImagesDialog_StoreCheckBox")) {
        	protected void setValue(Boolean value) {isCopyPics = value;}
        	protected Boolean getValue() {return isCopyPics;}
        });
        this.copyPicsBox.setName("store-switch");
        mainPnl.add(copyPicsBox, "span, align center, wrap");

        add(mainPnl, "Center");

        // OK and Cancel buttons
        AbstractSubxAction[] obtnDescs = { createOKAction(), createCancelAction() };

        MigButtonPanel obtnPnl = new MigButtonPanel.HorizontalButtonPanel(obtnDescs, 0, false,"ok, cancel");
        // The first entry of obtnDescs is the OK action, so OK becomes the default button.
        setDefaultButton(obtnPnl.getButtons()[0]);
        mainPnl.add(obtnPnl, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

        mainPnl.update();

    }
    
    /**
     * In URL and file modes every thumbnail is deselected, which also empties images, so switching
     * to a typed source drops any thumbnail choice. Browse is enabled only in file mode.
     */
    protected void updateFocus() {   
        if(enabledField==Type.url) {
        	imageList.deselectAll();
        	this.browseBtn.setEnabled(false);
        	this.internetLocField.requestFocusInWindow();
        }
        else if(enabledField==Type.file) {
        	imageList.deselectAll();
        	this.browseBtn.setEnabled(true);
        	this.fileLocField.requestFocusInWindow();
        }
        else {
        	// Image mode keeps the current thumbnail selection and only moves the focus to the
        	// list.
        	this.browseBtn.setEnabled(false);
        	this.imageList.requestFocusInWindow();
        }       
    }

    // set the ReturnState of dialog as OK, and exit from dialog.
    public void performOKAction() {
        // The state is set before the dialog is hidden, because hiding lets showImgsDialog
        // continue and read it.
        dialog.getDialogState().value = ReturnState.State.OK;
        dialog.setVisible(false);
        dialog.dispose();
    }
    // set the ReturnState of dialog as Cancel, and exit from dialog.
    public void performCancelAction() {
        // Any value other than OK makes showImgsDialog return null.
        dialog.getDialogState().value = ReturnState.State.Cancel;
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * A row of thumbnails, one for each image the manager knows, or a single placeholder label
     * when it knows none.
     */
    class ImageList extends JPanel { 
    	
    	public ImageList() {
	    	// This local list holds every known image. The images used in deselectAll and
	    	// ImagePanel is the dialog's selection field.
	    	List<SubxImage> images = imageManager.getImages();   	

	    	int imageNum = images.size();
	    	
	    	if(imageNum != 0) {    		
		    	for(int count = 0; count < imageNum; count ++) {
		    		SubxImage image = images.get(count);
		        	add(new ImagePanel(image));
		    	}
	    	}
	    	else { //If there are no images, show a label.
	    		JLabel label = new JLabel(Messages.getString("ImageDialog_NoImagesLabel"));
	    		// The height of 48 matches a thumbnail's height, so the scroll area keeps the same
	    		// size with or without images.
	    		label.setPreferredSize(new Dimension(label.getPreferredSize().width, 48));
	    		Font f = FontPreferences.getDefaultFont().deriveFont(Font.ITALIC);
	    		label.setFont(f);
	    		label.setAlignmentX(0.5f);
	    		label.setAlignmentY(0.5f);
	    		add(label);
	    	}
    	}
    	
       void deselectAll() {  
    		// An empty selection means no panel is selected, so there is nothing to clear.
    		if (images.isEmpty())  
    			return;
 
    		for (Component comp: getComponents()) {
        		// Skips the placeholder label, which is not an ImagePanel.
        		if (!(comp instanceof ImagePanel))
        			continue;
        		ImagePanel ip = (ImagePanel)comp;
        		ip.selected = false;
        		// update also removes the image from the dialog's selection, besides restyling the
        		// panel.
        		ip.update();
        	}	
    	}
    	/**
    	 * One clickable 64 by 48 thumbnail; a lowered bevel marks it as selected and a raised
    	 * bevel as not selected.
    	 */
    	class ImagePanel extends JPanel {
    		private SubxImage   image;
    		private int		    defaultIconWidth = 64;
    		private int		    defaultIconHeight = 48;
    		boolean          selected;

    		ImagePanel(SubxImage image) {
    			this.image = image;   
    			// Preselected when the dialog's selection, cloned from the caller's values,
    			// contains this image by equals.
    			selected = images.contains(image);
  
    			setBackground(Color.white);
    			addMouseListener(new MouseAdapter(){
    				// A click toggles the selection, switches the dialog to image mode and moves
    				// focus to the list. Text already in the URL or file field is kept and still
    				// takes precedence at OK.
    				public void mouseClicked(MouseEvent e) {    	    			
    					selected = !selected;
    					update();
    					enabledField = Type.image;
    					ImagesDialog.this.update();
    					updateFocus();
    				}
    			});

    			// Applies the initial border and, for a preselected image, makes sure it is in the
    			// selection.
    			update();
    		}

    		void update() {
    			if (selected) {
    				setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));	    				
    				// The contains check keeps the selection free of duplicates when update runs
    				// on a panel that is already selected.
    				if (!images.contains(image))
    					images.add(image);
    			}
    			else {
    				setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    				// Removes one occurrence; because the list has no duplicates, this clears the
    				// image entirely.
    				images.remove(image);
    			}

    			repaint();
    		}

    		/**
    		 * Fixed size whatever the image's size; paintComponent scales the image into this box.
    		 */
    		public Dimension getPreferredSize() {
    			return new Dimension(defaultIconWidth, defaultIconHeight);
    		}

    		public void paintComponent(Graphics g) {
    			super.paintComponent(g);
        	
    			// Scale the image to the icon size keeping its aspect ratio,
    			// and center it in the icon area.
    			int imgWidth  = image.getWidth();
    			int imgHeight = image.getHeight();
    			double iconWidthRatio = (double)imgWidth / defaultIconWidth;
    			double iconHeightRatio = (double)imgHeight / defaultIconHeight;
    			int height;
    			int width;
    			// The larger ratio decides which side fills the box. 128x48 gives ratios 2 and 1,
    			// so width 64 and height 48/128*64 = 24. 32x96 gives 0.5 and 2, so height 48 and
    			// width 32/96*48 = 16. Smaller images are scaled up the same way.
    			if (iconWidthRatio > iconHeightRatio) {
    				height = (int)((double)imgHeight / imgWidth * defaultIconWidth);
    				width = defaultIconWidth;
    			}
    			else {
    				width = (int)((double)imgWidth / imgHeight * defaultIconHeight);
    				height = defaultIconHeight;
    			}
            
    			// Centers the scaled image: for 64x24 ypos is (48-24)/2 = 12 and xpos is 0; for
    			// 16x48 xpos is 24 and ypos is 0.
    			int xpos = Math.max(0, (defaultIconWidth - width) / 2);
    			int ypos = Math.max(0, (defaultIconHeight - height) / 2);
            
    			// With a null observer, no repaint is requested if the image data is still
    			// loading.
    			g.drawImage(image.getImage(), xpos, ypos, width, height, null);
    		}
    	}
    } 
}
