package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The feed of one photo (its entries), as asked for with imgmax.
 */
public class PhotoFeed {

  @Key("entry")
  public List<PhotoEntry> photos;
}
