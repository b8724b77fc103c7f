/*
 * Mutable holder for one download: the source URL, the local target path, and the ImageView that
 * shows the file. result starts false.
 */
package com.galvenia.android.util;

import android.widget.ImageView;

public class DownloadList {
	public ImageView TargetImageView;
	public String fileUrl;
	public String TargetFilePath;
	public boolean result;
	
    public DownloadList(String fileUrl, String TargetFilePath, ImageView TargetImageView) {
		this.fileUrl=fileUrl;
		this.TargetFilePath=TargetFilePath;
		this.TargetImageView=TargetImageView;
		this.result=false;
    }

	

}
