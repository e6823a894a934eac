/*
 * A callback: on code 0 it stores the results of the Il and if_ calls on
 * com.xiaomi.gamecenter.sdk.b.I() as the activity's accountId and accountToken. Any other code
 * changes nothing.
 */
package sky.qixia.app.mi;

final class SdkLoginListener implements com.xiaomi.gamecenter.sdk.e
{
  final J2ABMIDletActivity activity;

  SdkLoginListener(J2ABMIDletActivity j2abmidletactivity)
  {
    activity = j2abmidletactivity;
  }

  @Override
  public final void I(int i)
  {
    switch (i)
    {
      case 0:
    	activity.accountId = com.xiaomi.gamecenter.sdk.b.I().Il();
        activity.accountToken = com.xiaomi.gamecenter.sdk.b.I().if_();
        break;
      default:
        break;
    }
  }
}
