/*
 * Keeps the account credentials both in a static in-memory instance and in an encrypted file in
 * the app's files directory. parseAndSave parses a JSON credential string, makes it the current
 * instance and rewrites the file. loadFromFile decrypts the file and feeds its JSON back through
 * parseAndSave, so loading also rewrites the file. getCached hands out the instance only while the
 * file still exists, and deleteFile clears both the file and the instance.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.SdkResources;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

import unnamed.CipherUtil;
import unnamed.DeviceUtils;

public final class LocalCredentialCache {
    private static LocalCredentialCache cached = null;
    String uid;
    String key;
    String secret;
    String token;
    String name;
    String extra;
    long expireTime;

    /**
     * A missing file also clears the in-memory instance, so removing the file drops the
     * credentials on the next call even if they were parsed earlier.
     */
    public static LocalCredentialCache getCached() {
        File file = cacheFile();
        if (file == null || !file.exists()) {
            cached = null;
        }
        return cached;
    }

    /**
     * Requires uid, key, secret, token, name and expireTime; if any is missing or mistyped the
     * call throws internally, returns null and leaves the previous instance in place. extra is
     * optional and defaults to an empty string. Null or empty input returns null without touching
     * the cache.
     */
    public static LocalCredentialCache parseAndSave(String str) {
        LocalCredentialCache localCredentialCache = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                LocalCredentialCache localCredentialCache2 = new LocalCredentialCache();
                JSONObject jSONObject = new JSONObject(str);
                localCredentialCache2.uid = jSONObject.getString(ProtocolKeys.UID);
                localCredentialCache2.key = jSONObject.getString(ProtocolKeys.KEY);
                localCredentialCache2.secret = jSONObject.getString(ProtocolKeys.SECRET);
                localCredentialCache2.token = jSONObject.getString(ProtocolKeys.TOKEN);
                localCredentialCache2.name = jSONObject.getString(ProtocolKeys.NAME);
                if (jSONObject.has(ProtocolKeys.EXTRA)) {
                    localCredentialCache2.extra = jSONObject.getString(ProtocolKeys.EXTRA);
                } else {
                    localCredentialCache2.extra = "";
                }
                localCredentialCache2.expireTime = jSONObject.getLong(ProtocolKeys.EXPIRE_TIME);
                // The instance becomes current before the file write, and a failed write is only
                // printed, so the parsed object is still returned.
                cached = localCredentialCache2;
                File file = cacheFile();
                if (file != null) {
                    // Stored as: device fingerprint + separator + raw JSON, encrypted as a whole
                    String it = DeviceUtils.getHardwareInfo(b.I().getContext()) +
                            SdkResources.getInstance().getString(-392366082) + str;
                    RandomAccessFile randomAccessFile = null;
                    try {
                        byte[] it2 = CipherUtil.encrypt(it.getBytes(), SdkResources.getInstance().getString(100966057).getBytes());
                        randomAccessFile = new RandomAccessFile(file, "rw");
                        // Truncates first so a shorter ciphertext does not leave bytes of an
                        // older, longer one at the end of the file.
                        randomAccessFile.setLength(0);
                        randomAccessFile.write(it2);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        try {
                            randomAccessFile.close();
                        } catch (Exception e3) {
                        }
                    }
                }
                localCredentialCache = localCredentialCache2;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return localCredentialCache;
    }

    public static void loadFromFile() {
        File file = cacheFile();
        if (file != null && file.exists()) {
            String it = SdkResources.getInstance().getString(-392366082);
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                // Reads the whole file into one buffer; the decrypted text is split on the same
                // separator string that parseAndSave wrote, and String.split treats that separator
                // as a regular expression.
                byte[] bArr = new byte[(int) randomAccessFile.length()];
                randomAccessFile.read(bArr);
                String[] split = new String(CipherUtil.decrypt(bArr, SdkResources.getInstance().getString(100966057).getBytes())).split(it);
                String it2 = DeviceUtils.getHardwareInfo(b.I().getContext());
                // Ignore a cache written on another device
                if (!split[0].equals(it2)) {
                    return;
                }
                // Any failure here, including a missing second part, is printed and leaves the
                // in-memory instance unchanged.
                parseAndSave(split[1]);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    randomAccessFile.close();
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Removes the file if it is present and clears the in-memory instance.
     */
    public static void deleteFile() {
        File file = cacheFile();
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
        cached = null;
    }

    private static File cacheFile() {
        // in the app's own files, where other apps can't read it
        return new File(b.I().getContext().getFilesDir(), SdkResources.getInstance().getString(125727015));
    }

    public final String getToken() {
        return this.token;
    }

    public final String getUid() {
        return this.uid;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSecret() {
        return this.secret;
    }
}
