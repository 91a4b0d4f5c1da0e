package cn.dorvevia.station.game.bean;

/**
 * One row of the ads table: the ad category (1 left, 2 popup, 3 game details) is its _id, content the server's JSON reply.
 */
public class ADsAll {
	private int gategory;
	private String content;
	private long saveTime;

	public int getGategory() {
		return gategory;
	}

	public void setGategory(int gategory) {
		this.gategory = gategory;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}
}
