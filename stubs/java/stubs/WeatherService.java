// Stand-in for the weather service the app asks by city name (WeatherSource.weatherHead + city):
// answers the CityWeatherResponse XML that WeatherHandler reads, dated today, with icon URLs that
// this server serves itself (weather/icons/day|night/NAME.png). Written from the app's weather parsing.
// Seed: weather.tsv (city, weather, wind, temperature, icon; one line per day, three days a city).
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.StubServer.Reply;

final class WeatherService {
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final Pattern ICON = Pattern.compile("/weather/icons/(day|night)/(\\w+)\\.png");
	private final File dir;
	private final Map<String, List<String[]>> cities = new LinkedHashMap<String, List<String[]>>();
	private final Set<String> icons = new HashSet<String>();

	WeatherService(File dir) {
		this.dir = dir;
		load();
	}

	synchronized void load() {
		cities.clear();
		icons.clear();
		for (String[] r : StubServer.rows(new File(dir, "weather.tsv"))) {
			if (!cities.containsKey(r[0]))
				cities.put(r[0], new ArrayList<String[]>());
			cities.get(r[0]).add(r);
			icons.add(r[4]);
		}
	}

	synchronized Reply handle(String path, Map<String, String> q, String base) {
		if (path.equals("/weather") || path.equals("/weather/"))
			return xml(q.get("city"), base);
		Matcher m = ICON.matcher(path);
		if (m.matches() && icons.contains(m.group(2))) {
			int c = m.group(2).hashCode() & 0xFFFFFF | 0x404040;
			return new Reply(200, "image/png", png(m.group(1).equals("night") ? (c >> 1) & 0x7F7F7F : c));
		}
		return null;
	}

	private Reply xml(String city, String base) {
		if (city == null)
			city = "";
		city = city.trim();
		if (!cities.containsKey(city) && city.endsWith("市"))
			city = city.substring(0, city.length() - 1);
		LocalDate day = LocalDate.now();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CityWeatherResponse>");
		List<String[]> days = cities.get(city);
		if (days == null) {
			sb.append("<error>-3</error><status>No result available</status><date>" + day + "</date>");
		} else {
			sb.append("<error>0</error><status>success</status><date>" + day + "</date>\n<results><currentCity>")
					.append(city).append("</currentCity><weather_data>\n");
			for (String[] d : days) {
				String icon = base + "weather/icons/%s/" + d[4] + ".png";
				sb.append("<date>").append(WEEK[day.getDayOfWeek().getValue() - 1]).append(' ')
						.append(day.getMonthValue()).append("月").append(day.getDayOfMonth()).append("日</date>")
						.append("<dayPictureUrl>").append(String.format(icon, "day")).append("</dayPictureUrl>")
						.append("<nightPictureUrl>").append(String.format(icon, "night")).append("</nightPictureUrl>")
						.append("<weather>").append(d[1]).append("</weather><wind>").append(d[2])
						.append("</wind><temperature>").append(d[3]).append("</temperature>\n");
				day = day.plusDays(1);
			}
			sb.append("</weather_data></results>");
		}
		sb.append("</CityWeatherResponse>\n");
		return new Reply(200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** a 16x16 PNG of one colour */
	static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
