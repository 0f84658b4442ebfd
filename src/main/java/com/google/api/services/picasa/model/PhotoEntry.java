package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

/**
 * A photo of a Picasa web album. Its self link names the photo (".../albumid/A/photoid/P...");
 * its media group gives the image's type and address.
 */
public class PhotoEntry extends Entry {

  @Key("media:group")
  public MediaGroup mediaGroup;

  public static class MediaGroup {
    @Key("media:content")
    public MediaContent content;
  }

  public static class MediaContent {
    @Key("@type")
    public String type;

    @Key("@url")
    public String url;
  }
}
