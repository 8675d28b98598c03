/*
 * Turns a Groovy MetaMethod into the public Java Method of its declaring class inside a privileged
 * block, so callers can read a runtime annotation from it; a lookup that finds nothing gives null.
 */
package com.dornelix.scripting.core.iapi.types;

import com.dornelix.general.core.iapi.privilege.Priv;

import groovy.lang.MetaMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class GroovyMethods {

  public static Method convertToJavaMethod(MetaMethod metaMethod) {
    return Priv.doPrivileged(() -> {
      try {
        return metaMethod.getDeclaringClass().getTheClass().getMethod(metaMethod.getName(),
            metaMethod.getNativeParameterTypes());
      } catch (NoSuchMethodException e) {
        return null;
      }
    });
  }

  public static <T extends Annotation> T getAnnotation(MetaMethod metaMethod, Class<T> annotation) {
    Method method = convertToJavaMethod(metaMethod);
    // A meta-method with no matching public Java method yields null here rather than an exception.
    return method == null ? null : method.getAnnotation(annotation);
  }

}
