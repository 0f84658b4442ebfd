package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

/**
 * A Picasa web album; its feed link lists its photos.
 */
public class AlbumEntry extends Entry {

  @Key("gphoto:numphotos")
  public int numPhotos;
}
