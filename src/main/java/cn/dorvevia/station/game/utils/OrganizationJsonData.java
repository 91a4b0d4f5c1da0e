/*
 * Keeps the text from the first '{' to the last '}' and wraps it in brackets, so 'ok{"a":1}' gives
 * '[{"a":1}]'; null, empty or brace-less input gives null.
 */
package cn.dorvevia.station.game.utils;

/**
 * 该类用于组织json结果
 *
 */
public class OrganizationJsonData {
	
	public static String getJsonData(String data){
		String theData=null;
		if(data==null||"".equals(data)||data.indexOf("{")==-1||data.lastIndexOf("}")==-1){
			return theData;
		}
		try {
			theData=data.substring(data.indexOf("{"), data.lastIndexOf("}")+1);
			theData="["+theData+"]";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theData;
	}
}
