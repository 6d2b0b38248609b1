package com.midalio.android.fate_it.download;

/**
 * @description 下载监听器
 */
public interface DownloadListener {
	/**
	 * 
	 * @param task
	 * @param statusCode
	 * @description 状态改变
	 */
	public void onStatusChanged(DownloadTask task, int statusCode);

	/**
	 * 
	 * @param task
	 * @param downloadedRatio
	 * @description 下载进度
	 */
	public void onProgress(DownloadTask task, double downloadedRatio);

	/**
	 * 
	 * @param task
	 * @description 完成
	 */
	public void onComplete(DownloadTask task);
}
