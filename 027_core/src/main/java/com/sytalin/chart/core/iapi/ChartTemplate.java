/*
 * Holds a named chart template: a title paired with a chart definition, plus an icon image kept
 * only in memory. Equality rests on the title alone, so equals and hashCode treat two templates
 * with the same title as the same even when their definitions differ. Templates take part in XML
 * storage through tag objects: getXMLTags lists title and definition, and the getter and setter
 * route each tag to its field, passing any other tag to the parent class.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.internal.ChartDefinition;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Image;
import java.util.List;

public class ChartTemplate extends AbstractXMLable{
    
    private String templateTitle;
    private QChartDefinition definition;
    /**
     * transient keeps the icon out of Java serialization, and it has no XML tag, so a loaded
     * template starts with a null icon.
     */
    private transient Image icon = null;
    
    /**
     * Shared factory; its constructor is private, so this static instance is the only one made
     * here.
     */
    public static Factory cFactory = new Factory();
    
    public static class Factory extends GenericFactory<ChartTemplate> {
        private Factory() {
            super(ChartTemplate.class);
        }
        
        /**
         * Delegates to the generic factory registered for ChartTemplate; the two-argument form
         * calls the constructor directly instead.
         */
        public ChartTemplate create () {
            return super.create();
        }
        
        public ChartTemplate create (String title, QChartDefinition definition) {
            return new ChartTemplate (title, definition);
        }
    }
    
    public ChartTemplate () {}
    
    public ChartTemplate (String title, QChartDefinition definition) {
        this.definition = definition;
        templateTitle = title;
    }

    public String getTitle () {
        return templateTitle;
    }
    
    public void setTitle (String title) {
        templateTitle = title;
    }

    public QChartDefinition getDefinition () {
        return definition;
    }
    
    public void setDefinition (QChartDefinition definition) {
        this.definition = definition;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }
    
    public String toString(){
        return templateTitle;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((templateTitle == null) ? 0 : templateTitle.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final ChartTemplate other = (ChartTemplate) obj;
        if (templateTitle == null) {
            if (other.templateTitle != null) return false;
        } else if (!templateTitle.equals(other.templateTitle)) return false;
        return true;
    }
    
    //### XMLable Stuff
    protected static final XMLTag sTitleTag = new XMLStringTag("template-title");
    /**
     * Object tag whose content is read and written as a ChartDefinition, while the field is typed
     * as the QChartDefinition interface.
     */
    protected static final XMLTag sDefinitionTag = XMLTagFactory.createObjectTag ("template-definition", ChartDefinition.class, false);
    
    public Object getXMLTagValue (com.dornelix.general.core.api.xml.XMLTag tag)
    throws InvalidTagException {
        // Tags are matched by identity, so only these exact static instances select the fields.
        if (tag == sTitleTag) {
            return templateTitle;
        }
        if (tag == sDefinitionTag) {
            return definition;
        }

        return super.getXMLTagValue (tag);
    }
    
    public List<XMLTag> getXMLTags () {
        // Adds to the list returned by the parent class, which therefore must be modifiable.
        List<XMLTag> tags = super.getXMLTags();
        
        tags.add(sTitleTag);
        tags.add(sDefinitionTag);
        return tags;
    }
    
    public void setXMLTagValue (XMLTag tag, Object value)
    throws InvalidTagException {
        
        if (tag == sTitleTag) {
            // The casts expect the reader to supply a String and a QChartDefinition; any other
            // type throws ClassCastException.
            templateTitle = (String)value;
            
        } else if (tag == sDefinitionTag) {
            definition = (QChartDefinition) value;
         
        } else {
            super.setXMLTagValue (tag,value);
        }
    }
}
