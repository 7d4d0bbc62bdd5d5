package com.gartevik.ve.common.util;

/**
 * Device contacts syncing. DataSyncService holds a field of this type and uses none of its
 * members, so the class has none.
 */
public class ContactsManager {
}
