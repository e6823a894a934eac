package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor SDK's recharge-card purchase, passed to the card page as the parcelable
 * "CardInfo".
 */
public class CardBuyInfo implements Parcelable {
    private final String cardNo;
    private final String cardPassword;
    private final String money;
    private final String orderText;
    private final CarrierType carrier;
    private final int time;

    public CardBuyInfo(String cardNo, String cardPassword, String money, String orderText, CarrierType carrier, int time) {
        this.cardNo = cardNo;
        this.cardPassword = cardPassword;
        this.money = money;
        this.orderText = orderText;
        this.carrier = carrier;
        this.time = time;
    }

    public final String getCardNo() {
        return cardNo;
    }

    public final String getCardPassword() {
        return cardPassword;
    }

    public final String getMoney() {
        return money;
    }

    public final String getOrderText() {
        return orderText;
    }

    public final CarrierType getCarrier() {
        return carrier;
    }

    public final int getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardNo);
        out.writeString(cardPassword);
        out.writeString(money);
        out.writeString(orderText);
        out.writeString(carrier.name());
        out.writeInt(time);
    }

    public static final Parcelable.Creator<CardBuyInfo> CREATOR = new Parcelable.Creator<CardBuyInfo>() {
        public CardBuyInfo createFromParcel(Parcel in) {
            return new CardBuyInfo(in.readString(), in.readString(), in.readString(), in.readString(),
                    CarrierType.valueOf(in.readString()), in.readInt());
        }

        public CardBuyInfo[] newArray(int size) {
            return new CardBuyInfo[size];
        }
    };
}
