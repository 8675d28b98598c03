package com.sytalin.render.api.grid;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.plugin.IExtensionPointContributor;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;

/**
 * The cell renderers of the grids, one chain per {@link RendererType}, lowest priority first.
 * <p>
 * Renderers come from the extension point {@value #cRendererExtensionPointId} (elements with the
 * attributes class, priority and component, the component being the tag of a RendererType, and
 * "contributor" elements naming an IExtensionPointContributor) and from {@link #registerRenderer}.
 * A grid asks for copies ({@link #getRenderers}), so the same renderer may paint in several grids
 * at once.
 */
public class CellRendererExtensionManager extends AbstractNotifier
{
	public interface Listener extends IListener
	{
		void renderersChanged( CellRendererExtensionManager manager );
	}

	public enum RendererType
	{
		BODY( "table-body" ), HEADER( "table-header" ), CATEGORY( "category" ), ITEM_DESCRIPTOR( "item-descriptor" ),
		DEPENDENCY( "dependency-tree" );

		private final String tag;

		RendererType( final String tag )
		{
			this.tag = tag;
		}

		/** The component attribute that names this type in plugin.xml */
		public String getTag()
		{
			return tag;
		}

		/** The type of a component attribute, or null if none has it */
		public static RendererType forTag( final String tag )
		{
			for( final RendererType type : values() )
				if( type.tag.equals( tag ) )
					return type;
			return null;
		}
	}

	public static final String cRendererExtensionPointId = "com.sytalin.ui.cellRenderer";

	private static final Logger cLogger = StaticLoggerFactory.getLogger( CellRendererExtensionManager.class );

	private static CellRendererExtensionManager cInstance;

	/** One set per RendererType, by ordinal */
	private final List<SortedSet<Entry>> renderers = new ArrayList<>();

	public static synchronized CellRendererExtensionManager instance()
	{
		if( cInstance == null )
		{
			cInstance = new CellRendererExtensionManager();
			cInstance.load();
		}
		return cInstance;
	}

	private CellRendererExtensionManager()
	{
		for( int i = 0; i < RendererType.values().length; i++ )
			renderers.add( new TreeSet<>() );
	}

	public void addListener( final Listener listener )
	{
		super.addListener( WeakReferenceListener.create( listener ) );
	}

	public void removeListener( final Listener listener )
	{
		super.removeListener( WeakReferenceListener.create( listener ) );
	}

	/**
	 * Adds a renderer to the chain of the type. The same renderer at another priority gets a
	 * second place in the chain.
	 */
	public void registerRenderer( final ICellRenderer<?> renderer, final int priority, final RendererType type )
	{
		synchronized( renderers )
		{
			final SortedSet<Entry> set = renderers.get( type.ordinal() );
			if( set.stream().noneMatch( e -> e.target == renderer && e.priority == priority ) )
				set.add( new Entry( renderer, priority ) );
		}
		cLogger.debug( "Cell renderer registered: {} at priority {} as {}", renderer, priority, type );
		fireRenderersChanged();
	}

	/** Removes the renderer once from every chain that holds it */
	public void unregisterRenderer( final ICellRenderer<?> renderer )
	{
		synchronized( renderers )
		{
			for( final SortedSet<Entry> set : renderers )
				for( final Iterator<Entry> it = set.iterator(); it.hasNext(); )
					if( Objects.equals( it.next().target, renderer ) )
					{
						it.remove();
						break;
					}
		}
		fireRenderersChanged();
	}

	/** A copy of each renderer of the type, lowest priority first */
	public <C extends QCellContext> List<ICellRenderer<C>> getRenderers( final RendererType type )
	{
		return getRenderers( type, true );
	}

	/**
	 * The registered renderers themselves, for changing them at run time (theming); a grid paints
	 * with the copies of {@link #getRenderers}.
	 */
	public <C extends QCellContext> List<ICellRenderer<C>> getRegisteredRenderers( final RendererType type )
	{
		return getRenderers( type, false );
	}

	@SuppressWarnings( "unchecked" )
	private <C extends QCellContext> List<ICellRenderer<C>> getRenderers( final RendererType type, final boolean copy )
	{
		final List<ICellRenderer<C>> list = new ArrayList<>();
		synchronized( renderers )
		{
			for( final Entry entry : renderers.get( type.ordinal() ) )
				list.add( (ICellRenderer<C>) ( copy ? entry.target.copy() : entry.target ) );
		}
		return list;
	}

	private void fireRenderersChanged()
	{
		for( final Listener listener : getListenerArray( Listener.class ) )
			listener.renderersChanged( this );
	}

	/**
	 * Reads the extension point. A bad element is logged and skipped.
	 */
	private void load()
	{
		final List<Element> contributors = new ArrayList<>();
		for( final Extension extension : Extension.getExtensions( cRendererExtensionPointId ) )
			for( final Element element : extension.getElements() )
			{
				if( "contributor".equals( element.getName() ) )
				{
					contributors.add( element );
					continue;
				}
				try
				{
					final RendererType type = RendererType.forTag( element.getAttribute( "component" ) );
					if( type == null )
						throw new IllegalArgumentException( "unknown component " + element.getAttribute( "component" ) );
					final int priority = Integer.parseInt( element.getAttribute( "priority" ) );
					final ICellRenderer<?> renderer = (ICellRenderer<?>) AccessController.doPrivileged( Priv.createExecutableExtension( element, "class" ) );
					registerRenderer( renderer, priority, type );
				}
				catch( final Exception e )
				{
					cLogger.warn( "Skipping cell renderer {} of {}", element.getAttribute( "class" ), extension.getPluginId(), e );
				}
			}
		for( final Element element : contributors )
			try
			{
				( (IExtensionPointContributor) AccessController.doPrivileged( Priv.createExecutableExtension( element, "class" ) ) ).load();
			}
			catch( final Exception e )
			{
				cLogger.warn( "Could not load cell renderer contributor {}", element.getAttribute( "class" ), e );
			}
	}

	/**
	 * Lower priority first; only the same renderer at the same priority is the same entry, so equal
	 * priorities keep every renderer, in the order of registration.
	 */
	private static class Entry implements Comparable<Entry>
	{
		private static int cCount;

		final ICellPainter<?> target;
		final int priority;
		final int order = cCount++;

		Entry( final ICellPainter<?> target, final int priority )
		{
			this.target = target;
			this.priority = priority;
		}

		@Override
		public int compareTo( final Entry other )
		{
			if( priority == other.priority && target == other.target )
				return 0;
			if( priority != other.priority )
				return priority < other.priority ? -1 : 1;
			return Integer.compare( order, other.order );
		}
	}
}
