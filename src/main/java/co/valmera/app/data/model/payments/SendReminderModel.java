package co.valmera.app.data.model.payments;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * The answer to a fee reminder: its message.
 */
public class SendReminderModel extends BaseResponseModel {
}
