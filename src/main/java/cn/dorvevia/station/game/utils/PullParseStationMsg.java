/*
 * Reads a UTF-8 XML stream with a pull parser and fills one StationBean from the first item
 * element, one field per recognised child tag. The bean is created at the item start tag and
 * returned at its end tag, so later items are never read. A parse or I/O error, or a document with
 * no closing item, yields null.
 */
package cn.dorvevia.station.game.utils;

import android.util.Xml;

import cn.dorvevia.station.game.bean.StationBean;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Title: PullParseStationMsg.java
 * @Description:解析获取站信息包数据类
 *
 */
public class PullParseStationMsg {

	public static StationBean doParse(InputStream is) {

		try {
			XmlPullParser parser = Xml.newPullParser();
			StationBean stationBean = null;
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						// A recognised child tag that comes before any item tag finds stationBean
						// null and throws NullPointerException, which is not caught here.
						stationBean = new StationBean();
					} else if ("brandId".equals(parser.getName())) {
						try {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() below moves past it.
							stationBean.brandId = Integer.parseInt(parser
									.nextText());
						} catch (NumberFormatException e) {
							stationBean.brandId = 13;
						}
					} else if ("brandStr".equals(parser.getName())) {
						stationBean.brandStr = parser.nextText();
					} else if ("modelStr".equals(parser.getName())) {
						stationBean.modelStr = parser.nextText();
					} else if ("product".equals(parser.getName())) {
						stationBean.product = parser.nextText();
					} else if ("updateUrl".equals(parser.getName())) {
						stationBean.updateUrl = parser.nextText();
					} else if ("serviceNameSpace".equals(parser.getName())) {
						stationBean.serviceNameSpace = parser.nextText();
					} else if ("serviceUrl".equals(parser.getName())) {
						stationBean.serviceUrl = parser.nextText();
					} else if ("statisticsUrl".equals(parser.getName())) {
						stationBean.statisticsUrl = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName())) {
						return stationBean;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

}
