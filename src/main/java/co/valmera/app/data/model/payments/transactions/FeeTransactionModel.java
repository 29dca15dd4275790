/*
 * Wraps a base response and binds its "data" array to a list of FeeTransaction. getTransactionList
 * returns null when "data" is absent and an empty list when the array is empty.
 */
package co.valmera.app.data.model.payments.transactions;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of instalments under "data".
 */
public class FeeTransactionModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private ArrayList<FeeTransaction> transactionList;

    public ArrayList<FeeTransaction> getTransactionList() {
        return transactionList;
    }
}
