/*
 * Contract for an indexed, removable list of IImage items, with lookups by index, image or Uri, a
 * bucket id map, and close.
 */
package com.galvenia.android.cropimage;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public int getCount();
    public IImage getImageAt(int i);
    public boolean isEmpty();
    public HashMap<String, String> getBucketIds();

    public int getImageIndex(IImage image);

    public IImage getImageForUri(Uri uri);

    public boolean removeImage(IImage image);
    public boolean removeImageAt(int i);

    public void close();
}
