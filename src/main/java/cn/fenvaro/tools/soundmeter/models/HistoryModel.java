package cn.fenvaro.tools.soundmeter.models;

/** One saved row: its id and the session as JSON. */
public class HistoryModel {

	private long id;
	private String historyJson;

	public void setId(long id) {
		this.id = id;
	}

	public String getHistoryJson() {
		return historyJson;
	}

	public void setHistoryJson(String historyJson) {
		this.historyJson = historyJson;
	}
}
