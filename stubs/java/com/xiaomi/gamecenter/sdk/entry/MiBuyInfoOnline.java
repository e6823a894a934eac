package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor SDK's online purchase description, passed to the pay pages as the
 * parcelable "BuyInfo".
 */
public class MiBuyInfoOnline implements Parcelable {
    private String cpOrderId;
    private String cpUserInfo;
    private int amount;

    public final void I(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public final void l(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public final void I(int amount) {
        this.amount = amount;
    }

    public final String getCpOrderId() {
        return cpOrderId;
    }

    public final String getCpUserInfo() {
        return cpUserInfo;
    }

    public final int getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cpOrderId);
        out.writeString(cpUserInfo);
        out.writeInt(amount);
    }

    public static final Parcelable.Creator<MiBuyInfoOnline> CREATOR = new Parcelable.Creator<MiBuyInfoOnline>() {
        public MiBuyInfoOnline createFromParcel(Parcel in) {
            MiBuyInfoOnline info = new MiBuyInfoOnline();
            info.cpOrderId = in.readString();
            info.cpUserInfo = in.readString();
            info.amount = in.readInt();
            return info;
        }

        public MiBuyInfoOnline[] newArray(int size) {
            return new MiBuyInfoOnline[size];
        }
    };
}
