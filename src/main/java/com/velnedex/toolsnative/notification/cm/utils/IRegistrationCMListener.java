/*
 * Callback pair through which registration reports a new id or a failure.
 */
package com.velnedex.toolsnative.notification.cm.utils;

public interface IRegistrationCMListener  {
  public void onSuccess(String registrationId);
  public void onError(Throwable ex, String errorCode);
}
