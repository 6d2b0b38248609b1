package com.midalio.android.fate_it.download;

/**
 * taskId is the URL hash, and path is the download dir plus that same hash. Two tasks for one URL
 * therefore share an id and a file.
 */
public class DownloadTask {

	private String url;
	private String path;
	private String taskId;
	/**
	 * createTask overwrites this with 1 before the task is queued.
	 */
	private int status = 0;

	private DownloadListener listener;
	private Object tag;

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public String getPath() {
		return path;
	}

	public DownloadListener getListener() {
		return listener;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
