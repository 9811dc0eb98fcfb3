/*
 * Binds QueueListFragment's list view. The constructor looks up lvQueueList and fails if it is
 * missing or is not a ListView. unbind nulls the field and the target, and throws if it is called
 * a second time.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gojo.dispatcher.R;

public class QueueListFragment_ViewBinding implements Unbinder {
  public QueueListFragment target;

  @UiThread
  public QueueListFragment_ViewBinding(QueueListFragment target, View source) {
    this.target = target;

    target.mListViewDriver = Utils.findRequiredViewAsType(source, R.id.lvQueueList, "field 'mListViewDriver'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueueListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewDriver = null;
  }
}
