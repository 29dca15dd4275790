package filters;

import co.valmera.app.data.model.chatV2.filters.UserType;

import java.util.ArrayList;

import mvp.MvpView;

/** The full list of one chat filter (batches or courses). */
public interface FiltersView extends MvpView {

    void showFilterItems(ArrayList<UserType> items);
}
