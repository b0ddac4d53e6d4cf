package com.eldalia.p2p.model;

/**
 * 资产图表的一段
 */
// Its share of the chart (percent of the chart's max value) and its colour.
public class ChartItem {

	private float percent;
	private int color;

	public ChartItem(String title, float percent, int color) {
		this.percent = percent;
		this.color = color;
	}

	public float getPercent() {
		return percent;
	}

	public int getColor() {
		return color;
	}
}
