package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.core.iapi.DelegatingClassLoader;
import com.dornelix.general.core.iapi.Platform;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

import net.sf.cglib.core.CodeGenerationException;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class SubxSliderUI extends BasicSliderUI {	
	
	//	 CGLIB proxy factory
	private static Enhancer proxyFactory = null;
	
	/**
	 * Instances come only from the generated subclass made in createUI.
	 */
	public SubxSliderUI(JSlider b) {
		super(null);
		
		throw new UnsupportedOperationException(
				"Cannot instantiate SubxSliderUI directly. Call createUI() instead.");
	}
	
	/**
	 * Set up the proxy factory that wraps the current slider UI class.
	 */
	public static void init() {
		// Only the first call builds the factory; later calls reuse the slider UI class captured
		// then.
		if (proxyFactory != null) {
			return;
		}
		
		// Check that we aren't inadvertently overriding our own delegate
		String sliderUIName = UIManager.getDefaults().getString("SliderUI");
		// If SliderUI already named this class, the new JSlider below would call createUI and
		// re-enter init() before proxyFactory is set.
		if (sliderUIName.equals(SubxSliderUI.class.getName())) {
			throw new RuntimeException(
					"Must call init() before installing SubxSliderUI as default.");
		}
				
		JSlider slider = new JSlider();
		ComponentUI sliderUi = slider.getUI();
		
		final Class<?> uiClass = sliderUi.getClass();
		
		// Get package-private method reference
		final Method calculateGeometryMethod;
		try {
			// The UI class's direct superclass must declare calculateGeometry; otherwise the
			// lookup fails and is rethrown unchecked.
			calculateGeometryMethod = uiClass.getSuperclass() //BasicSliderUI
				.getDeclaredMethod("calculateGeometry");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		calculateGeometryMethod.setAccessible(true);


		// CGLIB method interceptor
		MethodInterceptor methodInterceptor = new MethodInterceptor() {
			/**
			 * Intercept method calls on the proxy object.
			 * @param obj the proxied object
			 * @param method the java.reflect.Method of the intercepted call
			 * @param args the method parameters
			 * @param proxy a MethodProxy representing the current method call
			 */
			public Object intercept(Object obj, Method method, Object[] args,
					MethodProxy proxy) throws Throwable {

				String methodName = method.getName();
				if (methodName.equals("paint")) {
					// BasicSliderUI method
					// public void paint(Graphics g, JComponent c) {}
					
					Class[] paramTypes = method.getParameterTypes();
					// Only paint(Graphics, JComponent) is rescaled; other overloads pass through
					// unchanged.
					if (paramTypes.length == 2
							&& paramTypes[0].equals(Graphics.class)
							&& paramTypes[1].equals(JComponent.class)) {
						
						Graphics g = (Graphics) args[0];
						JComponent c = (JComponent) args[1];
						
						// Force recalculation of the slider shape
						calculateGeometryMethod.invoke(obj, (Object[]) null);
						
						// When the parent is shorter than the slider, vertically
						// scale the graphics object (and slightly shift it)
						// so the slider is drawn within the available height.
						
						boolean adjustScale = false;
						
						// We need to check the parent's height to see how tall
						// the slider will be drawn.
						double ratio = (double) c.getParent().getHeight() /
						                       c.getHeight();
						
						// A ratio below 1 means the parent is shorter, e.g. a 20 px parent over a
						// 40 px slider gives 0.5. A zero-height slider gives infinity or NaN,
						// neither below 1, so it paints unscaled.
						if (ratio < 1) {		
							// Ensure that we aren't reducing the size of the slider.
							adjustScale = true;
						}
						
						if (adjustScale) {
							// This works on a copy so the scale stays off the caller's Graphics;
							// the copy is disposed after the super paint.
							Graphics newG = g.create();
							// Adjust the Y scaling
							((Graphics2D) newG).scale(1.0, ratio);
							((Graphics2D) newG).translate(0.0, 2 - ratio);
							
							proxy.invokeSuper(obj, new Object [] {newG, c});
							newG.dispose();
							return null;
						}
					}
				}
				else if (methodName.equals("paintFocus")) // BasicSliderUI method
				{
					if (Platform.isWindows())
					{
						// Skip painting the focus rectangle on Windows
						return null;						
					}
				}
				
				// invoke superclass method
				return proxy.invokeSuper(obj, args);
			}
	    };		
		
		// Create the proxy factory
		proxyFactory = new Enhancer();
		proxyFactory.setSuperclass(uiClass);
		proxyFactory.setCallback(methodInterceptor);
		// The generated subclass must resolve both the look-and-feel's classes and this package's,
		// so its loader delegates to both.
		ClassLoader combinedClassLoader = new DelegatingClassLoader(uiClass.getClassLoader(),
		        						SubxSliderUI.class.getClassLoader());
		proxyFactory.setClassLoader(combinedClassLoader);
		// cglib 3 keeps a generated class with the constructor of its first creation, failure
		// included, so each creation generates its own (the no-argument fallback below needs it).
		proxyFactory.setUseCache(false);
	}
	
	
	/**
	 * Factory method to create a UI delegates for JComponent c.
	 */
	public static ComponentUI createUI(JComponent c) {
		init();

		try {
			return (BasicSliderUI) proxyFactory.create(
					new Class[] { JSlider.class }, new Object[] { (JSlider) c });
		} catch (CodeGenerationException e) {
			// Handle case where there's no constructor taking a JSlider;
			//   fall back to the no-argument constructor
			if (e.getCause() instanceof NoSuchMethodException) {
				// This is used when the wrapped UI class has no JSlider constructor.
				return (BasicSliderUI) proxyFactory.create(new Class[] {}, new Object[] {});
			} else {
				throw e;
			}
		}
	}

}
