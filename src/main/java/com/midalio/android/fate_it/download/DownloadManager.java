/*
 * Queues download tasks keyed by an MD5 of their URL and runs at most three at a time. download()
 * builds a task and addTask() puts it on the queue under the instance lock, then messages a
 * background HandlerThread whose handler calls processNext(). processNext() pulls the next task
 * and hands startDownload() to a three-thread pool. The HTTP client writes to a ".tmp" file beside
 * the target, which is renamed into place on response. Each response or error frees a slot and
 * messages the worker again, so the queue drains itself. Listener callbacks are all posted to the
 * main looper, and getInstance() must be used so init() has started the worker before any task is
 * added.
 */
package com.midalio.android.fate_it.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.midalio.android.fate_it.net.Call;
import com.midalio.android.fate_it.net.Callback;
import com.midalio.android.fate_it.net.HttpClient;
import com.midalio.android.fate_it.net.HttpError;
import com.midalio.android.fate_it.net.request.FileRequest;
import com.midalio.android.fate_it.utils.HashUtils;
import com.midalio.android.fate_it.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

	private static final String TAG = "a";

	private ExecutorService executor;

	private HandlerThread handlerThread = new HandlerThread("Tasks",
			Process.THREAD_PRIORITY_BACKGROUND);

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Pending tasks in arrival order; queuedTasks mirrors it by task id so duplicates can be found
	 * without scanning the queue.
	 */
	private LinkedBlockingQueue<DownloadTask> taskQueue = new LinkedBlockingQueue<DownloadTask>();

	private Map<String, DownloadTask> queuedTasks = new HashMap<String, DownloadTask>();
	/**
	 * Presence of a task id here makes addTask reject the same URL while its download is in
	 * flight.
	 */
	private Map<String, DownloadCall> runningCalls = new HashMap<String, DownloadCall>();
	private Map<String, DownloadTask> finishedTasks = new HashMap<String, DownloadTask>();

	/**
	 * Number of tasks handed to the executor whose response or error has not yet arrived; its cap
	 * of 3 matches the pool size.
	 */
	private final AtomicInteger runningCount = new AtomicInteger();

	private Handler workerHandler;

	private static volatile DownloadManager instance = null;

	/**
	 * Rejects a task whose id is already running or queued, re-posting the current status in the
	 * queued case. Otherwise it enqueues the task, wakes the worker if a slot looks free, and
	 * posts the task's status to its listener. The result is false on every path.
	 */
	private boolean addTask(final DownloadTask task) {
		synchronized (this) {
			if (task != null) {

				if (runningCalls.containsKey(task.getTaskId())) {
					// 已经在下载任务运行了
					Log.d(TAG, "添加的下载任务正在下载中taskId=" + task.getTaskId());
					return false;
				} else if (queuedTasks.containsKey(task.getTaskId())) {
					// 已经在下载任务队列中了
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (task.getListener() != null) {
								task.getListener().onStatusChanged(task,
										task.getStatus());
							}
						}
					});
					Log.d(TAG, "添加的下载任务正在排队taskId=" + task.getTaskId());
					return false;
				}

				// 没有，那就把它放在下载队列中
				taskQueue.add(task);

				queuedTasks.put(task.getTaskId(), task);

				// Status 0 only records that a slot looked free when the task was added, since
				// runningCount rises later in processNext. With 2 running, two quick adds both see
				// 2 and both get 0, though the worker starts one and leaves the other queued.
				// Otherwise the task keeps status 1 from createTask.
				if (runningCount.intValue() < 3) {

					task.setStatus(0);
					// The message carries no data; any message makes the worker thread run
					// processNext once.
					workerHandler.sendEmptyMessage(0);
				}

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (task.getListener() != null) {
							task.getListener().onStatusChanged(task,
									task.getStatus());
						}
					}
				});

				Log.d(TAG, "添加新的下载任务taskId=" + task.getTaskId());
			}
		}
		return false;
	}

	/**
	 * On first call, creates the instance and runs init() once inside the class lock; the instance
	 * is published only after init(), so no caller sees it without its worker.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					DownloadManager manager = new DownloadManager();
					manager.init();
					instance = manager;
				}
			}
		}

		return instance;
	}

	/**
	 * Under the lock, pops the queue head, marks it status 2 and drops it from queuedTasks so the
	 * id is no longer treated as queued; an empty queue gives null.
	 */
	private DownloadTask nextTask() {
		synchronized (this) {
			DownloadTask task = null;
			if (taskQueue.size() > 0) {
				task = taskQueue.remove();
				task.setStatus(2);

				queuedTasks.remove(task.getTaskId());
			}

			return task;
		}
	}

	/**
	 * The thread is started before getLooper(), which waits until the thread's looper exists, so
	 * workerHandler is bound to the background looper rather than the caller's.
	 */
	private void init() {

		executor = Executors.newFixedThreadPool(3);
		handlerThread.start();

		this.workerHandler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// Each message starts at most one task, so each freed slot sends its own message.
				DownloadManager.this.processNext();
			}
		};
	}

	public String download(String url, DownloadListener listener) {

		return download(url, null, listener);
	};

	/**
	 * The returned id is the URL's MD5 whether addTask accepted the task or found the same URL
	 * queued or running, so callers can match listener events by id either way.
	 */
	public <T> String download(String url, T tag, DownloadListener listener) {

		DownloadTask task = createTask(url, tag, listener);

		addTask(task);

		// A null or empty URL gives no task and no id.
		return task == null ? null : task.getTaskId();
	}

	/**
	 * Runs on a pool thread. Builds the result callback and the file request, starts the request,
	 * then records a DownloadCall under the task id unless one is already present.
	 */
	public void startDownload(final DownloadTask task) {
		Callback<File> clientCallback = new Callback<File>() {

			@Override
			public void onResponse(File tempFile) {

				try {

					// When the temporary file is missing nothing is reported to the listener, but
					// the finally block still frees the slot.
					if (tempFile.exists()) {
						String pathOfDownloadFile = task.getPath();

						PathUtils.prepareFile(pathOfDownloadFile);

						// A file that could not be put in place is not reported complete.
						if (!tempFile.renameTo(new File(pathOfDownloadFile))) {
							return;
						}

						// Status 4 marks the file as in place; the listener gets
						// onStatusChanged(4) and then onComplete, in that order, on the main
						// thread.
						task.setStatus(4);
						synchronized (DownloadManager.this) {

							if (runningCalls.containsKey(task.getTaskId())) {

								runningCalls.remove(task.getTaskId());
							}

							finishedTasks.put(task.getTaskId(), task);
						}

						mainHandler.post(new Runnable() {

							@Override
							public void run() {

								if (task.getListener() != null) {
									task.getListener().onStatusChanged(task, 4);
									task.getListener().onComplete(task);
								}
							}
						});

						// 放到任务成功列表中
						// 更改状态
						// 通知UI
					}

				} catch (Exception e) {

				} finally {
					// This runs even if the rename throws, so neither a slot nor the URL's running
					// entry is held past the response.
					synchronized (DownloadManager.this) {
						runningCalls.remove(task.getTaskId());
					}
					DownloadManager.this.runningCount.getAndDecrement();
					DownloadManager.this.workerHandler.sendEmptyMessage(0);
				}
			}

			// Frees the slot exactly as a response does, but the listener hears nothing and the
			// task keeps status 2.
			@Override
			public void onError(HttpError error) {
				// 失败
				synchronized (DownloadManager.this) {
					runningCalls.remove(task.getTaskId());
				}
				DownloadManager.this.runningCount.getAndDecrement();
				DownloadManager.this.workerHandler.sendEmptyMessage(0);
			}

		};

		FileRequest fileRequest = new FileRequest(task.getUrl(),
				clientCallback) {

			@Override
			public void onProgress(final long downloadedSize, final long totalSize,
					final boolean done) {
				// 大小
				DownloadManager.this.mainHandler.post(new Runnable() {

					@Override
					public void run() {

						if (task.getListener() != null) {
							// The ratio is a double between 0 and 1, e.g. 512 of 2048 bytes gives
							// 0.25. A total of 0 yields Infinity, or NaN when nothing is
							// downloaded yet, because the division is done in double.
							task.getListener().onProgress(task,
									downloadedSize / (double) totalSize);
						}
					}
				});
			}

			@Override
			public File getTargetFile() {
				// 下载
				String pathOfDownloadingFile = task.getPath() + ".tmp";

				PathUtils.prepareFile(pathOfDownloadingFile);

				return new File(pathOfDownloadingFile);
			}

		};

		Call request = HttpClient.execute(fileRequest);

		synchronized (DownloadManager.this) {

			if (!runningCalls.containsKey(task.getTaskId())) {
				DownloadCall call = new DownloadCall();
				call.setTask(task);
				call.setCall(request);

				runningCalls.put(task.getTaskId(), call);
			}
		}
	}

	/**
	 * The id is the same MD5 used as the file name, so a task's id and its file name always match.
	 */
	private static String toTaskId(String url) {
		return hashUrl(url);
	}

	public String getDownloadDir() {
		return PathUtils.getDownloadDir();
	}

	/**
	 * Builds the same path createTask gives a task, so callers can locate a URL's file without
	 * holding its task.
	 */
	public String getFilePath(String url) {
		return getDownloadDir() + hashUrl(url);
	}

	private <T> DownloadTask createTask(String url, T tag,
			DownloadListener listener) {
		// TextUtils.isEmpty treats both null and "" as empty, so neither creates a task.
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		DownloadTask task = new DownloadTask();
		task.setTaskId(toTaskId(url));
		task.setUrl(url);
		task.setPath(getDownloadDir() + hashUrl(url));
		task.setTag(tag);

		// Status 1 is the value a task keeps while waiting, unless addTask sees a free slot.
		task.setStatus(1);

		task.setListener(listener);

		return task;

	}

	/**
	 * Runs only on the HandlerThread, which is the sole place runningCount rises, so the check
	 * against 3 and the increment are never interleaved with another processNext. With 3 running,
	 * a message does nothing; when one finishes, the count drops to 2 and its message starts the
	 * next queued task.
	 */
	private void processNext() {

		final DownloadTask task = runningCount.get() < 3 ? nextTask() : null;

		if (task != null) {

			this.executor.execute(new Runnable() {

				@Override
				public void run() {

					DownloadManager.this.startDownload(task);
				}
			});

			this.runningCount.getAndIncrement();
		}
	}

	/**
	 * Both the task id and the file name depend on this digest, so changing it orphans files that
	 * were already downloaded.
	 */
	private static String hashUrl(String url) {

		return HashUtils.md5(url);
	}
}
