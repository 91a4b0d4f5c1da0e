/*
 * Runs game downloads one after another on a single worker thread, with one Task per track id kept
 * in mTasks. Clients bind through LocalBinder to call downloadTrack, while pause, resume, cancel
 * and pause-all arrive as start intents carrying track_id. Each Task's volatile status is both its
 * state and its stop signal. The control methods change it under the task lock, the worker checks
 * it between reads, and the final state is settled under the same lock. Progress and results are
 * written to GameDB and broadcast with percent and size.
 */
package cn.dorvevia.station.game.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏下载服务：一次下载一个，其余等待。状态 9 等待、3 下载中、6 暂停、1 完成、2 取消，小于 0 出错；
 * 每次变化写入 GameDB 并广播 status_change。文件存为 <保存目录>/<游戏 id>，安装时由文件名找到游戏。
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private static final boolean DBG = true;

	public static final String ACTION_PAUSE = "download_cmd_pause_download";
	public static final String ACTION_RESUME = "download_cmd_pause_resume_download";
	public static final String ACTION_CANCEL = "download_cmd_cancel_download";
	public static final String ACTION_PAUSE_ALL = "download_cmd_puase_all";
	public static final String STATUS_CHANGE = "status_change";

	public static final int STATUS_DONE = 1;
	public static final int STATUS_CANCEL = 2;
	public static final int STATUS_DOWNLOADING = 3;
	public static final int STATUS_PAUSE = 6;
	public static final int STATUS_PENDING = 9;
	public static final int STATUS_ERROR = -1;

	/**
	 * Because there is one thread, a queued task waits until the running one returns. resume puts
	 * the same Task object back on this queue.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Guarded by its own monitor. Finished and cancelled downloads are removed, while queued,
	 * paused and failed tasks stay.
	 */
	private final HashMap<Integer, Task> mTasks = new HashMap<Integer, Task>();
	private GameDB mGameDB;

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mGameDB = new GameDB(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		// A null intent gives a null action, which matches no command.
		int id = intent == null ? -1 : intent.getIntExtra("track_id", -1);
		LOG.d(DBG, TAG, "onStartCommand " + action + " track_id: " + id);
		if (ACTION_PAUSE.equals(action)) {
			pause(id);
		} else if (ACTION_RESUME.equals(action)) {
			resume(id);
		} else if (ACTION_CANCEL.equals(action)) {
			cancel(id);
		} else if (ACTION_PAUSE_ALL.equals(action)) {
			Integer[] ids;
			synchronized (mTasks) {
				// The ids are copied so the loop runs without holding mTasks while pause works.
				ids = mTasks.keySet().toArray(new Integer[0]);
			}
			for (Integer trackId : ids) {
				pause(trackId);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which then
		// delivers a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts the worker and discards tasks still queued.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	/** 下载 id 为 trackId 的游戏（其记录已在 GameDB 中），排在正在进行的下载之后 */
	public void downloadTrack(int trackId, String url) {
		Task task = new Task(trackId, url);
		synchronized (mTasks) {
			mTasks.put(trackId, task);
		}
		ContentValues cv = new ContentValues();
		// The record is marked pending with its target path before the task is queued.
		cv.put("downloadstatus", STATUS_PENDING);
		cv.put("downloadpath", task.path);
		mGameDB.update(trackId, cv);
		sendStatus(trackId, STATUS_PENDING, 0, 0);
		mExecutor.execute(task);
	}

	private Task getTask(int trackId) {
		synchronized (mTasks) {
			Task task = mTasks.get(trackId);
			if (task == null) {
				// 例如程序重启后：由数据库里的记录继续
				GameObject game = mGameDB.queryById(trackId);
				if (game == null) {
					return null;
				}
				task = new Task(trackId, game.getUrl());
				// A record left as downloading by a stopped process is treated as paused, so
				// resume can restart it. For example, stored status 3 becomes 6, while stored 9
				// stays 9.
				task.status = game.getDownloadstatus() == STATUS_DOWNLOADING ? STATUS_PAUSE : game.getDownloadstatus();
				mTasks.put(trackId, task);
			}
			return task;
		}
	}

	private void pause(int trackId) {
		Task task = getTask(trackId);
		if (task == null) {
			return;
		}
		synchronized (task) {
			// A queued task is stopped here at once, because its run returns when it sees any
			// status other than pending.
			if (task.status == STATUS_PENDING) {
				task.status = STATUS_PAUSE;
				saveStatus(task, STATUS_PAUSE);
			} else if (task.status == STATUS_DOWNLOADING) {
				// 下载线程看到后保存进度和暂停状态
				task.status = STATUS_PAUSE;
			}
		}
	}

	private void resume(int trackId) {
		Task task = getTask(trackId);
		if (task == null) {
			return;
		}
		synchronized (task) {
			// Only paused or failed (negative) tasks restart. A done (1) or pending task is
			// ignored.
			if (task.status != STATUS_PAUSE && task.status >= 0) {
				return;
			}
			task.status = STATUS_PENDING;
			saveStatus(task, STATUS_PENDING);
		}
		mExecutor.execute(task);
	}

	private void cancel(int trackId) {
		Task task = getTask(trackId);
		if (task == null) {
			return;
		}
		synchronized (task) {
			// A running download deletes its own partial file when it sees the cancel. Otherwise
			// the file is deleted here.
			boolean running = task.status == STATUS_DOWNLOADING;
			task.status = STATUS_CANCEL;
			if (!running) {
				new File(task.path).delete();
			}
		}
		synchronized (mTasks) {
			mTasks.remove(trackId);
		}
		// The game record is removed and the cancel is broadcast at once, without waiting for the
		// worker.
		mGameDB.deleteById(trackId);
		sendStatus(trackId, STATUS_CANCEL, 0, 0);
	}

	private void saveStatus(Task task, int status) {
		ContentValues cv = new ContentValues();
		cv.put("downloadstatus", status);
		mGameDB.update(task.id, cv);
		// The broadcast carries the task's current percent and size, which are 0 if it never
		// started.
		sendStatus(task.id, status, task.percent(), task.size);
	}

	private void sendStatus(int trackId, int status, int percent, long size) {
		Intent intent = new Intent(STATUS_CHANGE);
		intent.putExtra("track_id", trackId);
		intent.putExtra("download_status", status);
		intent.putExtra("download_percent", percent);
		intent.putExtra("download_file_size", size);
		sendBroadcast(intent);
	}

	private String savePath(int trackId) {
		// Setting 0 selects the SD card directory, and any other value selects the app's own
		// directory.
		String dir = SystemSettingHelper.getSavePath(this) == 0 ? Common.DOWNLOAD_SDCARD_PATH
				: Common.DOWNLOAD_SELF_PATH;
		// 低 16 位是游戏 id（CalculateDownloadId）
		return dir + (trackId & 0xffff);
	}

	private class Task implements Runnable {
		final int id;
		final String url;
		final String path;
		/**
		 * volatile so the worker sees a pause or cancel between reads without taking the lock.
		 */
		volatile int status = STATUS_PENDING;
		long size;
		long done;

		Task(int id, String url) {
			this.id = id;
			this.url = url;
			this.path = savePath(id);
		}

		int percent() {
			// Gives a whole percent, so 5000000 done of 20000000 gives 25. It is 0 while the size
			// is unknown or not positive.
			return size > 0 ? (int) (done * 100 / size) : 0;
		}

		@Override
		public void run() {
			synchronized (this) {
				// Only a pending task starts. One paused or cancelled while queued returns here.
				if (status != STATUS_PENDING) {
					return;
				}
				status = STATUS_DOWNLOADING;
			}
			// 下载线程用自己的 GameDB
			GameDB db = new GameDB(DownloadService.this);
			File file = new File(path);
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			int result = STATUS_ERROR;
			try {
				file.getParentFile().mkdirs();
				// Bytes already on disk are kept and requested with a Range header, so 1048576
				// bytes on disk asks for bytes=1048576-.
				done = file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				// 206 means the server honoured the range, so the total is the existing bytes plus
				// the remaining length, such as 1000 + 9000 = 10000. A 200 resets done to 0, so
				// the file is overwritten rather than appended.
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					size = done + conn.getContentLength();
				} else if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
					size = conn.getContentLength();
				} else {
					throw new Exception("http " + code);
				}
				ContentValues cv = new ContentValues();
				cv.put("downloadstatus", STATUS_DOWNLOADING);
				cv.put("downloadpath", path);
				cv.put("size", size);
				db.update(id, cv);
				sendStatus(id, STATUS_DOWNLOADING, percent(), size);

				in = conn.getInputStream();
				out = new FileOutputStream(file, done > 0);
				byte[] buffer = new byte[8192];
				int read;
				int lastPercent = percent();
				// The status is checked before and after each blocking read, so a pause or cancel
				// during a read stops before that chunk is written.
				while (status == STATUS_DOWNLOADING && (read = in.read(buffer)) != -1) {
					if (status != STATUS_DOWNLOADING) {
						break;
					}
					out.write(buffer, 0, read);
					done += read;
					// The database is updated and a broadcast sent only when the whole percent
					// changes, so at most about 100 times for a known size.
					if (percent() != lastPercent) {
						lastPercent = percent();
						cv = new ContentValues();
						cv.put("downloadedsize", done);
						db.update(id, cv);
						sendStatus(id, STATUS_DOWNLOADING, lastPercent, size);
					}
				}
				if (status == STATUS_DOWNLOADING) {
					// A 200 response of unknown length (size -1) counts as done at end of stream.
					// Otherwise the byte count must match the size exactly.
					result = size < 0 || done == size ? STATUS_DONE : STATUS_ERROR;
				}
			} catch (Exception e) {
				LOG.e(DBG, TAG, "download " + id + " " + url + ": " + e);
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// The final status is decided under the task lock, so it cannot race with pause,
			// resume or cancel.
			synchronized (this) {
				// cancel already removed the record and broadcast, so only the file is left to
				// delete.
				if (status == STATUS_CANCEL) {
					file.delete();
					return;
				}
				if (status != STATUS_DOWNLOADING && status != STATUS_PAUSE) {
					// 暂停后又已继续：新的一轮会接着下载
					return;
				}
				if (status == STATUS_PAUSE) {
					// A pause that stopped the loop wins over the error or done result. The bytes
					// so far are saved below as downloadedsize.
					result = STATUS_PAUSE;
				}
				status = result;
			}
			if (result == STATUS_DONE) {
				// A finished task leaves mTasks, and its size becomes the bytes actually received,
				// which also covers downloads of unknown length.
				size = done;
				synchronized (mTasks) {
					mTasks.remove(id);
				}
			}
			ContentValues cv = new ContentValues();
			cv.put("downloadstatus", result);
			cv.put("downloadedsize", done);
			if (result == STATUS_DONE) {
				cv.put("size", done);
				// downloadtime is stored as whole seconds since the epoch.
				cv.put("downloadtime", (int) (System.currentTimeMillis() / 1000));
			}
			db.update(id, cv);
			sendStatus(id, result, percent(), size);
		}
	}
}
