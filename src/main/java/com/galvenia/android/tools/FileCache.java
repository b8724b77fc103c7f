/*
 * Builds the cache path for a URL by naming the file after the decimal string of url.hashCode()
 * inside a galvenia folder under the save root.
 */
package com.galvenia.android.tools;

import java.io.File;

/**
 * 图片缓存类
 */
public class FileCache extends AbstractFileCache {

    @Override
    public String getSavePath(String url) {
        String filename = String.valueOf(url.hashCode());
        File f = new File(getCacheDir(), filename);
        return f.getAbsolutePath();
    }

    @Override
    public String getCacheDir() {
        return FileManager.getSaveFilePath() + "/galvenia"; // 存储路径
    }
}
