/*
 * Builds a new map from each speed limit between 30 and 120, in steps of ten, to the drawable for
 * its sign; these are the same limits playVM gives clip IDs, and any other key returns null from
 * get.
 */
package com.rallevik.idog.manager;

import android.annotation.SuppressLint;

import com.rallevik.idog.activity.R;

import java.util.HashMap;

public class SpeedValueMap {
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Integer> speedValue() {
		HashMap<Integer, Integer> speedMap = new HashMap<Integer, Integer>();

		speedMap.put(30, R.drawable.speed_lim_30);
		speedMap.put(40, R.drawable.speed_lim_40);
		speedMap.put(50, R.drawable.speed_lim_50);
		speedMap.put(60, R.drawable.speed_lim_60);
		speedMap.put(70, R.drawable.speed_lim_70);
		speedMap.put(80, R.drawable.speed_lim_80);
		speedMap.put(90, R.drawable.speed_lim_90);
		speedMap.put(100, R.drawable.speed_lim_100);
		speedMap.put(110, R.drawable.speed_lim_110);
		speedMap.put(120, R.drawable.speed_lim_120);
		return speedMap;
	}
}
