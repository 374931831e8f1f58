/*
 * Gson-mapped wrapper that reads the JSON "lastSearch" array into a list of search entries, and
 * whose toString includes that list.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.norletro.mobile.model.LastSearchModel;

public class LastBookerSearchResponse {

	@SerializedName("lastSearch")
	private List<LastSearchModel> lastSearchList;

	public List<LastSearchModel> getLastSearchList() {
		return lastSearchList;
	}

	public void setLastSearchList(List<LastSearchModel> lastSearchList) {
		this.lastSearchList = lastSearchList;
	}

	/**
	 * Output has the form LastBookerSearchResponse{lastSearchList=[...]}, with the list's own
	 * toString inside; a null list prints as null.
	 */
	@Override
	public String toString() {
		return "LastBookerSearchResponse{" +
				"lastSearchList=" + lastSearchList +
				'}';
	}
}
