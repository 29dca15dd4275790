package co.valmera.app.data.model.chatV2;

import co.valmera.app.data.model.base.BaseResponseModel;

/** The server's answer to a report. */
public class ReportChatModel extends BaseResponseModel {
}
