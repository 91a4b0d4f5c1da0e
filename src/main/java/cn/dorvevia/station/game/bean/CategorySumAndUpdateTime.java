package cn.dorvevia.station.game.bean;

/**
 * How many games a category holds on the server and when its list last changed.
 */
public class CategorySumAndUpdateTime {
	private int categorySum;
	private long updateTime;

	public int getCategorySum() {
		return categorySum;
	}

	public void setCategorySum(int categorySum) {
		this.categorySum = categorySum;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
