package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The albums of a user.
 */
public class UserFeed {

  @Key("entry")
  public List<AlbumEntry> albums;
}
