/*
 * A decoration that draws nothing and takes up no space: it keeps only a name and a point, which
 * also serves as its base. Its bounds are a zero-size rectangle at that point, and rotation and
 * paint do nothing. It has no XML tags, and reading or writing any tag throws InvalidTagException.
 */
package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

/**
 * A NULL decoration. Nothing happens :-)
 */
public class NoLinePointDecoration implements ILinePointDecoration {
    
    String name; 
    
    /**
     * Starts at the origin until setPoint() places it.
     */
    SubxPoint point = new SubxPoint(0.0, 0.0);    

    /**
     * Returns the same object as getPoint(), so when the line calculator sets a spline endpoint to
     * this base, the endpoint stays where the decoration was placed.
     */
    public SubxPoint getBase() {
        return point;
    }

    public SubxRectangle getBounds() {
        return new SubxRectangle(point, 0.0, 0.0);
    }

    
    public int getHeight() {
        return 0;
    }

    
    public String getName() {
        return name;
    }

    
    public SubxPoint getPoint() {
        return point;
    }

    
    public SubxAffineTransform getTransform() {
        return new SubxAffineTransform();
    }

    
    public int getWidth() {
        return 0;
    }

    
    public void paint(Graphics2D g) {
        
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public void setPoint(SubxPoint pt) {
        point = pt;
    }

    
    /**
     * Ignored, because there is no shape to turn.
     */
    public void setRotation(double angle) {
        
    }

    
    public Object getXMLTagValue(XMLTag tag) {
        throw new InvalidTagException(this, tag);        
    }

    
    public List<XMLTag> getXMLTags() {
        return Collections.emptyList();
    }

    
    public void setXMLTagValue(XMLTag tag, Object obj) {
        throw new InvalidTagException(this,tag);        
    }

    
    /**
     * Object.clone copies fields shallowly, so the copy shares the point object; any failure is
     * rethrown as a RuntimeException.
     */
    public NoLinePointDecoration clone() {
        try {
            return (NoLinePointDecoration) super.clone();
        }
        catch(Throwable t) {
            throw new RuntimeException(t);
        }
    }   
}
