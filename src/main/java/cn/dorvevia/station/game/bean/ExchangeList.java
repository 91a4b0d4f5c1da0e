package cn.dorvevia.station.game.bean;

/**
 * One exchange record; game_paid is 1 when the game got the credit, 0 when not.
 */
public class ExchangeList {
	public String order_id;
	public double user_money;
	public String change_time;
	public String change_desc;
	public int game_paid;
}
