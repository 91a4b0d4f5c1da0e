package cn.dorvevia.station.game.bean;

/**
 * The signed-in user, held in Common.USERBEAN.
 */
public class LoginBean {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
