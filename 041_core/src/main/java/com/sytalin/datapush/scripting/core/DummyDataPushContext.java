/*
 * Adapts the thread's auth-info context to the DataPush context interface for scripted pushes:
 * authentication and retry calls go to that context.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.util.List;

/**
 * Provides a dummy working implementation of the {@link IDataPushContext} for use by the scripting
 * API
 *
 */
final class DummyDataPushContext implements IDataPushContext {
  
  final IAuthInfoContext aic;
  
  /**
   * Captures the auth-info context of the constructing thread once; later calls reuse it.
   */
  DummyDataPushContext() {
    this.aic = XThreadContext.cInstance.getContextObject(IAuthInfoContext.class);
  }

  @Override
  public AuthInfo getAuthenticationInfo(String iP, AuthInfo iGuess) {
    return this.aic.getAuthenticationInfo(iP, iGuess);
  }

  @Override
  public boolean shouldRetry(String iTitle, String iPrompt) {
    return this.aic.shouldRetry(iTitle, iPrompt);
  }

  @Override
  public boolean promptForCustomFields(List<? extends QCustomField> iFields) {
    // Reports the fields as accepted without prompting anyone.
    return true;
  }

}
