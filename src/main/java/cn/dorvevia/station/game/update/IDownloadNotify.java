/*
 * Callbacks a download task uses to report its start, its percentage progress and its integer
 * result.
 */
package cn.dorvevia.station.game.update;

/**
 * 
 * 功能说明 ：下载过程回调
 */
public interface IDownloadNotify {
	public void onPreDownload(String appName);

	public void onPostDownload(Integer result);

	public void onProgressUpdate(Integer progress);

}
