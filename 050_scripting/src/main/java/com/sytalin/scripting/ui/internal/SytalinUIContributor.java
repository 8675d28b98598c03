/*
 * Exposes the model document frame to Groovy scripts as the variable "__frame", typed Object,
 * whenever the adaptable context supplies one; otherwise it registers nothing.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.api.IScriptingContributor;
import com.dornelix.scripting.core.api.XGroovyContext;

public class SytalinUIContributor implements IScriptingContributor {

  @Override
  public void contribute(XGroovyContext context, IAdaptable ctx) {
    QModelDocumentFrame frame = ctx.getInterface(QModelDocumentFrame.class);
    if (frame != null) {
      context.registerVariable("__frame", Object.class, frame);
    }
  }
}
