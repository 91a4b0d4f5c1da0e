package cn.dorvevia.station.game.utils;

import java.math.BigDecimal;

public class DoubleUtils {

	/**
	 * Rounds half-up to scale decimals, from the decimal text of value (10.1 + 20.25 gives 30.35).
	 */
	public static double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
