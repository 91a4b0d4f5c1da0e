/*
 * Carries one game's full record between the database, the grid adapters and the detail and
 * purchase screens: ids, sort, name, three image fields, text fields, launch and download details,
 * price and version. GamesChildCenterActivity passes it whole as the "gamebean" extra. The
 * installed flag is the only field the grid adapter writes while it binds a cell.
 */
package cn.dorvevia.station.game.bean;

import java.io.Serializable;

/**
 * One game as stored in the gamelist table (id = _id, categoryId = gategoryid). Passed between screens as a Serializable extra; the price is a double because BuyGameActivity reads it with getDoubleExtra.
 */
public class GameListBeanAll implements Serializable {
	/**
	 * Fixed, so a recompile with unchanged fields still reads back instances written by the same
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Not the grid's item id; the adapters report a list index there.
	 */
	private int id;
	private int categoryId;
	private int sort;
	private int operationtype;
	private String name;
	/**
	 * The grid loads this field as the game's icon through ImageUtils.getSDToBitmap, and shows the
	 * default image when that returns null.
	 */
	private String resolution1;
	private String resolution2;
	private String resolution3;
	private String introduction;
	private String details;
	private String howtoplay;
	private String configurl;
	/**
	 * GameListImageAdapter checks this name with AppUtils.checkApkExist on every bind to set
	 * installed.
	 */
	private String packagename;
	private String activityname;
	private long lastplaytime;
	private String tplconurl;
	private String downloadurl;
	private double goodsPrice;
	private int versionCode;
	// whether the game's package is on the device; set by the list that shows it, not stored
	private boolean installed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getOperationtype() {
		return operationtype;
	}

	public void setOperationtype(int operationtype) {
		this.operationtype = operationtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResolution1() {
		return resolution1;
	}

	public void setResolution1(String resolution1) {
		this.resolution1 = resolution1;
	}

	public String getResolution2() {
		return resolution2;
	}

	public void setResolution2(String resolution2) {
		this.resolution2 = resolution2;
	}

	public String getResolution3() {
		return resolution3;
	}

	public void setResolution3(String resolution3) {
		this.resolution3 = resolution3;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getHowtoplay() {
		return howtoplay;
	}

	public void setHowtoplay(String howtoplay) {
		this.howtoplay = howtoplay;
	}

	public String getConfigurl() {
		return configurl;
	}

	public void setConfigurl(String configurl) {
		this.configurl = configurl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public long getLastplaytime() {
		return lastplaytime;
	}

	public void setLastplaytime(long lastplaytime) {
		this.lastplaytime = lastplaytime;
	}

	public String getTplconurl() {
		return tplconurl;
	}

	public void setTplconurl(String tplconurl) {
		this.tplconurl = tplconurl;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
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

	public boolean isInstalled() {
		return installed;
	}

	/**
	 * Overwritten on every grid bind, so it reflects the last time a cell showed this game.
	 */
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
