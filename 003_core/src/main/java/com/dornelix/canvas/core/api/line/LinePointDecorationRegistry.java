/*
 * Keeps the singleton registry of line point decoration factories, loaded from the
 * linePointDecorations extension point in the com.dornelix.canvas.core namespace. After the
 * extensions are loaded, it registers a built-in factory under id none that produces
 * NoLinePointDecoration, so a no-decoration choice exists whatever the extensions supply. Lookups
 * are narrowed to LinePointDecorationFactory.
 */
package com.dornelix.canvas.core.api.line;

import com.dornelix.canvas.core.internal.line.NoLinePointDecoration;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

public class LinePointDecorationRegistry extends AbstractFactoryExtensionRegistry<ILinePointDecoration> {

    private static final String cNoLinePointDecorationId = "none";
    /**
     * Built-in factory. create returns a new NoLinePointDecoration without calling setName, and
     * created recognizes any such object by its class.
     */
    public static final LinePointDecorationFactory cNoDecorationFactory = new LinePointDecorationFactory() {

        @Override
		public ILinePointDecoration create() {
            return new NoLinePointDecoration();
        }

        @Override
        public boolean created(Object element) {
    		return element instanceof NoLinePointDecoration;
    	}
        @Override
		public String getId() { return cNoLinePointDecorationId; }

        @Override
		public String getLabel() { return Messages.getString("LinePointDecorationRegistry_NoLineDecorationLabel"); }

    };

    // singleton
	private static LinePointDecorationRegistry sInstance = new LinePointDecorationRegistry();

    public static LinePointDecorationRegistry instance() { return sInstance; }

    @Override
	protected synchronized void initializeExtensions() {
        // create no line decoration
        super.initializeExtensions();
        register(cNoLinePointDecorationId, cNoDecorationFactory);
    }

	@Override
	public LinePointDecorationFactory getFactory(Object element) {
		// These casts require every registered factory to be a LinePointDecorationFactory; any
		// other factory type throws ClassCastException here.
		return (LinePointDecorationFactory) super.getFactory( element);
	}
	@Override
	public LinePointDecorationFactory getFactory(String id) {
		// If find returns null, the cast passes it through unchanged, so callers must handle a
		// null factory.
		return (LinePointDecorationFactory) find( id);
	}
    @Override
    public Class<ILinePointDecoration> getProducedType() {
        return ILinePointDecoration.class;
    }
    @Override
    protected String getExtensionPoint() { return "linePointDecorations"; }

	@Override
	protected String getNamespace() {
		return "com.dornelix.canvas.core";
	}

    private LinePointDecorationRegistry() { super(); }
}
