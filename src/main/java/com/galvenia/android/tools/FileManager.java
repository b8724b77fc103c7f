/*
 * Supplies the root directory for saved files, taking it from CommonUtil.getRootFilePath()
 * whichever way the SD-card check goes.
 */
package com.galvenia.android.tools;

public class FileManager {
	/**
	 * 取得保存文件的跟目录，参考 CommonUtil.getRootFilePath()
	 */
	public static String getSaveFilePath() {
		
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath();
		} else {
			return CommonUtil.getRootFilePath();
		}
	}

}
