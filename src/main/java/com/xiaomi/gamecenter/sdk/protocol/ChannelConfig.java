package com.xiaomi.gamecenter.sdk.protocol;

public class ChannelConfig {
    String name;
    int priority;
    PayChannel channel;
    String label;
    KeyValueParams[] options;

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
