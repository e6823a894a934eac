/*
 * Describes one payment channel option with its name, priority, label, channel value and options;
 * the icon is looked up in SdkResources as a drawable using the id field as resource id.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.graphics.drawable.Drawable;

import com.xiaomi.gamecenter.sdk.SdkResources;

public class ChannelConfig {
    int id;
    String name;
    int priority;
    PayChannel channel;
    String label;
    KeyValueParams[] options;

    public final Drawable getIcon() {
        return SdkResources.getInstance().getDrawable(this.id);
    }

    public final String getName() {
        return this.name;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final PayChannel getChannel() {
        return this.channel;
    }

    public final String getLabel() {
        return this.label;
    }
}
