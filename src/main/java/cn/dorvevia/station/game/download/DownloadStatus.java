package cn.dorvevia.station.game.download;

/**
 * 某一下载在列表中最近一次收到的状态：进度（百分比）、状态码、文件大小。
 */
public class DownloadStatus {
	public int progress;
	public int status;
	public long fileSize;
}
