/*
 * Reads the tapped item through the list's adapter and starts WMApkDetailActivity from the
 * fragment.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norvetor.sdklm.entity.ApkInfo;

/**
 * A game row opens its detail screen with the ApkInfo in the "apk_data" extra.
 */
final class GameItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentGame game;

	GameItemClickListener(FragmentGame game) {
		this.game = game;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items must be ApkInfo, or this cast fails.
		ApkInfo info = (ApkInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(game.getActivity(), WMApkDetailActivity.class);
		// This putExtra overload requires ApkInfo to be Serializable or Parcelable.
		intent.putExtra("apk_data", info);
		game.startActivity(intent);
	}
}
