/*
 * Holds one game's details as the server sends them: id, name, three image fields, detail URL and
 * text, introduction, config file, package and activity names, a template id with its URL,
 * download URL, price and version code. It only stores values; every setter assigns as given, and
 * nothing is validated or derived here.
 */
package cn.dorvevia.station.game.bean;

/**
 * A game's detail as the server sends it; TimingUpdateDataToDBService turns it into a GameListBeanAll.
 */
public class GoodsDetailBean {
	/**
	 * A String, unlike GameListBeanAll's int id and like GameListBean's string goodsid, so turning
	 * it into a table row needs a parse.
	 */
	private String goodsId;
	private String goodName;
	private String goodsImagex1;
	private String goodsImagex2;
	private String goodsImagex3;
	private String goodsDetailUrl;
	private String goodsDetail;
	private String goodsIntroduce;
	private String androidConfigfile;
	private String packageName;
	private String activityName;
	/**
	 * GameListBeanAll has no field for this template id; it keeps only the template URL.
	 */
	private int tplConurlId;
	private String tplConurl;
	private String downLoadUrl;
	/**
	 * A double, the same type as GameListBeanAll's goodsPrice, so it copies across without
	 * conversion.
	 */
	private double goodsPrice;
	/**
	 * An int like GameListBeanAll's versionCode.
	 */
	private int versionCode;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodsImagex1() {
		return goodsImagex1;
	}

	public void setGoodsImagex1(String goodsImagex1) {
		this.goodsImagex1 = goodsImagex1;
	}

	public String getGoodsImagex2() {
		return goodsImagex2;
	}

	public void setGoodsImagex2(String goodsImagex2) {
		this.goodsImagex2 = goodsImagex2;
	}

	public String getGoodsImagex3() {
		return goodsImagex3;
	}

	public void setGoodsImagex3(String goodsImagex3) {
		this.goodsImagex3 = goodsImagex3;
	}

	public String getGoodsDetailUrl() {
		return goodsDetailUrl;
	}

	public void setGoodsDetailUrl(String goodsDetailUrl) {
		this.goodsDetailUrl = goodsDetailUrl;
	}

	public String getGoodsDetail() {
		return goodsDetail;
	}

	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}

	public String getGoodsIntroduce() {
		return goodsIntroduce;
	}

	public void setGoodsIntroduce(String goodsIntroduce) {
		this.goodsIntroduce = goodsIntroduce;
	}

	public String getAndroidConfigfile() {
		return androidConfigfile;
	}

	public void setAndroidConfigfile(String androidConfigfile) {
		this.androidConfigfile = androidConfigfile;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getTplConurlId() {
		return tplConurlId;
	}

	public void setTplConurlId(int tplConurlId) {
		this.tplConurlId = tplConurlId;
	}

	public String getTplConurl() {
		return tplConurl;
	}

	public void setTplConurl(String tplConurl) {
		this.tplConurl = tplConurl;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
