/*
 * Plain record of a station's brand id and name, model, product and several service URLs; callers
 * read and write the public fields directly, and toString gives a multi-line form for logging.
 */
package cn.dorvevia.station.game.bean;

public class StationBean {
	public int brandId;
	public String brandStr;
	public String modelStr;
	public String product;
	public String updateUrl;
	public String serviceNameSpace;
	public String serviceUrl;
	public String statisticsUrl;

	@Override
	public String toString() {
		return "brandId: " + brandId + " brandStr: " + brandStr + " modelStr: " + modelStr
				+ "\r\nproduce: " + product + " updateUrl: " + updateUrl + "\r\nserviceNameSpace: "
				+ serviceNameSpace + "\r\nserviceUrl: " + serviceUrl;
	}
}
