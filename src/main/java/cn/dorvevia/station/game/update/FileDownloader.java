/*
 * Downloads one file over HTTP into the app's update folder on a background AsyncTask. Either
 * constructor stores its arguments and starts the task at once, so callbacks may begin before the
 * constructor returns. The task calls IDownloadNotify.onPreDownload on the worker thread and
 * forwards percentage progress through publishProgress. It then passes an integer result code to
 * onPostDownload on the UI thread.
 */
package cn.dorvevia.station.game.update;

import android.content.Context;
import android.os.AsyncTask;

import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.FileUtils;
import cn.dorvevia.station.game.utils.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 
* 文件下载
 */
public class FileDownloader {
	private static final String TAG = "JK_17StationGame_FileDownloader";
	private static final boolean DBG = true;

	private Context context;
 
	/**
	 * The stream is a field, shared by the worker loop and the finally block, so that it is closed
	 * on every path.
	 */
	private FileOutputStream stream = null;
	private String progUrl;
	private String progName;
	public List<Map<String, Object>> mList;
	IDownloadNotify idn = null;

	public FileDownloader(Context context, IDownloadNotify idn, int version,
			String apkurl, String softname) {
		this.context = context;
		this.progName = softname;
		this.progUrl = apkurl;
		this.idn = idn;
		init();

	}

	public FileDownloader(Context context,IDownloadNotify idn,List<Map<String, Object>> list){
		this.context=context;
		this.mList=list;
		this.idn = idn;
		init();
	}
	private void init() {
		downTask down=new downTask(context);
		// The single null parameter is ignored by doInBackground.
		down.execute(new Object[] {null });
	}
	public class downTask extends AsyncTask<Object, Integer, Integer> {

		public  downTask(Context context){
            
			}
		private static final int CONNECT_TIMEOUT = 30 * 1000; // 连接超时

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.APPVAR=false;
		}

		/**
		 * 结果：1 成功，2 下载失败，3 文件未找到，4 读写失败
		 */
		@Override
		protected Integer doInBackground(Object... params) {
            LOG.e(DBG, TAG, "progName ："+progName);
			idn.onPreDownload(progName);

			HttpURLConnection conn = null;
			InputStream is = null;
			int result = 0;
			try {
				URL u = new URL(progUrl);
				conn = (HttpURLConnection) (u.openConnection());
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(CONNECT_TIMEOUT);
				conn.setDoInput(true);
				conn.connect();
				// The content length is read before the status check; the finished download is
				// compared against it.
				int sumsize = conn.getContentLength();
				if (conn.getResponseCode() == 200) {
				
					// The update folder is emptied first, so only the newly downloaded file
					// remains there.
					FileUtils.delAllFile("/data/data/cn.dorvevia.station.game/StationGame/update/");
					File dir = null;
					File file = null;
					dir = new File("/data/data/cn.dorvevia.station.game/StationGame/update/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file = new File(dir, progName);
					stream = new FileOutputStream(file);
					
					is = conn.getInputStream();
					int readLen = 0;
					int downLoadFileSize = 0;
					byte[] buffer = new byte[4096];

					// Each chunk of up to 4096 bytes is written and a percentage is published,
					// e.g. 1,024,000 of 4,096,000 bytes gives 25.
					while ((readLen = is.read(buffer)) != -1) {
						stream.write(buffer, 0, readLen);
						downLoadFileSize += readLen;
						
						// 计算进度条的比例位置
						int progress = (int) (((float) downLoadFileSize / (float) sumsize) * 100);
						publishProgress(progress);
						
					}
					stream.close();
					is.close();
				
					// A body shorter than the declared length counts as a failed download (2),
					// even though no exception occurred.
					if (downLoadFileSize - sumsize < 0) {
						result = 2;
					} else {
						result = 1;
					}
				} else {
					result = 2;
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException, its superclass; it
				// yields 3, other IO errors yield 4, and anything else yields 2.
				result = 3;
				e.printStackTrace();
			} catch (IOException e) {

				result = 4;
				e.printStackTrace();
			} catch (Exception e) {

				result = 2;
				e.printStackTrace();
			} finally {
				// Closing again is harmless after the normal close above; this path matters when
				// an exception skipped that close.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// This runs on the UI thread after doInBackground returns and delivers the final code.
			idn.onPostDownload(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			idn.onProgressUpdate(values[0]);
		}
	}
}
