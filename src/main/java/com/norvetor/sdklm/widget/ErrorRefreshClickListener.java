/*
 * Retries a LoadingStateView load from its error view's refresh button: it shows only the progress
 * view, then calls the owner's onRefresh.
 */
package com.norvetor.sdklm.widget;

import android.view.View;

final class ErrorRefreshClickListener
  implements View.OnClickListener
{
  final LoadingStateView owner;

  ErrorRefreshClickListener(LoadingStateView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.progressView.setVisibility(View.VISIBLE);
    this.owner.errorView.setVisibility(View.GONE);
    this.owner.nullView.setVisibility(View.GONE);
    this.owner.onRefresh();
  }
}
