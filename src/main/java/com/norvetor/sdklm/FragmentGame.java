/*
 * Shows downloadable games that are not yet installed, read from a cached game.json file. Each
 * onResume registers this fragment for download refreshes and starts a GameListLoader, which
 * reports completion through callback. callback rebuilds the adapter from the file, while
 * onRefresh redraws only rows tied to download tasks. onPause unregisters and cancels the loader,
 * so the two calls must stay paired.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvetor.sdklm.download.DownloadManager;
import com.norvetor.sdklm.download.DownloadManager.IUiCallBack;
import com.norvetor.sdklm.download.DownloadTask;
import com.norvetor.sdklm.entity.ApkInfo;
import com.norvetor.sdklm.task.GameListLoader;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMTools;
import com.norvetor.sdklm.widget.LoadingStateView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏列表
 */
public class FragmentGame extends Fragment implements IUiCallBack, OnCallBackListener {
	/**
	 * Replaced with a new loader on each onResume; onPause cancels the current one.
	 */
	GameListLoader loadTask;
	private ListView listView;
	private LoadingStateView loadingView;
	private ApkAdapter adapter;
	/**
	 * Guards callback's file read and list rebuild; the adapter clear just before it runs outside
	 * this lock.
	 */
	private Object lock = new Object();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(DeviceUtils.getResourceId(getActivity(), "wm_fragment_game", "layout"),
				container, false);

		listView = ((ListView) view.findViewById(DeviceUtils.getResourceId(getActivity(), "wm_listview", "id")));
		View loadingRoot = view.findViewById(DeviceUtils.getResourceId(getActivity(), "wm_layout_loading", "id"));
		// Acts as the list's empty view, so it is visible while the adapter is empty and is where
		// the null and error states appear.
		this.loadingView = new GameLoadTask(this, getActivity(), loadingRoot);
		listView.setEmptyView(loadingView.getRootView());

		this.adapter = new ApkAdapter(getActivity(), this.listView);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new GameItemClickListener(this));
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstanse(getActivity()).setOnRefreshListener(null);
		// A loader still running must not call back into a fragment that may be gone by then.
		loadTask.cancel(false);
	}

	@Override
	public void onRefresh() {
		Iterator<String> iterator = DownloadManager.getInstanse(getActivity()).getTaskMap()
				.keySet().iterator();
		while (iterator.hasNext()) {
			String tag = iterator.next();
			View view = this.listView.findViewWithTag(tag);
			if (view != null)
				((ApkAdapter.AppItemLayout) view).updateView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DownloadManager.getInstanse(getActivity()).setOnRefreshListener(this);
		// A new loader on each resume reloads the list whenever the fragment comes back to the
		// foreground.
		loadTask = new GameListLoader(getActivity(), this);
		loadTask.execute();
	}
	
	@Override
	public void onApkExist(DownloadTask task, File file) {
	}

	@Override
	public void callback(int flag, Object msg) {
		// Clearing first makes each callback replace the list instead of appending to it.
		if (adapter != null) {
			adapter.clear();
		}
		synchronized (lock) {
			try {
				// The cache file lives under WMManager.rootPath plus this app's package name; if
				// it is absent, the not-found branch shows the error state.
				File file = new File(WMManager.rootPath + getActivity().getPackageName(),
						"game.json");
				InputStream stream = new FileInputStream(file);
				String content = WMTools.toString(stream);
				stream.close();
				if (!TextUtils.isEmpty(content)) {
					List<ApkInfo> list = new ArrayList<ApkInfo>();
					// The parsed result must be a JSON array of game objects; an empty result
					// leaves the adapter empty without showing the null state.
					String json = SdkConfig.parseResult(content);
					if (!TextUtils.isEmpty(json)) {
						JSONArray arrat = new JSONArray(json);
						for (int i = 0; i < arrat.length(); i++) {
							JSONObject obj = arrat.getJSONObject(i);
							list.add(ApkInfo.fromJson(obj));
						}
						if (list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								// 添加过滤已安装游戏
								ApkInfo info = list.get(j);
								// Games whose package is already installed are left out, so a list
								// whose games are all installed ends in the null state.
								if (!WMManager.getInstance(getActivity()).isInstalled(getActivity(), info.getPackageName())) {
									adapter.add(info);
								}
							}
						}
						// 没有可显示的游戏
						if (adapter.getCount() == 0) {
							// Reached when the array is empty or every game was filtered out.
							loadingView.showNullState();
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON errors arise before any add, so the adapter stays empty behind the error
				// state.
				loadingView.showErrorState();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				loadingView.showErrorState();
			} catch (IOException e) {
				e.printStackTrace();
				loadingView.showErrorState();
			}
		}
	}
}
