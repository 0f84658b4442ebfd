package com.google.api.services.picasa;

import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.PhotoFeed;
import com.google.api.services.picasa.model.UserFeed;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * This class holds no state. Every method needs a PicasaClient whose credential already has a
 * token, and failures surface as exceptions.
 */
public class PicasaService {
	
  /**
   * Get Album List
   * 
   * @param aPicasaClient
   * @return album list
   * @throws IOException
   * @throws UserRecoverableAuthException
   */
  public List<AlbumEntry> queryAlbums(PicasaClient aPicasaClient) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    // OAuthTask.isPlusAccount calls this only for its exceptions. It reads a 404 here as a
    // non-plus account.
    UserFeed userFeed = aPicasaClient.executeGetUserFeed(
        PicasaUrl.relativeToRoot("feed/api/user/default"));
    // This returns null, not an empty list, when the feed or its albums element is absent.
    if(userFeed != null && userFeed.albums != null)
    	return userFeed.albums;
    else
    	return null;
  }
  
  
  /**
   * Show Album information
   * 
   * Prints information about an album, including its photos.
   * @param aPicasaClient
   * @param aAlbum album to display
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   * @throws UserRecoverableAuthException
   */
  public void showAlbum(PicasaClient aPicasaClient, AlbumEntry aAlbum) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    Log.i("ZenveTia", "-----------------------------------------------");
    Log.i("ZenveTia", "Album title: " + aAlbum.title);
    Log.i("ZenveTia", "Updated: " + aAlbum.updated);
    Log.i("ZenveTia", "Album ETag: " + aAlbum.etag);
    if(aAlbum.summary != null)
    	Log.i("ZenveTia", "Description: " + aAlbum.summary);
    // The album feed is fetched only when the album reports photos. This method only logs; it
    // changes nothing.
    if (aAlbum.numPhotos != 0) {
      Log.i("ZenveTia", "Total number of photos: " + aAlbum.numPhotos);
      AlbumFeed albumFeed = aPicasaClient.executeGetAlbumFeed(new PicasaUrl(aAlbum.getFeedLink()));
      Log.i("ZenveTia", "Album Feed: " + albumFeed.totalResults);
      
      for (PhotoEntry photo : albumFeed.photos) {
        Log.i("ZenveTia", "Photo title: " + photo.title);
        Log.i("ZenveTia", "Photo etag: " + photo.etag);
        if(photo.summary != null)
        	Log.i("ZenveTia", "Photo description: " + photo.summary);
        Log.i("ZenveTia", "Image MIME type: " + photo.mediaGroup.content.type);
        Log.i("ZenveTia", "Image URL: " + photo.mediaGroup.content.url);
        
        Log.i("ZenveTia", "Image SelfLink: " + photo.getSelfLink());
        Log.i("ZenveTia", "Image EditLink: " + photo.getEditLink());
        Log.i("ZenveTia", "Image FeedLink: " + photo.getFeedLink());
        
        Log.i("ZenveTia", "Image FeedLink: " + photo.mediaGroup);
      }
    }
  }

  /**
   * Create photo album
   * 
   * Add an album to the authenticated user's album list.
   * @param aPicasaClient
   * @param aAlbum
   * @return created album
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   * @throws UserRecoverableAuthException
   */
  public AlbumEntry createAlbum(PicasaClient aPicasaClient, AlbumEntry aAlbum) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    // The album is posted to the authenticated user's default feed, the same URL queryAlbums
    // reads.
    return aPicasaClient.executeInsert(PicasaUrl.relativeToRoot("feed/api/user/default"), aAlbum);
  }

  /**
   * Get a photo album
   * 
   * @param aPicasaClient
   * @param aSelfLink
   * @return album
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   * @throws UserRecoverableAuthException
   */
  public AlbumEntry getAlbum(PicasaClient aPicasaClient, String aSelfLink) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    return aPicasaClient.executeGetAlbum(aSelfLink);
  }
  
  /**
   * Update Album
   * 
   * Patches the album with the changed fields of the patched entry.
   */
  public AlbumEntry updateTitle(PicasaClient aPicasaClient, AlbumEntry aAlbum, AlbumEntry aPatchedAlbum) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
	  return aPicasaClient.executePatchRelativeToOriginal(aAlbum, aPatchedAlbum); 
  }

  /**
   * Delete photo album
   * 
   * @param aPicasaClient
   * @param aAlbum
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   * @throws UserRecoverableAuthException
   */
  public void deleteAlbum(PicasaClient aPicasaClient, AlbumEntry aAlbum) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    aPicasaClient.executeDelete(aAlbum);
  }

  /**
   * Upload photo
   * 
   * @param aPicasaClient
   * @param aAlbum An album to upload to
   * @param aFilename
   * @param aPath
   * @return Photo entry, or null if the file does not exist
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   * @throws UserRecoverableAuthException
   */
  public PhotoEntry uploadPhoto(PicasaClient aPicasaClient, AlbumEntry aAlbum, String aFilename, String aPath) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
  	File inFile = new File(aPath);
  	PhotoEntry insertedPhoto = null;
    // A missing file returns null without any request being sent.
    if(inFile.exists()) {
		  InputStreamContent inputStreamContent = null;
		  BufferedInputStream buffInputStream = new BufferedInputStream(new FileInputStream(inFile));
		  try {
			// The content type is always image/jpeg, whatever the file holds.
			inputStreamContent = new InputStreamContent("image/jpeg", buffInputStream);
			
			// The photo is posted to the album's feed link, so aAlbum must carry one. aFilename
			// names the uploaded photo.
			insertedPhoto =  aPicasaClient.executeInsertPhotoEntry(new PicasaUrl(aAlbum.getFeedLink()), inputStreamContent, aFilename);
	
			inputStreamContent.setCloseInputStream(true);
		  } finally {
			buffInputStream.close();
		  }
			Log.i("ZenveTia", "uploadPhoto getFeedLink=" + insertedPhoto.getFeedLink());
			Log.i("ZenveTia", "uploadPhoto getSelfLink=" + insertedPhoto.getSelfLink());
			Log.i("ZenveTia", "uploadPhoto getEditLink=" + insertedPhoto.getEditLink());
			Log.i("ZenveTia", "uploadPhoto links=" + insertedPhoto.links.toString());
    }
    return insertedPhoto;
  }
  
	/**
	 * Gets the photo feed of a photo, requested with imgmax=d.
	 */
  public PhotoFeed downloadPhoto(PicasaClient aPicasaClient, String aAlbumId, String aPhotoId) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    // The ids are concatenated into the URL unescaped, so they must already be URL-safe.
    return aPicasaClient.executeGetPhotoFeed(
        "https://picasaweb.google.com/data/feed/api/user/default/albumid/" + aAlbumId + "/photoid/" + aPhotoId + "/?imgmax=d");
  }
  
  public PhotoEntry downloadPhotoEntry(PicasaClient aPicasaClient, String aAlbumId, String aPhotoId) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
    // This uses the same URL as downloadPhoto but parses the reply as a single PhotoEntry instead
    // of a feed.
    return aPicasaClient.executeGetPhoto(
        "https://picasaweb.google.com/data/feed/api/user/default/albumid/" + aAlbumId + "/photoid/" + aPhotoId + "/?imgmax=d");
  }

  /**
   * Delete photo
   * 
   * @param aPicasaClient
   * @param aPhoto
   * @throws IOException
   * @throws UserRecoverableAuthIOException
   */
  public void deletePhoto(PicasaClient aPicasaClient, PhotoEntry aPhoto) throws UserRecoverableAuthIOException, IOException {
    aPicasaClient.executeDelete(aPhoto);
  }

  /**
   * Get a photo
   * @param aPicasaClient
   * @param aSelfLink link of the photo entry
   * @return PhotoEntry
   * @throws UserRecoverableAuthIOException
   * @throws IOException
   * @throws EOFException
   */
  public PhotoEntry getPhoto(PicasaClient aPicasaClient, String aSelfLink) throws UserRecoverableAuthIOException, IOException, EOFException {
	  // aSelfLink is used as the full request URL, unlike downloadPhotoEntry, which builds the URL
	  // from ids.
	  return aPicasaClient.executeGetPhoto(aSelfLink);
	}
}
