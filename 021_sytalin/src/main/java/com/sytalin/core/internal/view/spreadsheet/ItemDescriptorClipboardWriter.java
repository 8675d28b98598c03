/*
 * Copies a selection of item descriptors out as HTML, plain text and CSV to the system clipboard,
 * or as one column of raw spreadsheet data to the application clipboard. The writer keeps its own
 * clone of the selection and hands it to a per-format Transferable. Each of these builds its
 * string by visiting the selected descriptors in traversal order. On the system clipboard every
 * flavor is registered with its writer before setContents, and copyComplete runs afterwards. Loss
 * of system ownership is passed on to the application clipboard.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.StringTransferable;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ItemDescriptorClipboardWriter implements ApplicationClipboardOwner {
    
    /**
     * Key under which getApplicationData's grid is posted, so readers of the application clipboard
     * can ask for descriptor data by type.
     */
    public static final ApplicationClipboard.Type<RawSpreadsheetData> cItemDescriptorType = ApplicationClipboard.Type.create("ItemDescriptor");
    
    protected ItemDescriptorSelection   selection;

    public ItemDescriptorClipboardWriter(ItemDescriptorSelection selection) {
        // Stores a clone, not the caller's object, so later changes the caller makes to its
        // selection do not affect what this writer produces.
        this.selection = selection.clone();
    }

    public static DataFlavor[] getSupportedDataFlavors() {
		DataFlavor[] htmlFlavors = DescriptorHTMLWriter.getSupportedFlavors();
		DataFlavor[] textFlavors = DescriptorTextWriter.getSupportedFlavors();
		// The single extra slot holds the CSV flavor. For example, 2 HTML and 1 text flavors give
		// a length of 4, with CSV at index 3.
		DataFlavor[] flavors = new DataFlavor[htmlFlavors.length + textFlavors.length + 1];
		
		int	i = 0;
		for(int j = 0; j < htmlFlavors.length; j++)
			flavors[i++] = htmlFlavors[j];
		for(int j = 0; j < textFlavors.length; j++)
			flavors[i++] = textFlavors[j];
        flavors[i] = CSVDataFlavor.cCSVDataFlavor;
		
		return flavors;
	}

    public static boolean supportsFlavor(DataFlavor flavor) {
        if (DescriptorHTMLWriter.supportsFlavor(flavor))
            return true;
        if (DescriptorTextWriter.supportsFlavor(flavor))
            return true;
        if (CSVDataFlavor.cCSVDataFlavor.equals(flavor))
            return true;
        
        return false;
    }

	/**
	 * The checks run in order HTML, text, CSV, so the first writer that claims the flavor serves
	 * it. A flavor none of them claims falls through to UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) 
		throws UnsupportedFlavorException {
        try {
            if (DescriptorHTMLWriter.supportsFlavor(flavor)) {
                DescriptorHTMLWriter htmlWriter = new DescriptorHTMLWriter(selection);
                return htmlWriter.getTransferData(flavor);
            }
    
            if (DescriptorTextWriter.supportsFlavor(flavor)) {
                DescriptorTextWriter textWriter = new DescriptorTextWriter(selection);
                return textWriter.getTransferData(flavor);
            }

            if (CSVDataFlavor.cCSVDataFlavor.equals(flavor)) {
                DescriptorCSVWriter csvWriter = new DescriptorCSVWriter(selection);
                return csvWriter.getTransferData(flavor);
            }
        } catch (IOException e) {
            // IOException is rethrown unchecked, carrying only its message plus a suffix, because
            // this signature declares only UnsupportedFlavorException.
            throw new RuntimeException(e.getMessage() + " while getting Transfer Data");
        }
        
		throw new UnsupportedFlavorException(flavor);	
	}

    public void writeToSystemClipboard() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        SubxTransferableCollection transferableManager = new SubxTransferableCollection();
        
        gatherTransferData(transferableManager);
        
        // Passing this as owner is what makes the clipboard call lostOwnership later, when other
        // contents replace these.
        clipboard.setContents(transferableManager, this);
        copyComplete();
    }
    
    /**
     * Empty hook that subclasses can override. It runs only after the contents have been placed on
     * the system clipboard.
     */
    protected void copyComplete() {
    }
    
	/**
	 * Every flavor each writer reports is mapped to that writer, so the clipboard can later call
	 * back into the writer for whichever flavor a paste asks for.
	 */
	protected void gatherTransferData(SubxTransferableCollection transferableManager) {

        DescriptorHTMLWriter    htmlWriter  = new DescriptorHTMLWriter(selection);
        DataFlavor[]            dataFlavors = htmlWriter.getTransferDataFlavors();
        
        for ( int i = 0; i < dataFlavors.length; i++ ) {
            transferableManager.addDataFlavor(dataFlavors[i], htmlWriter);
        }
        
        DescriptorTextWriter    textWriter  = new DescriptorTextWriter(selection);
        dataFlavors = textWriter.getTransferDataFlavors();
        
        for ( int i = 0; i < dataFlavors.length; i++ ) {
            transferableManager.addDataFlavor(dataFlavors[i], textWriter);
        }
        
        // The CSV writer gets this writer's selection without its own clone, unlike the HTML and
        // text writers.
        transferableManager.addDataFlavor(CSVDataFlavor.cCSVDataFlavor, new DescriptorCSVWriter(selection));
	}

    public void writeToApplicationClipboard() {
        ApplicationClipboard    theAppClipboard = ApplicationClipboard.instance();
        
        theAppClipboard.post(cItemDescriptorType, getApplicationData(), this);
    }

    RawSpreadsheetData getApplicationData() {
        final ArrayList<Object>    descriptorValues = new ArrayList<Object>();
        
        selection.traverse(new SelectionVisitor() {
            public void visitItemDescriptor( QItemDescriptor anItemDescriptor ) {
                descriptorValues.add(anItemDescriptor.getStringValue());
            }
        });
        
        // Receives the values in traversal order, their count, and 1 as the grid's shape. Three
        // descriptors give (values, 3, 1).
        RawSpreadsheetData    rawData = RawSpreadsheetData.gridFromFields(descriptorValues, descriptorValues.size(), 1);
        
        return rawData;
    }

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// When the system clipboard passes to another owner, the application clipboard is told
		// too, so its posted data is also released.
		ApplicationClipboard.instance().lostOwnership(this);
	}

    public void lostApplicationClipboardOwnership(ApplicationClipboard clipboard, Object contents) {
    }

	public static class DescriptorCSVWriter implements Transferable {

        protected ItemDescriptorSelection   selection;
        /**
         * Built the first time getTransferData is called, then reused for every later request and
         * either representation.
         */
        protected String                    cache       = null;

        public DescriptorCSVWriter(ItemDescriptorSelection selection) {
            this.selection = selection;
        }

        /*-------------------------Implementation of Transferable-------------------------*/

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { CSVDataFlavor.cCSVDataFlavor };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(CSVDataFlavor.cCSVDataFlavor);
        }

        /**
         * Joins the descriptor string values with newline separators. Descriptors "a" and "b" give
         * "a\nb".
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            
            if (cache == null) {
                final StringBuffer    buffer = new StringBuffer();
                
                selection.traverse(new SelectionVisitor() {
                    public void visitItemDescriptor( QItemDescriptor anItemDescriptor ) {
                        buffer.append(anItemDescriptor.getStringValue());
                        buffer.append("\n");
                    }
                });
                
                //  strip off the trailing newline
                buffer.deleteCharAt(buffer.length() - 1);
                cache = buffer.toString();
            }
            
            // Stream-based flavors get the cached string's bytes in the platform default charset.
            // Any other flavor gets the String itself.
            if (flavor.getRepresentationClass() == InputStream.class)
                return new ByteArrayInputStream(cache.getBytes());
           
            return cache;
        }
    }

	public static class DescriptorTextWriter extends StringTransferable
		{
        protected ItemDescriptorSelection   selection;

        public DescriptorTextWriter(ItemDescriptorSelection selection) {
            // Passing null leaves the inherited value unset, so getTransferData knows the text
            // still has to be built.
            super(null);
            this.selection = selection.clone();
        }

		public Object getTransferData(DataFlavor flavor) 
			throws UnsupportedFlavorException, IOException
			{
            // Uses the flavor check inherited from StringTransferable.
            if (!isDataFlavorSupported(flavor))
			    throw new UnsupportedFlavorException(flavor);
            
            // The text is built once into the inherited value field and reused for later calls, in
            // the same way as the CSV writer's cache.
            if (value == null) {
                final StringBuffer    buffer = new StringBuffer();
                
                selection.traverse(new SelectionVisitor() {
                    public void visitItemDescriptor( QItemDescriptor anItemDescriptor ) {
                        buffer.append(anItemDescriptor.getStringValue());
                        buffer.append("\n");
                    }
                });
                
                //  strip off the trailing newline
                buffer.deleteCharAt(buffer.length() - 1);
                value = buffer.toString();
            }
            
            // Stream flavors get the text's bytes in the platform default charset, and any other
            // flavor gets the string.
            if (flavor.getRepresentationClass() == InputStream.class)
                return new ByteArrayInputStream(value.getBytes());
           
            return value;
            }
		}
}
