/*
 * Shows the drivers waiting in the stored queuing area. It keeps the list current by sending a
 * "getQueue" socket request shortly after start and then every minute on its own single-thread
 * scheduler. Replies arrive in onSocketResponse, and updateQueue replaces the adapter's contents
 * under a lock. In ASSIGN mode a tapped driver is posted on the event bus as a
 * QueueItemSelectedEvent. In any other mode the list uses modal multi-select, and the delete
 * action removes the checked drivers locally and sends "removeFromQueue". Polling stops in onStop
 * and restarts in onStart, and the scheduler shuts down in onDestroy.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;

import com.gojo.dispatcher.R;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DispatchInfo;
import unnamed.DriverSearchResult;
import unnamed.PassengerDbHelper;
import unnamed.QueueAdapter;
import unnamed.QueueItemSelectedEvent;
import unnamed.DialogUtils;
import unnamed.SocketRequest;

public class QueueListFragment extends DispatchFragment implements
    AbsListView.OnScrollListener,
    AbsListView.MultiChoiceModeListener,
    AdapterView.OnItemClickListener,
    SearchView.OnQueryTextListener,
    SearchView.OnCloseListener{

  public enum QueueMode {
    ASSIGN,
    NORMAN
  }

  /**
   * When arguments are present, onViewCreated replaces this with the "type" argument. It decides
   * the list's click handling and whether the request-car menu item shows.
   */
  public QueueMode mode = QueueMode.NORMAN;

  @BindView(R.id.lvQueueList)
  public ListView mListViewDriver;

  /**
   * Hidden while a multi-select action mode is open and shown again when that mode ends.
   */
  @Inject
  public ActionBar actionBar;

  // Adapter
  public QueueAdapter adapter;

  // Selected Items
  public HashMap<Integer, DriverSearchResult> selectedItems;

  // Needs Refresh for onStart()
  public boolean needsRefresh;

  /**
   * Held by updateQueue while it clears and refills the adapter.
   */
  public final Object lock = new Object();

  // Scheduler
  public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  /**
   * Holds the current repeating refresh, or null while polling is stopped. startAutoRefresh
   * cancels any existing task first, so at most one is scheduled.
   */
  public ScheduledFuture<?> refreshTask;

  /**
   * Runs on the scheduler thread, not on the main thread.
   */
  public Runnable refreshRunnable = this::requestQueue;

  @Override
  public int getLayoutId() {
    return R.layout.queue_list_fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      // A missing "type" entry yields null, which takes the multi-select branch below, the same as
      // NORMAN.
      mode = (QueueMode) args.getSerializable("type");
    }

    // Only one of the two listeners is installed: multi-select for removal outside ASSIGN, or a
    // plain item click for picking a driver in ASSIGN.
    if (mode != QueueMode.ASSIGN) {
      mListViewDriver.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
      mListViewDriver.setMultiChoiceModeListener(this);
    } else {
      mListViewDriver.setOnItemClickListener(this);
    }
    setHasOptionsMenu(true);
    setTitle(R.string.menu_queue);
    setupAdapter();
    startAutoRefresh();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.queue_list, menu);
    // Requesting more cars is not offered while a driver is being chosen for assignment.
    if (mode == QueueMode.ASSIGN) {
      MenuItem item = menu.findItem(R.id.actionRequestCar);
      item.setVisible(false);
    }
    MenuItem myActionMenuItem = menu.findItem(R.id.actionSearch);
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
    SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    // The SearchView takes its searchable configuration from the host activity's component; typed
    // text is handled by onQueryTextChange.
    SearchableInfo info = manager.getSearchableInfo(getActivity().getComponentName());
    searchView.setSearchableInfo(info);
    searchView.setIconified(true);
    searchView.setOnQueryTextListener(this);
    searchView.setOnCloseListener(this);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Only onStop sets needsRefresh, so polling restarts here only after a stop. The first start
    // relies on the schedule begun in onViewCreated.
    if (needsRefresh) {
      needsRefresh = false;
      startAutoRefresh();
    }
  }

  @Override
  public void onStop() {
    stopAutoRefresh();
    needsRefresh = true;
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // Each fragment has its own scheduler thread, which ends with it.
    scheduler.shutdownNow();
    super.onDestroy();
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Each change re-filters the adapter with the new text; returning false leaves the
    // SearchView's own handling in place.
    if (adapter != null) {
      adapter.getFilter().filter(newText);
    }
    return false;
  }

  @Override
  public boolean onClose() {
    return false;
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int i) {}

  @Override
  public void onScroll(AbsListView absListView, int i, int i1, int i2) {}

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflate = mode.getMenuInflater();
    inflate.inflate(R.menu.action_delete, menu);
    // Hides the action bar while the selection bar is shown; returning true lets the action mode
    // start.
    actionBar.hide();
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returns false because the selection menu is never changed after it is created.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.actionDelete:
        removeSelectedFromQueue();
        // finish ends the action mode, which calls onDestroyActionMode and shows the action bar
        // again.
        mode.finish();
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onDestroyActionMode(ActionMode actionMode) {
    actionBar.show();
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    // The map is created lazily because removeSelectedFromQueue sets it back to null. Keys are
    // list positions, so unchecking a row removes the entry for that position.
    if (selectedItems == null) {
      selectedItems = new HashMap<>();
    }
    if (checked) {
      selectedItems.put(position, adapter.getItem(position));
    } else {
      selectedItems.remove(position);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.actionRequestCar:
        showRequestCarDialog();
        return true;
      case R.id.actionRefresh:
        // Restarting resets the cycle: a request goes out after 100 ms, and the next minute is
        // counted from then.
        startAutoRefresh();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Reached only in ASSIGN mode, the only mode that installs this listener.
    DriverSearchResult selected = adapter.getItem(position);
    eventBus.post(new QueueItemSelectedEvent(selected));
  }

  @Override
  public void onSocketResponse(String action, Object data) {
    // Only "getQueue" replies are handled; replies to "removeFromQueue" and "rqDrvQueue" match no
    // case and are ignored.
    switch (action) {
      case "getQueue":
        updateQueue(data);
        break;
    }
  }

  // ---------------------------------------------------------------- Request/Response

  public final void updateQueue(Object data) {
    Gson gson = new Gson();
    Type type = new TypeToken<List<DriverSearchResult>>() {}.getType();
    // The string form of data must be a JSON array of DriverSearchResult objects. The whole list
    // is replaced, not merged.
    List<DriverSearchResult> response = gson.fromJson(data.toString(), type);
    synchronized (lock) {
      adapter.clear();
      adapter.addAll(response);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Removes each checked driver from the adapter and collects its user id. It then clears the
   * selection and sends one "removeFromQueue" request with all the ids and the stored queuing area
   * id. Checking two rows sends userId as a two-element array. With no selection it returns before
   * sending anything.
   */
  public final void removeSelectedFromQueue() {
    if (selectedItems == null) {
      return;
    }
    List<String> userIds = new ArrayList<>();
    for (Map.Entry<Integer, DriverSearchResult> select : selectedItems.entrySet()) {
      adapter.remove(select.getValue());
      adapter.notifyDataSetChanged();
      userIds.add(select.getValue().getUserId());
    }
    // Cleared before sending, so the next action mode starts with a new map.
    selectedItems = null;

    JSONObject request = new JSONObject();
    DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
    try {
      JSONArray userIDsArray = new JSONArray(userIds);
      request.put("userId", userIDsArray) ;
      request.put("queueId", dispatchInfo.getQueuingArea().getQueuingAreaId()) ;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    SocketRequest socketRequest = new SocketRequest(request, "removeFromQueue", this);
    sendSocketRequest(socketRequest);
  }

  public final void requestQueue() {
    // Reads the queuing area from DispatchInfo on every call, so a changed area is used by the
    // next poll.
    DispatchInfo dispatchInfo = PassengerDbHelper.getInstance(getActivity()).getDispatchInfo();
    JSONObject data = new JSONObject();
    try {
      data.put("queueId", dispatchInfo.getQueuingArea().getQueuingAreaId());
    } catch (JSONException e) {e.printStackTrace();}
    SocketRequest request = new SocketRequest(data, "getQueue", this);
    request.setMode(7);
    sendSocketRequest(request);
  }

  public final void requestDriverQueue(String number) {
    JSONObject data = new JSONObject();
    try {
      // If number is not an integer, parseInt throws and the trace is printed. The request is then
      // sent with an empty object.
      data.put("numberDrv", Integer.parseInt(number));
    } catch (Exception e) {
      e.printStackTrace();
    }

    SocketRequest request = new SocketRequest(data, "rqDrvQueue", this);
    request.setMode(7);
    sendSocketRequest(request);
  }

  public final void setupAdapter() {
    adapter = new QueueAdapter(getActivity());
    mListViewDriver.setOnScrollListener(this);
    mListViewDriver.setAdapter(adapter);
  }

  public final void showRequestCarDialog() {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View view = inflater.inflate(R.layout.request_car_view, null, false);
    // The callback reads the count from the inflated dialog view; an empty entry sends nothing.
    DialogUtils.showMessageConfirm(getActivity(), R.string.request_more_car, view, R.string.cancel, R.string.ok, () -> {
      EditText numberOfDriver = view.findViewById(R.id.numberDrv);
      String number = numberOfDriver.getText().toString();
      if (!TextUtils.isEmpty(number)) {
        requestDriverQueue(number);
      }
    });
  }

  public final void startAutoRefresh() {
    stopAutoRefresh();
    // The initial delay is 100 ms and the period is 60 * 1000 = 60000 ms, so requests go out at
    // about 0.1 s, 60.1 s and 120.1 s while the task lives.
    refreshTask = scheduler.scheduleAtFixedRate(refreshRunnable, 100, 60 * 1000, TimeUnit.MILLISECONDS);
  }

  public final void stopAutoRefresh() {
    if (refreshTask != null) {
      // cancel(true) also interrupts the scheduler thread if a request is running on it.
      refreshTask.cancel(true);
      refreshTask = null;
    }
  }

}
