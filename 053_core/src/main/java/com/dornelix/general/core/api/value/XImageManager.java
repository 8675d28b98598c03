package com.dornelix.general.core.api.value;

import com.dornelix.general.core.iapi.value.ImageManager;

import java.util.List;

/**
 * The images used by one client, by source.
 */
public interface XImageManager
{
	/**
	 * Told when an image is added.
	 */
	interface Listener
	{
		void imageAdded( XImageManager sender );
	}

	final class Factory
	{
		/**
		 * The manager of client, made on first use; a null client shares one manager.
		 */
		public XImageManager getInstance( final IImageManagerClient client )
		{
			return ImageManager.getInstance( client );
		}
	}

	Factory cFactory = new Factory();

	List<SubxImage> getImages();

	/**
	 * The image with that source, or null.
	 */
	SubxImage findImage( String source );

	/**
	 * The image with that source, or null.
	 */
	SubxImage getImage( String source );

	/**
	 * The image with that source; when there is none and load is set, it is read from the source
	 * and added (a broken image if it cannot be read).
	 */
	SubxImage getImage( String source, boolean load );

	void addListener( Listener listener );

	void removeListener( Listener listener );
}
