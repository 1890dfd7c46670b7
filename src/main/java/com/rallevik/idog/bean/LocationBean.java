/*
 * Mutable holder for one reported position: latitude and longitude as doubles, plus heading and
 * speed as shorts, each reached through a getter and setter.
 */
package com.rallevik.idog.bean;

public class LocationBean {
	/**
	 * Short fields hold only -32768 to 32767, so an int value has to be narrowed before it can be
	 * stored.
	 */
	private short nangle_loc, speed_loc;
	//GPS上报位置
	private double lat_loc, lng_loc;
	
	public short getSpeed_loc() {
		return speed_loc;
	}
	public void setSpeed_loc(short speed_loc) {
		this.speed_loc = speed_loc;
	}
	public short getNangle_loc() {
		return nangle_loc;
	}
	public void setNangle_loc(short nangle_loc) {
		this.nangle_loc = nangle_loc;
	}
	public double getLat_loc() {
		return lat_loc;
	}
	public void setLat_loc(double lat_loc) {
		this.lat_loc = lat_loc;
	}
	public double getLng_loc() {
		return lng_loc;
	}
	public void setLng_loc(double lng_loc) {
		this.lng_loc = lng_loc;
	}
}
