/*
 * Plain mutable holder for six int values, each private and reached through its own getter and
 * setter; nothing checks or links them, and each stays 0 until its setter is called.
 */
package com.rallevik.idog.bean;

/*
 * 不同型号的查找功能返回参数
 */
public class GPSBackResult {
	/**
	 * A value that was never set reads as 0, the same as a received zero.
	 */
	private int bfind, bfrist, bspeed, uindxe, udis, voice;

	public int getBfind() {
		return bfind;
	}

	public void setBfind(int bfind) {
		this.bfind = bfind;
	}

	public int getBfrist() {
		return bfrist;
	}

	public void setBfrist(int bfrist) {
		this.bfrist = bfrist;
	}

	public int getBspeed() {
		return bspeed;
	}

	public void setBspeed(int bspeed) {
		this.bspeed = bspeed;
	}

	public int getUindxe() {
		return uindxe;
	}

	public void setUindxe(int uindxe) {
		this.uindxe = uindxe;
	}

	public int getUdis() {
		return udis;
	}

	public void setUdis(int udis) {
		this.udis = udis;
	}

	public int getVoice() {
		return voice;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}
}
