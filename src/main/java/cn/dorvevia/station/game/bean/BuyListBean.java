/*
 * Plain holder for one bought game: the row id, game id, name, purchase time and first image
 * field, each stored as given with no checks.
 */
package cn.dorvevia.station.game.bean;

/**
 * One row of the buylist table: a game the user bought.
 */
public class BuyListBean {
	private int id;
	/**
	 * Kept separately from id, which is the row's own key in the buylist table.
	 */
	private int gameid;
	private String name;
	private long buytime;
	private String resolution1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBuytime() {
		return buytime;
	}

	public void setBuytime(long buytime) {
		this.buytime = buytime;
	}

	public String getResolution1() {
		return resolution1;
	}

	public void setResolution1(String resolution1) {
		this.resolution1 = resolution1;
	}
}
