package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * What an album and a photo entry of Picasa Web Albums share: title, summary, update time, the
 * entry's ETag and its links (self, edit, feed).
 */
public class Entry {

  @Key
  public String title;

  @Key
  public String summary;

  @Key
  public String updated;

  @Key("@gd:etag")
  public String etag;

  @Key("link")
  public List<Link> links;

  public String getSelfLink() {
    return Link.find(links, "self");
  }

  public String getEditLink() {
    return Link.find(links, "edit");
  }

  public String getFeedLink() {
    return Link.find(links, "http://schemas.google.com/g/2005#feed");
  }
}
