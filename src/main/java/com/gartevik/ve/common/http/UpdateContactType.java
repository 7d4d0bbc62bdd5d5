/*
 * Lists the kinds of contact update as enum constants.
 */
package com.gartevik.ve.common.http;

public enum UpdateContactType {
  updatedisplayname,
  addphone,
  modifyphone,
  telephonecountry,
  telephonenum
}
