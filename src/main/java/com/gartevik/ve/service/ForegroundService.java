package com.gartevik.ve.service;

import android.app.Service;

/**
 * Base of the services that may run in the foreground. Each subclass decides when: SIPService
 * enters the foreground with the call notification (SipNotifications) and leaves it when the call
 * ends.
 */
public abstract class ForegroundService extends Service {

}
