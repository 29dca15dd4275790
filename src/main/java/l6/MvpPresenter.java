package l6;

import mvp.DetachablePresenter;

/** Loads the batches or courses to pick from, and the video template's form for the one picked. */
public interface MvpPresenter<V extends MvpView> extends DetachablePresenter<V> {

    void fetchRecipients(String type);

    void fetchTemplateForm(String templateId, String courseId, String batchId);
}
