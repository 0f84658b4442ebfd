/*
 * Every public call goes through build, which sets the GData-Version and User-Agent headers, adds
 * an If-Match ETag when one is given and sets an XML parser over DICTIONARY. The call then
 * executes the request and parses the Atom reply into a model class. Reads and inserts send no
 * ETag. Patch and delete send the entry's ETag, so the server can refuse to change an entry that
 * was edited after it was read. String URLs pass through PicasaUrl, so they also follow the
 * picasa.root setting.
 */
package com.google.api.services.picasa;

import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.xml.atom.AtomContent;
import com.google.api.client.util.ArrayMap;
import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.FieldInfo;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.XmlObjectParser;
import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.Entry;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.PhotoFeed;
import com.google.api.services.picasa.model.UserFeed;

import java.io.IOException;
import java.util.Map;

/**
 * Client of the Picasa Web Albums data API (GData version 2, Atom XML). Requests go through the
 * given factory, which authorises them; a reply other than 2xx throws an HttpResponseException
 * whose message starts with the status code.
 */
public class PicasaClient {

  static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
      .set("", "http://www.w3.org/2005/Atom")
      .set("app", "http://www.w3.org/2007/app")
      .set("gd", "http://schemas.google.com/g/2005")
      .set("gphoto", "http://schemas.google.com/photos/2007")
      .set("media", "http://search.yahoo.com/mrss/")
      .set("openSearch", "http://a9.com/-/spec/opensearch/1.1/");

  private final HttpRequestFactory mRequestFactory;
  /**
   * build reads this on each request, so a name set later applies only to later requests; it is
   * null until setApplicationName is called.
   */
  private String mApplicationName;

  public PicasaClient(HttpRequestFactory aRequestFactory) {
    mRequestFactory = aRequestFactory;
  }

  public void setApplicationName(String aApplicationName) {
    mApplicationName = aApplicationName;
  }

  public UserFeed executeGetUserFeed(PicasaUrl aUrl) throws IOException {
    return execute("GET", aUrl, null, null).parseAs(UserFeed.class);
  }

  public AlbumFeed executeGetAlbumFeed(PicasaUrl aUrl) throws IOException {
    return execute("GET", aUrl, null, null).parseAs(AlbumFeed.class);
  }

  /**
   * Takes a link read from an entry, such as a feed or self link, as text.
   */
  public PhotoFeed executeGetPhotoFeed(String aUrl) throws IOException {
    return execute("GET", new PicasaUrl(aUrl), null, null).parseAs(PhotoFeed.class);
  }

  public AlbumEntry executeGetAlbum(String aUrl) throws IOException {
    return execute("GET", new PicasaUrl(aUrl), null, null).parseAs(AlbumEntry.class);
  }

  public PhotoEntry executeGetPhoto(String aUrl) throws IOException {
    return execute("GET", new PicasaUrl(aUrl), null, null).parseAs(PhotoEntry.class);
  }

  /**
   * A new album has no ETag yet, so the insert sends no If-Match header.
   */
  public AlbumEntry executeInsert(PicasaUrl aUrl, AlbumEntry aAlbum) throws IOException {
    return execute("POST", aUrl, AtomContent.forEntry(DICTIONARY, aAlbum), null).parseAs(AlbumEntry.class);
  }

  /** Uploads the photo into the album feed, named aFileName. */
  public PhotoEntry executeInsertPhotoEntry(PicasaUrl aUrl, InputStreamContent aContent, String aFileName) throws IOException {
    // The request is built here rather than through execute because the Slug header must be set
    // before it is sent.
    HttpRequest request = build("POST", aUrl, aContent, null);
    // The Atom Publishing Protocol Slug header suggests the name the server gives the new photo.
    request.getHeaders().set("Slug", aFileName);
    return request.execute().parseAs(PhotoEntry.class);
  }

  /** Sends the fields of aPatched that differ from aOriginal to the original's edit link. */
  public AlbumEntry executePatchRelativeToOriginal(AlbumEntry aOriginal, AlbumEntry aPatched) throws IOException {
    // Collects only the changed fields as a partial entry, keyed by the @Key names that ClassInfo
    // reports for AlbumEntry.
    Map<String, Object> changes = ArrayMap.create();
    ClassInfo classInfo = ClassInfo.of(AlbumEntry.class);
    for (String name : classInfo.getNames()) {
      FieldInfo field = classInfo.getFieldInfo(name);
      Object value = field.getValue(aPatched);
      // Attribute keys such as "@gd:etag", the links, nulls and unchanged values are skipped. For
      // example, if only the title went from "Cards" to "Cards 2", the body holds just "title".
      // numPhotos is an int and never null, so it is sent whenever it differs.
      if (!name.startsWith("@") && !"link".equals(name) && value != null && !value.equals(field.getValue(aOriginal))) {
        changes.put(name, value);
      }
    }
    // The original's ETag goes in If-Match, so the server refuses the patch if the album changed
    // after the original was read.
    HttpRequest request = build("POST", new PicasaUrl(aOriginal.getEditLink()), AtomContent.forEntry(DICTIONARY, changes), aOriginal.etag);
    // The request goes out as a POST, and this header asks the server to treat it as a PATCH.
    request.getHeaders().set("X-HTTP-Method-Override", "PATCH");
    return request.execute().parseAs(AlbumEntry.class);
  }

  public void executeDelete(Entry aEntry) throws IOException {
    // The reply body is not read; ignore() only closes it.
    execute("DELETE", new PicasaUrl(aEntry.getEditLink()), null, aEntry.etag).ignore();
  }

  private HttpResponse execute(String aMethod, GenericUrl aUrl, AbstractHttpContent aContent, String aEtag) throws IOException {
    return build(aMethod, aUrl, aContent, aEtag).execute();
  }

  private HttpRequest build(String aMethod, GenericUrl aUrl, HttpContent aContent, String aEtag) throws IOException {
    HttpRequest request = mRequestFactory.buildRequest(aMethod, aUrl, aContent);
    // Asks the server for version 2 of the GData protocol, which carries the ETags that gd:etag
    // and If-Match use.
    request.getHeaders().set("GData-Version", "2");
    request.getHeaders().setUserAgent(mApplicationName);
    if (aEtag != null) {
      request.getHeaders().setIfMatch(aEtag);
    }
    // Without this parser, parseAs could not map the Atom XML onto the @Key fields.
    request.setParser(new XmlObjectParser(DICTIONARY));
    return request;
  }
}
