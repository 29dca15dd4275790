package co.valmera.app.ui.tutor.home.chatslist;

import android.os.Bundle;

import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.ui.base.BaseFragment;

/**
 * The home's chats tab: the user's conversations, opened on a message when a notification hands
 * one over.
 */
public class ChatsListFragment extends BaseFragment {

    private static final String ARG_MESSAGE = "param_message";

    /** The host of the chats tab. */
    public interface OnFragmentInteractionListener {
    }

    public static ChatsListFragment newInstance(DbMessage message) {
        ChatsListFragment fragment = new ChatsListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /** Loads the conversations again. */
    public void refresh() {
        loadData();
    }

    /** The tab came into view. */
    public void onTabSelected() {
        if (!isDataLoaded()) loadData();
    }

    /** The home's button on this tab starts a conversation. */
    public void onFabClicked() {
    }
}
