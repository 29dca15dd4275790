package helpers;

import java.util.List;

import data.DataManager;

/**
 * Keeps the offline data that a logout must not lose.
 */
public final class DataHelper {

    private DataHelper() {
    }

    public static void saveList(DataManager dataManager, List offlineData) {
        dataManager.saveOfflineData(offlineData);
    }
}
