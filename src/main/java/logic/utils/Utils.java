package logic.utils;

public final class Utils {

	private Utils() {
	}

	/**
	 * A duration such as "1h 2m 3.456s" or "0.120s"; hours and minutes are left out when zero.
	 */
	public static String getTimeFormat(long millis) {
		long hours = millis / 3_600_000;
		long minutes = (millis / 60_000) % 60;
		long seconds = (millis / 1000) % 60;
		long ms = millis % 1000;
		String res = "";
		if (hours > 0) {
			res += hours + "h ";
		}
		if (hours > 0 || minutes > 0) {
			res += minutes + "m ";
		}
		return res + String.format("%d.%03ds", seconds, ms);
	}
}
