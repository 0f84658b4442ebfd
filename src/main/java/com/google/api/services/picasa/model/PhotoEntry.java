package com.google.api.services.picasa.model;

/**
 * A photo of a Picasa web album, as far as the sync code reads it: its self link, the URL that
 * names the photo (".../albumid/A/photoid/P...").
 */
public class PhotoEntry {
	public String selfLink;

	public String getSelfLink() {
		return selfLink;
	}
}
