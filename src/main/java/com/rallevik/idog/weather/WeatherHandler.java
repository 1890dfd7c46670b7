/*
 * A SAX handler that collects daily forecasts from the weather XML. Text is gathered between tags
 * and read when an element ends. The first date element becomes the report date, and each later
 * one starts a new WeatherInfo appended to the list. Other known elements fill the current day.
 */
package com.rallevik.idog.weather;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//解析天气xml：第一个<date>是报告日期，之后每个<date>开始新的一天
public class WeatherHandler extends DefaultHandler {
	private ArrayList<WeatherInfo> weathers = new ArrayList<WeatherInfo>();
	private WeatherInfo info;
	private String date;
	/**
	 * Reset at every start tag, so at an end tag it holds only the text read since the most recent
	 * start tag.
	 */
	private StringBuilder text = new StringBuilder();

	public ArrayList<WeatherInfo> getWeathers() {
		return weathers;
	}

	public String getDate() {
		return date;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// localName is empty when the parser is not namespace-aware, so qName is used then.
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (name.equals("date")) {
			if (date == null) {
				date = value;
			} else {
				info = new WeatherInfo();
				info.setDate(value);
				weathers.add(info);
			}
		} else if (info != null) {
			if (name.equals("dayPictureUrl"))
				info.setDayPictureUrl(value);
			else if (name.equals("nightPictureUrl"))
				info.setNightPictureUrl(value);
			else if (name.equals("weather"))
				info.setWeather(value);
			else if (name.equals("wind"))
				info.setWind(value);
			else if (name.equals("temperature"))
				info.setTemperature(value);
		}
	}
}
