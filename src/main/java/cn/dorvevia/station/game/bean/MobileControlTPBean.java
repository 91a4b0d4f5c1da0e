/*
 * Plain data holder for one phone controller template row: an integer id, a display name, the zip
 * URL string and a long update time. Each value is read and written only through its getter and
 * setter pair, with no checks or defaults beyond Java's.
 */
package cn.dorvevia.station.game.bean;

/**
 * One phone controller template of the mobilecontrol table; mobiletplimg is the URL of its zip.
 */
public class MobileControlTPBean {
	private int mobiletplid;
	private String mobiletplname;
	private String mobiletplimg;
	private long updatetime;

	public int getMobiletplid() {
		return mobiletplid;
	}

	public void setMobiletplid(int mobiletplid) {
		this.mobiletplid = mobiletplid;
	}

	public String getMobiletplname() {
		return mobiletplname;
	}

	public void setMobiletplname(String mobiletplname) {
		this.mobiletplname = mobiletplname;
	}

	public String getMobiletplimg() {
		return mobiletplimg;
	}

	public void setMobiletplimg(String mobiletplimg) {
		this.mobiletplimg = mobiletplimg;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
