/*
 * Loads and saves the user's list of chart templates as XML, either from a given file or, when the
 * file is null, from a user-scope configuration node. Reading goes through getInputStream and the
 * root list tag. If the root yields no list, the same source is reopened and parsed as a bare list
 * of templates, and only those with a title are kept. Writing wraps the list in
 * ChartTemplatesList, which also emits a version tag, and throws RuntimeException when the target
 * cannot be opened or written. On reading, a source that cannot be opened or an IOException gives
 * an empty list instead of an exception.
 */
package com.sytalin.chart.core.iapi;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChartTemplatesData {

    private static final String sConfigurationName = "chartTemplates.xml";
    private static final String sConfigurationPath = "com.sytalin.chart.core";
        
    /**
     * Root tag of the current format: one ChartTemplatesList object holding a version and the
     * templates list.
     */
    private static final XMLTag sTemplatesRootTag = XMLTagFactory.createObjectTag ("template-list", ChartTemplatesList.class, false);
    private static final XMLTag sVersionTag = new XMLStringTag ("version");
    
    /**
     * List of template objects collected into an ArrayList; the current format nests it under the
     * root, while the older format has it as the whole document.
     */
    private static final XMLTag sTemplatesListTag = XMLTagFactory.createListTag ("templates", 
            XMLTagFactory.createObjectTag ("template", ChartTemplate.class, false), 
            ArrayList.class);
    
    /**
     * XML wrapper around the template list, used as the root object for reading and writing.
     */
    public static class ChartTemplatesList extends AbstractXMLable {
        
        private List<ChartTemplate> templateList;
        
        public ChartTemplatesList () {}
        
        public ChartTemplatesList (List<ChartTemplate>templateList) {
            this.templateList = templateList;
        }
        
        public List<ChartTemplate> getList () {
            return templateList;
        }
        
        public Object getXMLTagValue (XMLTag tag)
        throws InvalidTagException {
        
            if (tag == sVersionTag) {
                // Writing always records version 5000; on reading, setXMLTagValue pushes the
                // parsed value onto the current XMLContext under the tag-version key instead of
                // storing it.
                return 5000;
            }
        
            if (tag == sTemplatesListTag) {
                return templateList;
            }
        
            return super.getXMLTagValue (tag);
        }
    
        public List<XMLTag> getXMLTags () {
            List<XMLTag> tags = super.getXMLTags ();
            tags.add (sVersionTag);
            tags.add (sTemplatesListTag);
            return tags;
        }
        
        @SuppressWarnings("unchecked")
        public void setXMLTagValue (XMLTag tag, Object value)
        throws InvalidTagException {
        
            if (tag == sVersionTag) {
                // Integer.parseInt on the value's text throws NumberFormatException for a
                // non-numeric version.
                XMLContext.getCurrentContext().push (XMLContext.getTagVersionKey(), Integer.parseInt (value.toString()));
            }
        
            else if (tag == sTemplatesListTag) {
                templateList = (List<ChartTemplate>)value;
            }
        
            else {
                super.setXMLTagValue (tag, value);
            }
        }    
    }
    
    /**
     * Reads templates from the file, or from the configuration node when file is null; a missing
     * source, an IOException and a document in neither format all give an immutable empty list.
     */
    public static List<ChartTemplate> getTemplates (File file) {
        InputStream iStream = getInputStream (file);
        if (iStream != null) {
            try {
                Reader reader = new InputStreamReader (iStream);
           
                try {
                    // The cast expects the root tag to yield a ChartTemplatesList; a null
                    // templates list means no templates element was set, so the older format is
                    // tried.
                    ChartTemplatesList list = (ChartTemplatesList)XMLFileReader.readFile(sTemplatesRootTag, reader);
                    
                    if (list.getList () == null) {
                        // Not in the collection format...  try the list
                        List<ChartTemplate> oldTemplates = convertOldTemplates (file);
                        
                        // convertOldTemplates opens its own new stream from the same source rather
                        // than reusing this reader.
                        if (oldTemplates != null) {
                            return oldTemplates;
                        }
                        return Collections.emptyList();
                    }
                    
                    return list.getList ();
                }
            
                finally {
                    // Closing the reader also closes the underlying stream.
                    reader.close();
                }
            } 
            catch (IOException e) {
                return Collections.emptyList();
            }
        } 
    
        return Collections.emptyList();
    }
    
    /**
     * Writes the list in the current format, replacing the target's contents, with a null file
     * meaning the user configuration node; failing to open the target and IO errors both become
     * RuntimeException.
     */
    public static void persistTemplates (List<ChartTemplate> list, File file) {
        
        OutputStream oStream = null;
        boolean canWrite = true;
        
        if (file == null) {
            IConfiguration config = IConfiguration.cFactory.create();
            IConfigurationNode node = config.getConfigurationNode (ConfigurationScope.UserScope, sConfigurationPath, sConfigurationName);
            try {
                oStream = node.getOutputStream();
            } catch (IOException e) {
                throw new RuntimeException (e);
            }
            // A node that reports it cannot be written leads to the exception below even though a
            // stream was obtained.
            canWrite = node.canWrite();
        } else {
            try {
                oStream = new FileOutputStream (file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException (e);
            }
        }    
    
        if (oStream != null && canWrite) {
            try {
                Writer writer = new OutputStreamWriter (oStream);
                try {
                    ChartTemplatesList templatesList = new ChartTemplatesList (list);
                    XMLFileWriter.writeFile (templatesList, writer, sTemplatesRootTag);
               } finally {
                   writer.close();
               }
            } catch (IOException e) {
                throw new RuntimeException (e);
            }            
        } else {
            // The stream is closed before refusing so it is not left open.
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException e) {
                    // Nothing more to do; the write is refused below.
                }
            }
            throw new RuntimeException ("Cannot write to configuration");
        }
    }
    
    /**
     * Reads the whole configuration node just to test for at least one template; a read failure
     * counts as none.
     */
    public static boolean hasTemplates(){
        if ( getTemplates(null).size() > 0 ){
            return true;
        }
        return false;
    }
    
    /**
     * Parses the document as a bare templates list; returns null when the source cannot be opened
     * or an IOException occurs, and otherwise a new list holding only the ChartTemplate entries
     * with a non-null title.
     */
    private static List<ChartTemplate> convertOldTemplates (File file) {
        try {
            InputStream iStream = getInputStream (file);
            if (iStream == null) {
                return null;
            }
            
            Reader reader = new InputStreamReader (iStream);
            List<ChartTemplate> tmp = new ArrayList<ChartTemplate>(); 
            try {
                List<?> list = (List<?>)XMLFileReader.readFile (sTemplatesListTag, reader);
                
                Iterator<?> it = list.iterator();
                while(it.hasNext()){
                    Object nextTemplate = it.next();
                    if ( nextTemplate instanceof ChartTemplate ){
                        ChartTemplate template =(ChartTemplate)nextTemplate;
                        if(template != null && template.getTitle() != null){
                            tmp.add(template);
                        }
                    }
                }
                return tmp;
            }
            finally {
                reader.close();
            }
        } 
        catch (IOException e) {
            return null;
        }
    }
    
    /**
     * A null file means the user-scope configuration node, whose input stream is returned as is; a
     * file that cannot be opened gives null.
     */
    private static InputStream getInputStream (File file) {
        if (file == null) {
            IConfiguration config = IConfiguration.cFactory.create();
            IConfigurationNode node = config.getConfigurationNode (ConfigurationScope.UserScope, sConfigurationPath, sConfigurationName);
            return node.getInputStream();
        }
        try {
            return new FileInputStream (file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

}
