/*
 * Events from native SIP code, delivered to the object given to VeClientJNI.sipInit: log lines,
 * incoming calls, call state and registration state.
 */
package com.dratevex.voiceeasy;

public interface VeClientJNICallBack
{
  public abstract void on_log(String msg, int level);
  public abstract void on_incoming_call(int accId, int callId, String from);
  public abstract void on_call_state(int callId, int state);
  public abstract void on_reg_state2(int accId, int code, int expiration, String reason);
}
