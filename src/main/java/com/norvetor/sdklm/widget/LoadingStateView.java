/*
 * Switches among progress, error and empty child views of a given root view. That view must
 * contain all three, with a refresh button inside the error view. Subclasses supply onRefresh,
 * which the refresh button triggers after showing the progress view.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * 显示加载状态界面（加载中，加载失败）
 * 
 */
public abstract class LoadingStateView
{
  private View rootView;
  public View progressView;
  public View errorView;
  public View nullView;

  public LoadingStateView(Context context, View view)
  {
    this.rootView = view;
    // Ids are resolved by name in the context's own package through getIdentifier, so they come
    // from the host app's resources.
    this.progressView = this.rootView.findViewById(context.getResources().getIdentifier("wm_loading_progress", "id", context.getPackageName()));
    this.errorView = this.rootView.findViewById(context.getResources().getIdentifier("wm_loading_error", "id", context.getPackageName()));
    this.nullView = view.findViewById(context.getResources().getIdentifier("wm_loading_null", "id", context.getPackageName()));
    Button refreshButton = (Button)this.errorView.findViewById(context.getResources().getIdentifier("wm_loading_error_refresh", "id", context.getPackageName()));
    refreshButton.setOnClickListener(new ErrorRefreshClickListener(this));
  }

  public abstract void onRefresh();

  /**
   * Shows only the empty view, hiding progress and error.
   */
  public final void showNullState()
  {
    this.progressView.setVisibility(View.GONE);
    this.errorView.setVisibility(View.GONE);
    this.nullView.setVisibility(View.VISIBLE);
  }

  /**
   * Shows only the error view, whose refresh button calls onRefresh.
   */
  public final void showErrorState()
  {
    this.progressView.setVisibility(View.GONE);
    this.errorView.setVisibility(View.VISIBLE);
    this.nullView.setVisibility(View.GONE);
  }

  public final View getRootView()
  {
    return this.rootView;
  }

}
