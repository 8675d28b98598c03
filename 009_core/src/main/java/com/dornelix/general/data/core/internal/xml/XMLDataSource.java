package com.dornelix.general.data.core.internal.xml;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.context.IFileFinderContext;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.privilege.FileCanRead;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLStringArrayTag;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.xml.AbstractXMLDataSource;
import com.dornelix.general.data.core.iapi.xml.XXMLDataSource;
import com.dornelix.general.data.core.internal.Plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An XML data source reading its data from a URL. Also keeps a list of
 * recently used URLs.
 */
public class XMLDataSource extends AbstractXMLDataSource implements XXMLDataSource  {

	private static final String sLoggerName = "com.sytalin.datalink.core.api.source.xml.XMLDataSource"; //$NON-NLS-1$
	
    //---------------------
    // Favorites management
    //---------------------
    
	//The configuration file in which information about our historical choices
	//is retained
	private static final String sHistoricalURLInfoFile = "xmlfavorites.xml"; //$NON-NLS-1$
	
	/**
	 * Written as a "urls" element holding one "url" element per entry.
	 */
	private static final XMLTag sURLListTag = new XMLStringArrayTag("urls","url"); //$NON-NLS-1$ //$NON-NLS-2$
	
	//A list of historical URLs
	private static List<URL> historicalURLList = new ArrayList<URL>();
	
	static {
        
        // Entries from every dynamic scope are appended in turn, so a URL listed in two scopes
        // appears twice.
        ConfigurationScope[] allDynamicScopes = ConfigurationScope.getAllDynamicScopes();
        
        for( int ct = 0; ct < allDynamicScopes.length; ct++ ) {
            ConfigurationScope scope = allDynamicScopes[ct];
            IConfiguration config = IConfiguration.cFactory.create();
            
            InputStream input = null;
            if (scope.equals(ConfigurationScope.UserScope)) {
                input = config.getUserConfigurationNode(Plugin.getNamespace(), sHistoricalURLInfoFile).getInputStream();
            }
            else {
                input = config.getSystemConfigurationNode(Plugin.getNamespace(), sHistoricalURLInfoFile).getInputStream();
            }
            if (input!=null) {
                // A malformed entry is reported through SoftException, and the remaining entries
                // are still read.
                List<String> list = (List) XMLFileReader.readFile(XMLDataSource.sURLListTag, new InputStreamReader(input));
                for( int ct2 = 0; ct2 < list.size(); ct2++ ) {
                    String string = list.get(ct2);
                    try {
                        URL url = new URL(string);
                        XMLDataSource.historicalURLList.add(url);
                    }
                    catch (MalformedURLException e1) {
                        SoftException.raise(sLoggerName, e1.getMessage(), e1);
                    }
                }
            }
        }
    }
	
	//The source of data for this object
	private URL source;
	//Used for determining changes to the file
	private long fileModifiedDate = -1;

	/** 
	 * Constructs a new XML data source 
	 */
	public XMLDataSource() {
		super();
	}
	
	/**
	 * A list of fields that are interesting for printing. Used for providing
	 * a bit more information for this source than just the label. Typically, 
	 * we're interested in values.
	 * 
	 * @return a list containing values to be included in a Description
	 */
	public Field[] getDescription() {
		// Needs a source and column definitions; with no source set, source.toString() throws
		// NullPointerException.
		return new Field[] {
				new Field( Messages.getString("XMLDataSource_Field1"), null ), //$NON-NLS-1$
				new Field( Messages.getString("XMLDataSource_Field2"), this.source.toString() ), //$NON-NLS-1$
				new Field( Messages.getString("XMLDataSource_Field3"), String.valueOf(this.columnDefs.size()) ), //$NON-NLS-1$
		};
	}
	
	/**
	 * Extracts a File reference, if it makes sense. Null otherwise
	 * @return a File reference if it makes sense. Null otherwise.
	 */
	public File getFile() {
	    // Any protocol starting with "file" is treated as a local file.
	    if (this.source!=null && this.source.getProtocol().startsWith("file")) { //$NON-NLS-1$
	        //The URL path may contain percent encoded spaces; undo this
	        return new File(XMLDataSource.urlDisencode(this.source.getPath()));
	    }
				
	    return null;
	}	
	
	/**
	 * Only "%20" is decoded; other percent escapes stay as they are.
	 */
	private static String urlDisencode(String url) {        
        //Only encoded spaces are decoded
        return url.replaceAll("%20"," "); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * A missing or unreadable file is replaced through the thread's file finder context, asking
	 * until a usable file comes back. A null answer cancels the operation. Without a context the
	 * operation fails. The replacement becomes the new source, which resets the data.
	 */
	private void ensureFileExists() {
		File file = getFile();
		if (file!=null) {
			if ( ! AccessController.doPrivileged(new FileExists( file)).booleanValue() 
					|| ! AccessController.doPrivileged(new FileCanRead( file)).booleanValue() 				
			) {
		        IFileFinderContext ctx = XThreadContext.cInstance.getContextObject(IFileFinderContext.class);
		        if (ctx!=null) {
		            File newFile = file;
		            while ( 
		                    ! AccessController.doPrivileged(new FileExists( newFile)).booleanValue()
						||  ! AccessController.doPrivileged(new FileCanRead( newFile)).booleanValue()
		            ) {
		                // Always asks with the original file, not the last rejected candidate.
		                newFile = ctx.findReplacementFile(file);
		                if ( newFile == null ) {
		                    throw new OperationCanceledException("Could not find file: " + file); //$NON-NLS-1$
		                }		                
		            }
		            
					try {
						_setSource( newFile.toURI().toURL() );
					} 
					catch (MalformedURLException e) {
						SoftException.raise(sLoggerName, e.getMessage(), e);	
					}
		        }
		        else {
		            throw new OperationFailedException( "Could not find file: " + file ); //$NON-NLS-1$
		        }				
			}			
		}
	}

	/**
	 * Binds a file to the source
	 * @param file 
	 * @throws FileNotFoundException
	 */
	public void setFile(File file) throws FileNotFoundException {
		// Rebinding is skipped only when the decoded source path equals the file's absolute path
		// and the modification time is unchanged. A changed time forces a reset, so the data is
		// read again.
		if ( 
		        file == null
		    ||  this.source == null
		    || ! XMLDataSource.urlDisencode(this.source.getPath()).equals( file.getAbsolutePath() )
		    || this.fileModifiedDate != file.lastModified() 
		) {
			if (file!=null) {
				try {
					// Only existence is checked here; readability is checked later in
					// ensureFileExists.
					if ( ! AccessController.doPrivileged(new FileExists( file)).booleanValue()) {
					        throw new FileNotFoundException(
	                            Printf.format( 
	                            			Messages.getString("XMLDataSource4"), //$NON-NLS-1$
	                                        new Object[] {file.getName()}
	                            )
	                    );						
					}
					
					// _setSource resets the data before the new modification time is recorded.
					_setSource( file.toURI().toURL() );
					
					//Remember the last modified date of the file
					this.fileModifiedDate = file.lastModified();
				}
				catch (MalformedURLException e1) {
					SoftException.raise(sLoggerName, e1.getMessage(), e1);	
				}
			}
			else {
				// Clears the source; fileModifiedDate keeps its old value.
				_setSource( null );
			}
		}
		
	}

	/**
	 * Gets the URL source location
	 */
	public URL getSource() {
		return this.source;
	}

	public void setSource(URL source) {
		// fileModifiedDate is left as it was, so a later setFile compares against the last bound
		// file's time.
		_setSource( source );
	}
	
	/**
	 * Before using a new source, add it to the historical set.
	 */
	public synchronized void saveURL( URL url )
	{
	    // Removed first so a repeated URL moves to the front instead of appearing twice.
	    // URL.equals may resolve host names.
	    synchronized (XMLDataSource.historicalURLList) {
	    XMLDataSource.historicalURLList.remove( url );
		
		if ( url != null ) {
		    XMLDataSource.historicalURLList.add( 0, url );
		    
	        // Adding an eleventh entry drops the one at index 10.
	        while( XMLDataSource.historicalURLList.size() > 10 ) {
	            XMLDataSource.historicalURLList.remove( 10 );
	        }		    
		}	    
	    }
	}
	
	
	/**
	 * Sets the source and resets this data source
	 */
	protected void _setSource(URL source) {
		// reset discards data read from the old source.
		this.source = source;
		//Need to reset, forcing the iterator building process to continue
		reset();
	}

    /**
     * Determines if it is capable of getting input
     */
    protected boolean canGetInput() {
        
        if (this.source != null) {
            return true;
        }
        else {
            return false;
        }
    }

	/**
	 * Gets an input stream
	 */
	protected InputStream getInput() throws IOException {
		InputStream stream = null;
		if (this.source != null) {
	    	// May swap the source for a replacement file before the stream is opened.
	    	ensureFileExists();		

			stream = this.source.openStream();
		} 
		return stream;
	}
	
    /**
     * Returns the shared live list, not a copy.
     */
    public synchronized List<URL> getHistoricalURLs() {
    	return historicalURLList;
    }
    
    /**
     * Saves the current source into the list first, then writes the list to the first scope that
     * supplies an output stream. An IOException moves on to the next scope.
     */
    public synchronized void storeHistoricalURLInfo() {
        
        boolean success = false;
        
        //Be sure to save off the last entered into the historical
        //list
        this.saveURL(this.source);
        
        ConfigurationScope[] allDynamicScopes = ConfigurationScope.getAllDynamicScopes();
        
        for( int ct = 0; ct < allDynamicScopes.length && !success; ct++ ) {
            try {
                ConfigurationScope scope = allDynamicScopes[ct];
                IConfiguration config = IConfiguration.cFactory.create();
                OutputStream output = null;
                if (scope.equals(ConfigurationScope.UserScope)) {
                    output = config.getUserConfigurationNode(Plugin.getNamespace(), sHistoricalURLInfoFile).getOutputStream();
                }
                else {
                    output = config.getSystemConfigurationNode(Plugin.getNamespace(), sHistoricalURLInfoFile).getOutputStream();
                }
                
                if (output!=null) {
                    OutputStreamWriter writer = new OutputStreamWriter(output);
                    try {
                        synchronized (XMLDataSource.historicalURLList) {
                            XMLFileWriter.writeFile(XMLDataSource.historicalURLList, writer, sURLListTag);
                        }
                    }
                    finally {
                        writer.close();
                    }
                    success = true;                    
                }
                
            }
            catch (IOException e) {		    
                SoftException.raise(sLoggerName, e.getMessage(), e);	
            }    
            	                        
        }
    }
    
	/** Key for the url, get and set */
	protected static final String sURLKey = "url"; //$NON-NLS-1$
        
	public void readConfiguration(Map<String, Object> map, Object inContext) {
		// The value must be a String; any other type throws ClassCastException.
		String url = (String) map.get(sURLKey); 
		if (url != null) {
		    try {
		        setSource(new URL(url));
		    } 
			catch (MalformedURLException e1) {
			    SoftException.raise(sLoggerName, e1.getMessage(), e1);	
			}
		}
		// Runs after the source is set, so the superclass sees the new source.
		super.readConfiguration( map, inContext );
	}

	public void storeConfiguration(Map<String, Object> map, Object inContext) {
		super.storeConfiguration( map, inContext );
		
		// Column definitions are stored as one comma-joined string.
		map.put("columns", StringUtilities.join( getColumnDefinitions(), "," ) ); //$NON-NLS-1$ //$NON-NLS-2$

		if (this.source!=null) { 
			// Stored in external form so readConfiguration can rebuild it with new URL.
			map.put(sURLKey, this.source.toExternalForm() );
		}			
	}

	public void shutdown() {
		// Drops loaded data but keeps the source and column definitions.
		reset();
	}
	
	public boolean canGetData() {
		return canGetInput();
	}
	
	public boolean isUpdatable() {
		//Same as input-based
		return canGetInput();
	}
	
    public boolean isCancelable() {
    	return true;
    }
    

    @Override
    public boolean hasPreviewData() {
    	return false;
    }

    @Override
    public ITwoDimensionalData getPreviewData() throws IOException {
	    return null;
    }

    
	@Override
    public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory() {
    	// The factory is looked up through the registry, not held by the source.
    	return TwoDimensionalDataSourceRegistry.instance().findFactory(this);
    }
}
