package cn.dorvevia.station.game.bean;

/**
 * One entry of a category's game page from the server: the goods id and its sort order.
 */
public class GameListBean {
	private String goodsid;
	private int sort_order;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public int getSort_order() {
		return sort_order;
	}

	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}
}
