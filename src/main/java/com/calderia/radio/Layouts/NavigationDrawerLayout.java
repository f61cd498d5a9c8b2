/*
 * Wires the navigation drawer. Each menu item swaps the main fragment through the supplied
 * callbacks, starts an activity or opens a social link, and the drawer closes after any selection.
 * The header logo returns to the main fragment, and a ToolbarLayout is created whose hamburger
 * opens or closes the drawer. An item chosen in EmisijeFragment is routed through callbackEmisije,
 * which wraps it in an EmisijaSingleFragment and hands it to callbackChangeFragment.
 */
package com.calderia.radio.Layouts;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.calderia.radio.Callbacks.IChangeFragmentRequest;
import com.calderia.radio.Callbacks.IEmptyCall;
import com.calderia.radio.Callbacks.IParametrizedCallback;
import com.calderia.radio.ContactUs;
import com.calderia.radio.Fragments.About_us;
import com.calderia.radio.Fragments.EmisijaSingleFragment;
import com.calderia.radio.Fragments.EmisijeFragment;
import com.calderia.radio.Frekvencije;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.EmisijeListItem;
import com.calderia.radio.R;

import java.util.ArrayList;

public class NavigationDrawerLayout {

    DrawerLayout _drawerLayout;
    private Context _mContext;
    /**
     * Built once by setCallbackEmisije and handed to each new EmisijeFragment.
     */
    private IParametrizedCallback<EmisijeListItem> callbackEmisije;

    public NavigationDrawerLayout(Context mContext, DrawerLayout drawerLayout, IParametrizedCallback<Fragment> callbackChangeFragment, IChangeFragmentRequest changeFragmentRequest, IEmptyCall RestartToStartMainFragment) {
        _mContext = mContext;
        _drawerLayout = drawerLayout;

        final NavigationView navigationView = drawerLayout.findViewById(R.id.nav_view);
        drawerLayout.setDrawerShadow(R.color.redMain, Gravity.START);

        Menu menu = navigationView.getMenu();
        MenuItem instagramEventItem = menu.findItem(R.id.nav_instagram_najbolje_jutro);
        MenuItem frekvencijeItem = menu.findItem(R.id.nav_frekvencije);
        // An empty insta_event_URL hides both the event Instagram item and the frekvencije item;
        // otherwise both are shown.
        if(mContext.getResources().getString(R.string.insta_event_URL) == null || mContext.getResources().getString(R.string.insta_event_URL).equals("")) {
            instagramEventItem.setVisible(false);
            frekvencijeItem.setVisible(false);
        } else {
            instagramEventItem.setVisible(true);
            frekvencijeItem.setVisible(true);
        }

        // The listener reads callbackEmisije only at click time, so this must have run before any
        // nav_emisije selection.
        setCallbackEmisije(callbackChangeFragment);
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_item_one) {
                About_us aboutUs = About_us.NewInstance(RestartToStartMainFragment);
                changeFragmentRequest.OpenFragment(aboutUs, false);
            } else if (id == R.id.nav_item_two) {
                Intent i = new Intent(_mContext, ContactUs.class);
                _mContext.startActivity(i);
            } else if (id == R.id.nav_emisije) {
                Fragment emisije = EmisijeFragment.NewInstance(RestartToStartMainFragment, callbackEmisije);
                callbackChangeFragment.Call(emisije);
            } else if (id == R.id.nav_radio) {
                // Returns to the main fragment through the restart callback rather than pushing a
                // new fragment.
                RestartToStartMainFragment.Call();
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else if (id == R.id.nav_facebook) {
                // Social links come from string resources, and opening them is left to
                // CommonMethods.
                CommonMethods.openFb(_mContext, _mContext.getResources().getString(R.string.fb_URL));
            } else if (id == R.id.nav_instagram) {
                CommonMethods.openInstagram(_mContext, _mContext.getResources().getString(R.string.insta_URL));
            } else if (id == R.id.nav_instagram_najbolje_jutro) {
                CommonMethods.openInstagram(_mContext, _mContext.getResources().getString(R.string.insta_event_URL));
            } else if (id == R.id.nav_frekvencije) {
                Intent i = new Intent(_mContext, Frekvencije.class);
                _mContext.startActivity(i);
            }

            // Reached for every item, so the drawer closes after each selection and the item is
            // reported as handled.
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        });

        // Index 0 is the first header view in the NavigationView.
        View navigationHeader = navigationView.getHeaderView(0);
        ImageView mainLogo = navigationHeader.findViewById(R.id.imageViewNavHeaderMainLogo);
        mainLogo.setOnClickListener(v -> {
            RestartToStartMainFragment.Call();
            drawerLayout.closeDrawer(Gravity.START);
        });
        InitToolbarHandler();
    }

    private void setCallbackEmisije(IParametrizedCallback<Fragment> fragmentChangeRequestCallback) {
        this.callbackEmisije =  new IParametrizedCallback<EmisijeListItem>() {
            @Override
            public void Call(EmisijeListItem data) {
                // Each chosen item gets its own EmisijaSingleFragment, shown through the same
                // fragment-change callback as the list.
                Fragment emisije = EmisijaSingleFragment.NewInstance(data);
                fragmentChangeRequestCallback.Call(emisije);
            }

            @Override
            public void Call(ArrayList<EmisijeListItem> data) {

            }

            @Override
            public EmisijeListItem CallWithReturn() {
                return null;
            }
        };
    }

    public boolean isStartDrawerOpen() {
        return _drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void CloseStartDrawer() {
        _drawerLayout.closeDrawer(Gravity.START);
    }

    private void InitToolbarHandler() {
        IEmptyCall openCloseNavigationDrawer = () -> {
            // A tap closes an open drawer and opens a closed one.
            if (_drawerLayout.isDrawerOpen(Gravity.LEFT))
                _drawerLayout.closeDrawer(Gravity.LEFT);
            else
                _drawerLayout.openDrawer(Gravity.LEFT);
        };
        // The ToolbarLayout is not kept; its click listener holds the toggle callback.
        new ToolbarLayout(_mContext,_drawerLayout.findViewById(R.id.layoutToolbar), openCloseNavigationDrawer);
    }
}
