/*
 * Holds one shared registry of ICustomCanvasComponent factory extensions, reached through
 * instance(); the private constructor stops other instances, and the three overrides give the base
 * registry its extension point name, namespace and produced type.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.ICustomCanvasComponent;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

public class CustomCanvasComponentRegistry extends AbstractFactoryExtensionRegistry<ICustomCanvasComponent> {

	public static CustomCanvasComponentRegistry instance() {
		return sInstance;
	}
	private static CustomCanvasComponentRegistry sInstance = new CustomCanvasComponentRegistry();
	
	private CustomCanvasComponentRegistry()
	{}

	protected String getExtensionPoint() {
		return "customCanvasComponents";
	}
	
	protected String getNamespace() {
		return "com.dornelix.canvas.core";
	}
	
	public Class<ICustomCanvasComponent> getProducedType() {
		return ICustomCanvasComponent.class;
	}
}
