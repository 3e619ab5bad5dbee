package com.smarthome.v201501.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XEnum;

/**
 * 折线图：横轴为 getLabels() 的标签（每天一个），纵轴从 0 到数据的最大值，
 * 画出 getChartData() 中的每条折线
 */
public class LineChart03View extends View {

	private static final int PADDING = 60;

	private List<LineData> chartData = new LinkedList<LineData>();
	private List<String> labels = new LinkedList<String>();
	private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart03View(Context context) {
		this(context, null);
	}

	public LineChart03View(Context context, AttributeSet attrs) {
		super(context, attrs);
		axisPaint.setColor(Color.DKGRAY);
		axisPaint.setStrokeWidth(2);
		axisPaint.setTextSize(20);
	}

	public List<LineData> getChartData() {
		return chartData;
	}

	public List<String> getLabels() {
		return labels;
	}

	/** A HorizontalScrollView measures its child with no width limit: take the layout's width then. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && getLayoutParams().width > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = PADDING, bottom = getHeight() - PADDING;
		float width = getWidth() - 2 * PADDING, height = bottom - PADDING;
		canvas.drawLine(left, bottom, left + width, bottom, axisPaint);
		canvas.drawLine(left, bottom, left, PADDING, axisPaint);

		double max = 0;
		for (LineData line : chartData) {
			for (Double v : line.getDataSet()) {
				max = Math.max(max, v);
			}
		}
		max = max > 0 ? Math.ceil(max) : 1;
		canvas.drawText("0", left - 30, bottom, axisPaint);
		canvas.drawText(String.valueOf((int) max), left - 50, PADDING, axisPaint);

		int count = labels.size();
		float step = count > 1 ? width / (count - 1) : 0;
		for (int i = 0; i < count; i++) {
			canvas.drawText(labels.get(i), left + i * step - 6, bottom + 30, axisPaint);
		}

		float legendY = PADDING / 2;
		for (LineData line : chartData) {
			List<Double> values = line.getDataSet();
			Paint linePaint = line.getLinePaint();
			canvas.drawText(line.getLineKey(), left, legendY, line.getDotLabelPaint());
			legendY += 25;
			float px = 0, py = 0;
			for (int i = 0; i < values.size(); i++) {
				float x = left + i * step;
				float y = (float) (bottom - values.get(i) / max * height);
				if (i > 0) {
					canvas.drawLine(px, py, x, y, linePaint);
				}
				if (line.getDotStyle() == XEnum.DotStyle.DOT) {
					canvas.drawCircle(x, y, line.getDotRadius(), linePaint);
				}
				if (line.getLabelVisible()) {
					canvas.drawText(String.valueOf(values.get(i)), x, y - line.getDotRadius() - 4,
							line.getDotLabelPaint());
				}
				px = x;
				py = y;
			}
		}
	}
}
