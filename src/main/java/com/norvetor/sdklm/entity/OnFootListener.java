package com.norvetor.sdklm.entity;

/**
 * Paging events of a list footer ("load more").
 */
public interface OnFootListener {
	/** The footer was clicked; the next page should be requested. */
	void onFootDataLoading();

	/** The requested page has been added. */
	void onFootDataLoadCompeted();
}
