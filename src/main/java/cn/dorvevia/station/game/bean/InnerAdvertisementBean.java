package cn.dorvevia.station.game.bean;

/**
 * An ad's image URL and the URL its click opens, as net/Advertisement parses them.
 */
public class InnerAdvertisementBean {
	private String andriodinneradimg;
	private String andriodinneradurl;

	public InnerAdvertisementBean(String andriodinneradimg, String andriodinneradurl) {
		this.andriodinneradimg = andriodinneradimg;
		this.andriodinneradurl = andriodinneradurl;
	}

	public String getAndriodinneradimg() {
		return andriodinneradimg;
	}

	public String getAndriodinneradurl() {
		return andriodinneradurl;
	}
}
