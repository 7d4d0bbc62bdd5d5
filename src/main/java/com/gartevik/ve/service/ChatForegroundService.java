package com.gartevik.ve.service;

/**
 * Base of ChatService, the service a chat screen binds while it is open.
 */
public abstract class ChatForegroundService extends ForegroundService {

}
