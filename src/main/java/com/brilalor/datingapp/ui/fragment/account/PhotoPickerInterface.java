/*
 * Contract the host activity implements: the photo grid reports each chosen album or photo through
 * it and gets its account provider from it.
 */
package com.brilalor.datingapp.ui.fragment.account;

import com.brilalor.datingapp.manager.account.AccountProvider;
import com.brilalor.datingapp.manager.account.Photo;
import com.brilalor.datingapp.manager.account.PhotoAlbum;

public interface PhotoPickerInterface {
	
	public void onPhotoAlbumSelected(PhotoAlbum photoAlbum);
	public void onPhotoSelected(Photo photo);
	public AccountProvider getAccountProvider();
}
