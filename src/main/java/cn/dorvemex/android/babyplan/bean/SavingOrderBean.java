package cn.dorvemex.android.babyplan.bean;

import java.util.List;

/**
 * A timed command kept on the phone: its duration, start times and repeat days.
 */
public class SavingOrderBean {
	private String orderName;
	private int duration;
	private List<String> startTime;
	private List<String> repeats;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<String> getStartTime() {
		return startTime;
	}

	public void setStartTime(List<String> startTime) {
		this.startTime = startTime;
	}

	public List<String> getRepeats() {
		return repeats;
	}

	public void setRepeats(List<String> repeats) {
		this.repeats = repeats;
	}
}
