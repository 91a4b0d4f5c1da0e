/*
 * Trims text to the span from the first '<' to the last '>'; null or empty input, or input with no
 * '<' at all, yields null.
 */
package cn.dorvevia.station.game.utils;

/**
 * 该类用于组织xml结果
 *
 */
public class OrganizationXmlData {
	
	public static String getxmlData(String data){
		String theData=null;
		if(data==null||"".equals(data)){
			return theData;
		}
		try {
			theData=data.substring(data.indexOf("<"), data.lastIndexOf(">")+1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theData;
	}
}
