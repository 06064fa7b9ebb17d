/*
 * Base for transfer screens that react to events raised by the transfer tasks. Selecting the
 * fragment, or making its menu visible, registers its event handler with the Hub, and unselecting
 * removes it. Selecting also starts each task class listed in the TASKS argument through
 * TransferService. The handler maps Next to advancing the player, Refresh to refresh(), Progress
 * to progress() and Error to an exception dialog. Subclasses supply the layout and may override
 * wireEvents, refresh and progress.
 */
package com.fenvilix.core.datatransfer.lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.core.datatransfer.lib.dialogs.CancelDialog;
import com.fenvilix.core.datatransfer.lib.dialogs.ExceptionDialog;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferService;
import com.fenvilix.core.datatransfer.lib.ui.events.ICtxEvent;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;

public abstract class TransferBaseFragment extends PlayerBaseFragment {

    public static final String TASKS = "TASKS";
    protected View view;
    boolean subscribed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across activity recreation, so the subscribed flag and the
        // handler stay with it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment arguments must be set. A "LAYOUT" argument overrides the subclass layout, and
        // getLayout() is the fallback.
        this.view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);
        wireEvents();
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            subscribe();
        }
    }

    @Override
    public void selected() {
        super.selected();
        subscribe();
        // TASKS holds an array of task classes, started in array order; a missing entry starts
        // nothing.
        Object[] tasks = (Object[]) getArguments().get(TASKS);
        if (tasks != null) {
            for (Object task : tasks) {
                TransferService.startTask(context, (Class) task);
            }
        }

        // view is still null if selection comes before onCreateView, so refresh is skipped then;
        // onCreateView refreshes later.
        if (view != null) {
            refresh();
        }
    }

    protected abstract int getLayout();

    @Override
    public void unSelected() {
        super.unSelected();
        // Removal is keyed by the handler's class, and clearing the flag lets the next selection
        // subscribe again.
        Hub.getInstance(context).events().unSubscribe(ctxEvent.getClass());
        subscribed = false;
    }

    private synchronized void subscribe() {
        if (!subscribed) {
            subscribed = true;
            // The flag makes this run at most once until the fragment is unselected. Any handler registered under the
            // same class is removed first, so only this one receives events.
            Hub.getInstance(context).events().unSubscribe(ctxEvent.getClass()).subscribe(ctxEvent);
        }
    }

    private ICtxEvent ctxEvent = new ICtxEvent() {
        @Override
        public void onEvent(Context context, Object events) {
            // Every event is cast to Payload, so a payload of another type throws
            // ClassCastException here.
            handlePayload(context, (Payload) events);
        }

        public void handlePayload(Context context, Payload payload) {
            switch (payload.command) {
                case Next:
                    getPlayer().goNext();
                    break;
                case Refresh:
                    refresh();
                    break;
                case Progress:
                    // The Progress payload's data must be a ProgressCollection, and the Error
                    // payload's data must be an Exception.
                    progress((ProgressCollection) payload.data);
                    break;
                case Error:
                    Exception exception = (Exception) payload.data;
                    new ExceptionDialog().show((AppCompatActivity) getActivity(), exception);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean goBack() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        CancelDialog cancelDialog = new CancelDialog();

        ft.add(cancelDialog, "CANCEL_DIALOG");
        // Allowing state loss lets the cancel dialog be added even after the activity has saved
        // its state.
        ft.commitAllowingStateLoss();
        return false;
    }

    /**
     * Empty hooks that subclasses override; wireEvents runs once per created view, before the
     * first refresh.
     */
    protected void wireEvents() {
    }

    protected void refresh() {
    }

    protected void progress(ProgressCollection payload) {

    }

}
