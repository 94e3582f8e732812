/*
 * Refresh callback of a LoadingStateView. Each onRefresh starts a new GameListLoader for the
 * FragmentGame and stores it in game.loadTask, so the fragment holds the latest load.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.view.View;

import com.norvetor.sdklm.task.GameListLoader;
import com.norvetor.sdklm.widget.LoadingStateView;

/**
  * 下拉刷新游戏列表任务
  * 
  *
  */
final class GameLoadTask extends LoadingStateView {
	
 final FragmentGame game;

 GameLoadTask(FragmentGame game, Context context, View view) {
	    super(context, view);
	    this.game = game;
	}

	@Override
	public void onRefresh() {
		game.loadTask = new GameListLoader(game.getActivity(), game);
		game.loadTask.execute();
	}
	    	
}
