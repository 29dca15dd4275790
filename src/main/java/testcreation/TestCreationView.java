/*
 * Receives the wizard's loaded data from its presenter on the ui scheduler: the batches with their
 * subjects, the batch's settings, and the created test together with the data for the app-sharing
 * prompt.
 */
package testcreation;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import java.util.ArrayList;

import mvp.MvpView;

/**
 * The assign-test wizard as its presenter sees it.
 */
public interface TestCreationView extends MvpView {

    void onBatchesLoaded(ArrayList<BatchBaseModel> batches);

    void onLoadSubjects(ArrayList<NameId> subjects);

    void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings);

    void onTestCreated(TestBaseModel test, AppSharingData data);
}
