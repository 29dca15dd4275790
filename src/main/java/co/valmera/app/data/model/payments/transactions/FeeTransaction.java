/*
 * Binds one instalment row from the fee APIs and moves it between components as a Parcelable.
 * Every field is read-only from outside: Gson fills it from the JSON keys, or the Parcel
 * constructor refills it in the order writeToParcel uses. Amounts stay as doubles and dates as raw
 * strings. Nothing here computes or parses them, so any arithmetic, formatting or date parsing is
 * left to the caller.
 */
package co.valmera.app.data.model.payments.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.StudentBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One instalment of a student's fee ("userFeeId" is the fee it belongs to), with its student and
 * batch for the fee lists. Dates are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; flags are 1 (yes) or 0.
 */
public class FeeTransaction implements Parcelable {

    /**
     * Without a no-arg constructor, Gson builds instances without running any constructor. Fields
     * then hold only JSON values or Java defaults: 0, 0.0 or null.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("userFeeId")
    private int userFeeId;
    /**
     * Kept as an int rather than a boolean, so callers test it against 1. A missing key reads as
     * 0.
     */
    @Expose
    @SerializedName("isActive")
    private int isActive;
    @Expose
    @SerializedName("instalmentNumber")
    private int instalmentNumber;
    @Expose
    @SerializedName("transactionName")
    private String transactionName;
    /**
     * Kept as an int that is read nowhere in this class. Its values are only passed through.
     */
    @Expose
    @SerializedName("taxType")
    private int taxType;
    @Expose
    @SerializedName("isPaid")
    private int isPaid;
    @Expose
    @SerializedName("taxValue")
    private double taxValue;
    /**
     * Stored as given; nothing here relates it to taxValue or totalAmount.
     */
    @Expose
    @SerializedName("discountedAmount")
    private double discountedAmount;
    /** The amount with its tax, as the fee lists show it. */
    @Expose
    @SerializedName("totalAmount")
    private double totalAmount;
    /**
     * Held as the raw server string. A missing receipt date stays null, so readers must check for
     * null before parsing.
     */
    @Expose
    @SerializedName("receiptDate")
    private String receiptDate;
    @Expose
    @SerializedName("dueDate")
    private String dueDate;
    @Expose
    @SerializedName("batchName")
    private String batchName;
    /**
     * The nested student object, filled by Gson and carried through the Parcel as a nested
     * Parcelable.
     */
    @Expose
    @SerializedName("student")
    private StudentBaseModel student;

    /**
     * The only constructor, used by CREATOR. Its reads mirror writeToParcel: four ints, a string,
     * two ints, three doubles, three strings and then the student. Changing one side without the
     * other shifts every later field.
     */
    protected FeeTransaction(Parcel in) {
        id = in.readInt();
        userFeeId = in.readInt();
        isActive = in.readInt();
        instalmentNumber = in.readInt();
        transactionName = in.readString();
        taxType = in.readInt();
        isPaid = in.readInt();
        taxValue = in.readDouble();
        discountedAmount = in.readDouble();
        totalAmount = in.readDouble();
        receiptDate = in.readString();
        dueDate = in.readString();
        batchName = in.readString();
        // StudentBaseModel's class loader is passed so the nested object can be rebuilt. A student
        // written as null comes back null.
        student = in.readParcelable(StudentBaseModel.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<FeeTransaction> CREATOR = new Creator<FeeTransaction>() {
        @Override
        public FeeTransaction createFromParcel(Parcel in) {
            return new FeeTransaction(in);
        }

        @Override
        public FeeTransaction[] newArray(int size) {
            return new FeeTransaction[size];
        }
    };

    /**
     * Its write order is the contract the Parcel constructor reads back. The flags are passed on
     * unchanged to the nested student.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userFeeId);
        dest.writeInt(isActive);
        dest.writeInt(instalmentNumber);
        dest.writeString(transactionName);
        dest.writeInt(taxType);
        dest.writeInt(isPaid);
        dest.writeDouble(taxValue);
        dest.writeDouble(discountedAmount);
        dest.writeDouble(totalAmount);
        dest.writeString(receiptDate);
        dest.writeString(dueDate);
        dest.writeString(batchName);
        dest.writeParcelable(student, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public int getTaxType() {
        return taxType;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getBatchName() {
        return batchName;
    }

    public StudentBaseModel getStudent() {
        return student;
    }
}
