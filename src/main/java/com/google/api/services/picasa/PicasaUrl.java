package com.google.api.services.picasa;

import com.google.api.client.http.GenericUrl;

/**
 * URL of the Picasa Web Albums data API. The service is retired: the setting picasa.root (a system
 * property) names the server in place of its root, and every URL under the old root is sent there.
 */
public class PicasaUrl extends GenericUrl {

  public static final String ROOT_URL = "https://picasaweb.google.com/data/";

  public PicasaUrl(String aUrl) {
    super(rootedAtSetting(aUrl));
  }

  public static PicasaUrl relativeToRoot(String aRelativePath) {
    return new PicasaUrl(ROOT_URL + aRelativePath);
  }

  private static String rootedAtSetting(String aUrl) {
    String root = System.getProperty("picasa.root", ROOT_URL);
    if (aUrl.startsWith(ROOT_URL)) {
      return root + aUrl.substring(ROOT_URL.length());
    }
    return aUrl;
  }
}
