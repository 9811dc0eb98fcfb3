package com.mivitra.mdispatch.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Bus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.PassengerDbHelper;
import unnamed.SocketClient;
import unnamed.SocketRequest;
import unnamed.SocketResponseListener;

/**
 * Base of the app's pages. onCreateView inflates the layout that getLayoutId names, binds its
 * views and fills the @Inject fields through the hosting DispatchActivity; while the view lives,
 * the page is on the bus and keeps its Rx subscriptions.
 */
public abstract class DispatchFragment extends Fragment implements SocketResponseListener {

    public final Bus eventBus = DispatchActivity.BUS;

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private Unbinder unbinder;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() instanceof DispatchActivity) {
            ((DispatchActivity) getActivity()).inject(this);
        }
        eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        subscriptions.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    /** Hands the device's location to the listener as the hosting DispatchActivity does. */
    public void getCurrentLocation(DispatchActivity.LocationListener listener) {
        ((DispatchActivity) requireActivity()).getCurrentLocation(listener);
    }

    /** The map key for MapProvider: the fleet's Google key stored with the passenger. */
    public String getMapClientInfo() {
        return PassengerDbHelper.getInstance(requireContext()).getGoogleKey();
    }

    /** Sends a socket request; its reply comes to the request's listener. */
    public void sendSocketRequest(SocketRequest request) {
        Context context = getContext();
        if (context != null) {
            SocketClient.getInstance(context).send(request);
        }
    }

    @Override
    public void onSocketResponse(String action, Object data) {
    }

    /** Titles the screen and its toolbar, which keeps a title a page set on it until told another. */
    public void setTitle(@StringRes int title) {
        requireActivity().setTitle(title);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void addSubscription(Disposable subscription) {
        subscriptions.add(subscription);
    }

    public void openActivity(Class<?> activity) {
        startActivity(new Intent(getActivity(), activity));
    }
}
