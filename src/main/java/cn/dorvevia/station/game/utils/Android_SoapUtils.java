package cn.dorvevia.station.game.utils;

import android.content.Context;

import cn.dorvevia.station.game.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * SOAP 1.1 调用：把方法名和参数发到服务地址，返回应答里 return 的文本（JSON）。
 */
public class Android_SoapUtils {
	private static final String TAG = "Android_SoapUtils";
	private static final boolean DBG = true;
	private static final int TIMEOUT = 30 * 1000;

	public static String sendSoapReceiveData(String method, Map<String, Object> params,
			Context context) throws MyException {
		return sendSoapReceiveData(method, params, Common.SERVICENAMESPACE, Common.SERVICEURL, context);
	}

	public static String sendSoapReceiveData(String method, Map<String, Object> params,
			String nameSpace, String url, Context context) throws MyException {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><n:")
				.append(method).append(" xmlns:n=\"").append(escape(nameSpace)).append("\">");
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				body.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
						.append("</").append(e.getKey()).append('>');
			}
		}
		body.append("</n:").append(method).append("></soap:Body></soap:Envelope>");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", nameSpace + "#" + method);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			FileUtils.copy(in, buf);
			in.close();
			String reply = buf.toString("UTF-8");
			int start = reply.indexOf("<return");
			if (start < 0 || reply.indexOf('>', start) < 0 || reply.indexOf("</return>") < 0) {
				LOG.e(DBG, TAG, method + " no return in reply");
				return null;
			}
			String data = reply.substring(reply.indexOf('>', start) + 1, reply.indexOf("</return>"));
			return data.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
					.replace("&amp;", "&");
		} catch (IOException e) {
			LOG.e(DBG, TAG, method + " " + e.toString());
			throw new MyException(ExceptionMessage.getExceptionMsg(context, R.string.soapUtils));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
