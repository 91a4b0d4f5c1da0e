package cn.dorvevia.station.game.download;

/**
 * 一条游戏下载记录（download 表的一行），id 为下载 id（CalculateDownloadId）。
 */
public class GameObject {

	private int id;
	private String name;
	private String url;
	private String downloadpath;
	private int size;
	private int downloadstatus;
	private int downloadedsize;
	private int downloadtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadpath() {
		return downloadpath;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadstatus() {
		return downloadstatus;
	}

	public void setDownloadstatus(int downloadstatus) {
		this.downloadstatus = downloadstatus;
	}

	public int getDownloadedsize() {
		return downloadedsize;
	}

	public void setDownloadedsize(int downloadedsize) {
		this.downloadedsize = downloadedsize;
	}

	public void setDownloadtime(int downloadtime) {
		this.downloadtime = downloadtime;
	}
}
