package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor SDK's purchase of a fixed product (offline game), passed to the pay
 * pages as the parcelable "BuyInfo".
 */
public class MiBuyInfoOffline implements Parcelable {
    private String cpOrderId;
    private String productCode;
    private int count;

    public final String getCpOrderId() {
        return cpOrderId;
    }

    public final String getProductCode() {
        return productCode;
    }

    public final int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cpOrderId);
        out.writeString(productCode);
        out.writeInt(count);
    }

    public static final Parcelable.Creator<MiBuyInfoOffline> CREATOR = new Parcelable.Creator<MiBuyInfoOffline>() {
        public MiBuyInfoOffline createFromParcel(Parcel in) {
            MiBuyInfoOffline info = new MiBuyInfoOffline();
            info.cpOrderId = in.readString();
            info.productCode = in.readString();
            info.count = in.readInt();
            return info;
        }

        public MiBuyInfoOffline[] newArray(int size) {
            return new MiBuyInfoOffline[size];
        }
    };
}
