package com.xiaomi.gamecenter.sdk.protocol;

import java.util.ArrayList;

public class KeyValueParams {
    String key = null;
    String value = null;
    ArrayList pairs = new ArrayList(6);
}
