package com.sytalin.engine.api.formula;

import com.sytalin.engine.internal.formula.GlobalFunctionRegistry;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

import java.util.List;

/**
 * Function lookup and registration. Listeners are told when functions are registered or
 * unregistered.
 */
public interface QFunctionRegistry extends INotifier {

  public static class InstanceFactory {
    /**
     * Each call goes to GlobalFunctionRegistry.instance().
     */
    public QFunctionRegistry getInstance() {
      return GlobalFunctionRegistry.instance();
    }
  }

  public final static InstanceFactory cSingleton = new InstanceFactory();

  /**
   * Nested in an interface, so it is implicitly public and static.
   */
  static interface Listener extends IListener {
    public void functionDidRegister(QFunctionRegistry sender, IFunction aFunction);

    public void functionDidUnregister(QFunctionRegistry sender, IFunction aFunction);
  }

  /**
   * No-op implementation; extend it and override only the callbacks you need.
   */
  public static class ListenerAdapter implements Listener {
    public void functionDidRegister(QFunctionRegistry sender, IFunction aFunction) { }

    public void functionDidUnregister(QFunctionRegistry sender, IFunction aFunction) { }
  }

  /**
   * @return a List of all registered IFunction objects.
   */
  List<? extends IFunction> getAllFunctions();

  IFunction getFunctionNamed(String aFunctionName);

  /**
   * @param aFunction function instance to register.
   */
  void registerFunction(IFunction aFunction);

  /**
   * Registers the function under the given name.
   */
  void registerFunction(String aName, IFunction aFunction);

  /**
   * @param aCategory category name.
   * @return List of the names of all IFunction objects in the specified category.
   */
  String[] getFunctionsInCategory(String aCategory);

  /**
   * @return List of the names all currently available categories
   */
  List<String> getCategories();

  /**
   * @param aName name of the function to unregister.
   */
  void unregisterFunction(String aName);

  boolean hasValidFunctionName(IFunction aFunction);
}
