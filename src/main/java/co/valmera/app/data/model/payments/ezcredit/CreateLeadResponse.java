package co.valmera.app.data.model.payments.ezcredit;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * The answer to paying an instalment.
 */
public class CreateLeadResponse extends BaseResponseModel {
}
