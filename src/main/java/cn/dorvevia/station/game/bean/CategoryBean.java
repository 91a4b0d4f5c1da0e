/*
 * Plain holder for one game category: its id, sort key, name, three image fields and two update
 * times, one for the category itself and one for its game list. It has no logic of its own.
 */
package cn.dorvevia.station.game.bean;

/**
 * One game category as stored in the gametype table (categoryid = _id, updateTime = selflastupdate, childUpdateTime = childlastupdate).
 */
public class CategoryBean {
	/**
	 * GamesChildCenterActivity picks a list lock with this id modulo the lock count, so it is
	 * taken to be non-negative there.
	 */
	private int categoryid;
	private int sort;
	/**
	 * Shown as the title of the category's game list screen.
	 */
	private String categoryname;
	private String categoryimagex1;
	private String categoryimagex2;
	private String categoryimagex3;
	private long updateTime;
	private long childUpdateTime;

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getCategoryimagex1() {
		return categoryimagex1;
	}

	public void setCategoryimagex1(String categoryimagex1) {
		this.categoryimagex1 = categoryimagex1;
	}

	public String getCategoryimagex2() {
		return categoryimagex2;
	}

	public void setCategoryimagex2(String categoryimagex2) {
		this.categoryimagex2 = categoryimagex2;
	}

	public String getCategoryimagex3() {
		return categoryimagex3;
	}

	public void setCategoryimagex3(String categoryimagex3) {
		this.categoryimagex3 = categoryimagex3;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getChildUpdateTime() {
		return childUpdateTime;
	}

	public void setChildUpdateTime(long childUpdateTime) {
		this.childUpdateTime = childUpdateTime;
	}
}
