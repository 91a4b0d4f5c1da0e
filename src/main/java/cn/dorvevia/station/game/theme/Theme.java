package cn.dorvevia.station.game.theme;

/**
 * A skinnable background: the image file name in the unzipped skin and the built-in drawable
 * used when the skin has none.
 */
public class Theme {
	private String imageName;
	private int imageId;

	public Theme(String imageName, int imageId) {
		this.imageName = imageName;
		this.imageId = imageId;
	}

	public String getImageName() {
		return imageName;
	}

	public int getImageId() {
		return imageId;
	}
}
