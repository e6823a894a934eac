/*
 * Keeps only a reference to its activity and declares no methods of its own.
 */
package sky.qixia.app.mi;

import com.xiaomi.gamecenter.sdk.f;

final class SdkStatusListener implements f
{
  final J2ABMIDletActivity activity;

  SdkStatusListener(J2ABMIDletActivity j2abmidletactivity)
  {
    activity = j2abmidletactivity;
  }
}
