package cn.dorvevia.station.game.bean;

/**
 * One recharge record; change_desc is its status (0 failed, 1 in audit, 2 done, 9 cancelled).
 */
public class RechargeBean {
	public String order_id;
	public double user_money;
	public String change_time;
	public int change_desc;
}
