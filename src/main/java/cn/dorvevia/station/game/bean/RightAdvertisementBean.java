/*
 * Mutable holder for three strings, adrcontent, url and adrimg, all set at once by the constructor
 * and each replaceable through its own setter; no value is checked, so nulls pass through
 * unchanged.
 */
package cn.dorvevia.station.game.bean;

public class RightAdvertisementBean {
	private String adrcontent;
	private String url;
	private String adrimg;

	public RightAdvertisementBean(String adrcontent, String url, String adrimg) {
		super();
		this.adrcontent = adrcontent;
		this.url = url;
		this.adrimg = adrimg;
	}

	public String getAdrcontent() {
		return adrcontent;
	}

	public void setAdrcontent(String adrcontent) {
		this.adrcontent = adrcontent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAdrimg() {
		return adrimg;
	}

	public void setAdrimg(String adrimg) {
		this.adrimg = adrimg;
	}

}
