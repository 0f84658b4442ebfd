/*
 * The photo entries of one album, with the total count the server reports.
 */
package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The photos of an album.
 */
public class AlbumFeed {

  @Key("openSearch:totalResults")
  public int totalResults;

  @Key("entry")
  public List<PhotoEntry> photos;
}
