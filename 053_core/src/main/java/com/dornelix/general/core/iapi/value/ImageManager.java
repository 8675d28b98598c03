/*
 * Keeps one ordered image list per client, plus one shared manager used when the client is null,
 * and tells registered listeners each time an image is added. getInstance hands out the manager,
 * and getImage and addFromCanvas are the only paths that add images. Both adding methods
 * synchronize on the manager, so a find followed by an add cannot interleave with another add.
 * Lookups and listener calls walk copy-on-write lists without taking a lock.
 */
package com.dornelix.general.core.iapi.value;

import com.dornelix.general.core.api.value.IImageManagerClient;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The images of one client, in the order they were added.
 */
public final class ImageManager implements XInternalImageManager
{
	/**
	 * Weak keys let a manager go once its client is no longer reachable elsewhere; the map is only
	 * touched inside the synchronized getInstance.
	 */
	private static final Map<IImageManagerClient, ImageManager> cManagers = new WeakHashMap<IImageManagerClient, ImageManager>();
	private static final ImageManager cShared = new ImageManager();

	private final List<SubxImage> images = new CopyOnWriteArrayList<SubxImage>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private ImageManager()
	{
	}

	public static synchronized XImageManager getInstance( final IImageManagerClient client )
	{
		// Each non-null client gets a single manager, created the first time it is asked for.
		return client == null ? cShared : cManagers.computeIfAbsent( client, key -> new ImageManager() );
	}

	public List<SubxImage> getImages()
	{
		// A copy, so callers can change the list without changing the manager's own.
		return new ArrayList<SubxImage>( images );
	}

	public SubxImage findImage( final String source )
	{
		for( final SubxImage image : images )
		{
			// Images without a source never match, and a null source finds nothing.
			if( image.getSource() != null && image.getSource().equals( source ) )
				return image;
		}
		return null;
	}

	public SubxImage getImage( final String source )
	{
		return getImage( source, false );
	}

	public synchronized SubxImage getImage( final String source, final boolean load )
	{
		SubxImage image = findImage( source );
		if( image == null && load )
		{
			image = SubxImage.fromSource( source );
			add( image );
		}
		return image;
	}

	public synchronized void addFromCanvas( final String source, final SubxImage image, final boolean stored )
	{
		// The first image under a source wins; a later one with the same source is dropped without
		// being changed.
		if( findImage( source ) == null )
		{
			image.setSource( source );
			image.setStored( stored );
			add( image );
		}
	}

	private void add( final SubxImage image )
	{
		images.add( image );
		// Listeners run after the image is in the list, so calling getImages from imageAdded
		// already includes it.
		for( final Listener listener : listeners )
			listener.imageAdded( this );
	}

	public void addListener( final Listener listener )
	{
		listeners.add( listener );
	}

	public void removeListener( final Listener listener )
	{
		listeners.remove( listener );
	}
}
