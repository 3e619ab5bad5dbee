/*
 * Stand-in for the XCL-Charts library's LineData (org.xclcharts.chart.LineData), which no Maven
 * registry serves: one line series with its paints, as DoubleSideOutletActivity fills it and
 * com.smarthome.v201501.chart.LineChart03View draws it.
 */
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.XEnum;

public class LineData {

	private String key;
	private List<Double> dataSet;
	private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
	private int dotRadius = 5;
	private boolean labelVisible;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineData(String key, List<Double> dataSet, int color) {
		this.key = key;
		this.dataSet = dataSet;
		linePaint.setColor(color);
		linePaint.setStrokeWidth(3);
		dotLabelPaint.setColor(color);
	}

	public String getLineKey() {
		return key;
	}

	public List<Double> getDataSet() {
		return dataSet;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public int getDotRadius() {
		return dotRadius;
	}

	public void setDotRadius(int radius) {
		dotRadius = radius;
	}

	public boolean getLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean visible) {
		labelVisible = visible;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getDotLabelPaint() {
		return dotLabelPaint;
	}
}
