package address

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * The server's answer to a saved address: its message and the address's id.
 */
class AddressResponse : BaseResponseModel() {
    var data: AddressData? = null

    class AddressData {
        var id: Int? = null
    }
}
