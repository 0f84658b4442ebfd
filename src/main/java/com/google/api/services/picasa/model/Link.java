package com.google.api.services.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * An Atom link of a Picasa entry: its relation and address.
 */
public class Link {

  @Key("@href")
  public String href;

  @Key("@rel")
  public String rel;

  /** The address of the first link with the given relation, or null. */
  public static String find(List<Link> aLinks, String aRel) {
    if (aLinks != null) {
      for (Link link : aLinks) {
        if (aRel.equals(link.rel)) {
          return link.href;
        }
      }
    }
    return null;
  }
}
