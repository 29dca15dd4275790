package co.valmera.app.ui.common.chatV2.selectrecipient;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.filters.ChatFilters;

import java.util.ArrayList;

import mvp.MvpView;

/** The recipient picker of a new chat, as its presenter sees it. */
public interface SelectRecipientView extends MvpView {

    void showFilters(ChatFilters filters);

    void showRecipients(ArrayList<ChatUser> recipients);
}
