/*
 * Describes one optional application feature: its id, name, version, whether it is required and
 * the message to show when it is missing, plus a handler class that decides licensing. isLicensed
 * creates one instance of that handler on its first call and reuses it afterwards. The five
 * descriptive fields round-trip through the IXMLable tag methods, which match tags by identity
 * against the shared static tag constants. The handler class and its instance are not part of that
 * XML form.
 */
package com.sytalin.core.iapi.appfeature;

import com.sytalin.core.api.appfeature.IFeatureHandler;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

public class AppFeature implements IXMLable {

    private String id;
    private String name;
    private String version;
    private String missingFeatureMessage;
    /**
     * Class to instantiate for the license check; isLicensed casts the new instance to
     * IFeatureHandler.
     */
    private Class<?> handler;
    private boolean required;
	/**
	 * Created lazily from handler and cached for later isLicensed calls.
	 */
	private IFeatureHandler licenseHandler;

	/**
	 * Defaults to true: if no handler class is set, the class cannot be instantiated, or the
	 * handler's check throws, the exception is printed and the feature counts as licensed.
	 */
	public boolean isLicensed() {
		boolean isLicensed = true;
		try {
			if (licenseHandler == null)
				licenseHandler = (IFeatureHandler) getHandler().newInstance();
			isLicensed = licenseHandler.isLicensed();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isLicensed;
	}

	public AppFeature()
	{
	}

	public AppFeature(String id, String name, String version, String missingFeatureMessage, boolean required) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.missingFeatureMessage = missingFeatureMessage;
        this.required = required;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return this.id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean isRequired()
    {
        return this.required;
    }
   
    public void setMissingFeatureMessage(String message)
    {
       this.missingFeatureMessage = message;
    }

    public String getMissingFeatureMessage()
    {		
        return this.missingFeatureMessage;
    }

    public void setHandler(Class<?> handler)
    {
       this.handler = handler;
    }

    public Class<?> getHandler()
    {
        return this.handler;
    }

    @Override
    public String toString()
    {
        return id + " " + name + " " + version + " " + missingFeatureMessage + " " + required;
    }

    private static final XMLTag sIDTag = new XMLStringTag("id");
    private static final XMLTag sNameTag = new XMLStringTag("name");
    private static final XMLTag sVersionTag = new XMLStringTag("version");
    private static final XMLTag sIsRequiredTag = new XMLBooleanTag("required");
    private static final XMLTag sMissingFeatureMessageTag = new XMLStringTag("missingFeatureMessage");

    /**
     * Lists the five serialized tags in a fixed order; handler is not among them.
     */
    public List<XMLTag> getXMLTags() {
    	List<XMLTag> xmlTags = CollectionUtilities.createArrayList();
		xmlTags.add(sIDTag);
		xmlTags.add(sNameTag);
		xmlTags.add(sVersionTag);
		xmlTags.add(sIsRequiredTag);
		xmlTags.add(sMissingFeatureMessageTag);
		
		return xmlTags ;
	}
    
    public Object getXMLTagValue(XMLTag iTag) throws InvalidTagException
    {
		// Tags are compared by reference, so only the static constants above match; any other tag
		// yields null here, whereas setXMLTagValue throws for it.
		if (iTag == sIDTag)
			return this.id;
		else if (iTag == sNameTag)
			return this.name;		
		else if (iTag == sVersionTag)
			return this.version;
		else if (iTag == sIsRequiredTag)
			return this.required;
		else if (iTag == sMissingFeatureMessageTag)
			return this.missingFeatureMessage;
	
	return null;
    }

    public void setXMLTagValue(XMLTag iTag, Object iValue) throws InvalidTagException
    {
		// Each value is converted with toString, so a null value throws NullPointerException;
		// required becomes true only for the text "true" in any letter case, e.g. "TRUE" gives
		// true and "yes" gives false.
		if (iTag == sIDTag)
			this.id = iValue.toString();
		else if (iTag == sNameTag)
			this.name = iValue.toString();
		else if (iTag == sVersionTag)
			this.version = iValue.toString();
		else if (iTag == sIsRequiredTag)
			this.required = Boolean.valueOf(iValue.toString());
		else if (iTag == sMissingFeatureMessageTag)
			this.missingFeatureMessage = iValue.toString();
		else
			throw new InvalidTagException(this, iTag);
    }
    
    
}
