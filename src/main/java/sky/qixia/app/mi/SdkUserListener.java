/*
 * Keeps only a reference to its activity and declares no methods of its own.
 */
package sky.qixia.app.mi;

final class SdkUserListener implements com.xiaomi.gamecenter.sdk.d
{
  final J2ABMIDletActivity activity;

  SdkUserListener(J2ABMIDletActivity j2abmidletactivity)
  {
    activity = j2abmidletactivity;
  }
}
