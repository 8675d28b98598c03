/*
 * Holds one document's publishing settings: server base URL, model id, last-update date and
 * transient details such as name, description, message, visibility, version and template flag.
 * Only modelId, url and lastUpdated are written as XML tags. On read the URL loses an /api/publish
 * suffix. Publisher keeps a clone as its working copy and stores it in the document on commit.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PublisherConfig extends AbstractXMLable implements Serializable, SubxPublicCloneable {

	public static IFactory<PublisherConfig> cFactory = GenericFactory.create(PublisherConfig.class);
	
	private Long modelId;
	private String url;
	private Date lastUpdated;
	
	/**
	 * These fields are transient and have no XML tag, so they are not kept when the config is
	 * stored. Publisher refills them from the server or the document.
	 */
	private transient String modelName;
	private transient boolean isPublic;
	private transient String description;
	private transient String message;
	private transient File publishedFile;
	private transient int serverVersion;
	private transient boolean latestIsTagged;
	private transient boolean isTemplate;
	
	public Long getModelId() {
		return modelId;
	}
	
	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}
	
	public String getModelName() {
		return modelName;
	}
	
	public void setModelName(String aModelName) {
		modelName = aModelName;
	}

	public File getPublishedFile() {
		return publishedFile;
	}

	public void setPublishedFile(File publishedFile) {
		this.publishedFile = publishedFile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		// Any change of server, or a null URL, drops the model id, because an id only means
		// something on the server that issued it.
		if (url == null || !url.equals(this.url)) {
			setModelId(null);
		}
		this.url = url;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String aMessage) {
		message = aMessage;
	}
	
	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	/**
	 * The server's version number of the model this document was checked out or saved as.
	 */
	public int getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(int aVersion) {
		serverVersion = aVersion;
	}

	/**
	 * Whether the server's latest version of the model is a tagged one.
	 */
	public boolean isLatestIsTagged() {
		return latestIsTagged;
	}

	public void setLatestIsTagged(boolean aTagged) {
		latestIsTagged = aTagged;
	}

	/**
	 * Whether the model is saved to the server as a template.
	 */
	public boolean isTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(boolean aTemplate) {
		isTemplate = aTemplate;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}
	
	public void setLastUpdated(Date aDate) {
		lastUpdated = aDate;
	}
	
	/**
	 * Tag instances are compared by identity in getXMLTagValue and setXMLTagValue.
	 */
	private static XMLTag sModelIdTag = XMLTagFactory.createLongTag("modelId");
	private static XMLTag sUrlTag = XMLTagFactory.createStringTag("url");
	private static XMLTag sLastUpdateTag = XMLTagFactory.createDateTag("lastUpdate");
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		
		tags.add(sModelIdTag);
		tags.add(sUrlTag);
		tags.add(sLastUpdateTag);			
		
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag aTag) throws InvalidTagException {
		if (aTag == sModelIdTag) {
			return modelId;
		}
		if (aTag == sUrlTag) {
			return url;
		}
		if (aTag == sLastUpdateTag) {
			return lastUpdated;
		}
		
		return super.getXMLTagValue(aTag);
	}
	
	@Override
	public void setXMLTagValue(XMLTag aTag, Object aValue) throws InvalidTagException {
		if (aTag == sModelIdTag) {
			modelId = (Long)aValue;
		} else 	if (aTag == sUrlTag) {
			url = (String)aValue;
			if (url.endsWith(Publisher.sURLSuffix)) {
				url = url.replace(Publisher.sURLSuffix, "");
			}
		} else 	if (aTag == sLastUpdateTag) {
			lastUpdated = (Date)aValue;
		} else {
			super.setXMLTagValue(aTag, aValue);
		}			
	}

	@Override
	public PublisherConfig clone() {
		try {
			// The copy comes from super.clone(); a CloneNotSupportedException is wrapped as a
			// runtime exception.
			return (PublisherConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only nulls count as missing, so an empty name or URL still counts as complete.
	 */
	public boolean isComplete() {
		if (modelName == null || url == null) {
			return false;
		}
		return true;
	}
}
