/*
 * Plain holder for one session, filled by Gson from stored JSON whose keys match these field
 * names, so renaming a field breaks rows that are already saved. startTime is used as epoch
 * milliseconds and duration as milliseconds.
 */
package cn.fenvaro.tools.soundmeter.models;

public class History {

	private long startTime;
	private long duration;
	private String statu;
	private float minValue;
	private float avgValue;
	private float maxValue;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public float getAvgValue() {
		return avgValue;
	}

	public void setAvgValue(float avgValue) {
		this.avgValue = avgValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}
}
