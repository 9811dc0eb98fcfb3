package com.mivitra.mdispatch.client.core.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.feature.about.AboutFragment;
import com.mivitra.mdispatch.client.feature.profile.ProfileFragment;
import com.mivitra.mdispatch.client.feature.queue.QueueListFragment;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;

import javax.inject.Inject;

import com.squareup.otto.Subscribe;

import unnamed.AppSettings;
import unnamed.NavigationEvent;
import unnamed.PassengerDbHelper;
import unnamed.ReportManager;
import unnamed.ToolbarNavigationEvent;

/**
 * The launcher and main screen. It starts the reports (ReportManager). Without a signed-in passenger it opens the fleet-code screen (the
 * sign-in screen when a fleet code is kept) and finishes; otherwise it shows one page at a time,
 * chosen from the toolbar menu. The "event" extra (NavigationEvent) brings back the main page:
 * action 2 only, action 3 also reloads the dispatch info from the server.
 */
public class QUpMainActivity extends DispatchActivity {

    /** The page shown first and on a NavigationEvent. */
    public static final int HOME_PAGE = R.id.navBook;

    @Inject
    public ActionBar actionBar;

    public int currentPage;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportManager.register(this, AppSettings.getInstance(this).getServerLocation());
        if (!PassengerDbHelper.getInstance(this).isHaveUserData()) {
            boolean hasFleetCode = !TextUtils.isEmpty(AppSettings.getInstance(this).getFleetId());
            openActivity(hasFleetCode ? SignInActivity.class : FleetCodeActivity.class);
            finish();
            return;
        }
        showPage(HOME_PAGE);
        onNavigationEvent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onNavigationEvent(intent);
    }

    public final void onNavigationEvent(Intent intent) {
        NavigationEvent event = (NavigationEvent) intent.getSerializableExtra("event");
        if (event == null) {
            return;
        }
        if (event.getAction() == 2 || event.getAction() == 3) {
            showPage(HOME_PAGE);
        }
        if (event.getAction() == 3) {
            reloadDispatchInfo();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return showPage(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** Shows the page of a navigation item; false when the id is not a page. */
    public final boolean showPage(int itemId) {
        Fragment page;
        if (itemId == R.id.navBook) {
            page = new NewBookFragment();
        } else if (itemId == R.id.navAbout) {
            page = new AboutFragment();
        } else if (itemId == R.id.navProfile) {
            page = new ProfileFragment();
        } else if (itemId == R.id.navQueue) {
            page = new QueueListFragment();
        } else {
            return false;
        }
        currentPage = itemId;
        // only the Book page's confirmation offers the up arrow
        actionBar.setDisplayHomeAsUpEnabled(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, page).commit();
        return true;
    }

    /** The Book page's confirmation shows the up arrow (0); leaving it hides it again (1). */
    @Subscribe
    public void onToolbarNavigation(ToolbarNavigationEvent event) {
        actionBar.setDisplayHomeAsUpEnabled(event.getAction() == 0);
    }

    /** The up arrow takes the Book page back from its confirmation. */
    @Override
    public boolean onSupportNavigateUp() {
        BUS.post(new ToolbarNavigationEvent(1));
        return true;
    }

    /** Reloads the dispatch info, stores it and posts it on the bus. */
    public void reloadDispatchInfo() {
        callApi(passengerService().dispatchInfo(userAndFleet()), false, reply -> {
            if (reply.getReturnCode() == 200) {
                PassengerDbHelper.getInstance(this).updateDispatchInfo(reply.getDispatchInfo());
                BUS.post(reply.getDispatchInfo());
            }
        });
    }

    /** Gets a new access token from the server. */
    public void getAccessToken() {
        callApi(passengerService().refreshToken(userAndFleet()), false, reply -> {
            if (reply.getReturnCode() == 200) {
                AppSettings.getInstance(this).setAccessToken(reply.getToken(), reply.getExpiresIn());
            }
        });
    }
}
