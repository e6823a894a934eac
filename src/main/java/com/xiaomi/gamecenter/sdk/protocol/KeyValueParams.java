/*
 * Plain holder of a name, a label and a list of amounts.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import java.util.ArrayList;

public class KeyValueParams {
    String name = null;
    String label = null;
    ArrayList amounts = new ArrayList(6);
}
