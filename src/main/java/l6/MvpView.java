package l6;

import co.valmera.app.data.model.grow.videos.TemplateForm;
import co.valmera.app.data.model.notifications.NotificationRecipientsModel;

/** The recipient-details screen (batches or courses of a notification, or a video template's pick). */
public interface MvpView extends mvp.MvpView {

    void openVideoEditor(TemplateForm form);

    void onRecipientsLoaded(NotificationRecipientsModel data, String type);
}
