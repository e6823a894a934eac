/*
 * Sends a payment report on its own thread as a query string built on a base URL read from
 * SdkResources, and passes the URL to ProtocolApi.fetchText. uid is appended unencoded. num, id,
 * the version code and the optional fields are URL-encoded as UTF-8. Any exception is printed, and
 * the report is dropped.
 */
package unnamed;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;

import java.net.URLEncoder;

public final class PaymentReportThread extends Thread {
	final String uid;
	final String num;
	final String id;
	final String chargeId;
	final String alipayFailure;
	
	public PaymentReportThread(String uid, String num, String id, String chargeId,
			String alipayFailure) {
		this.uid = uid;
		this.num = num;
		this.id = id;
		this.chargeId = chargeId;
		this.alipayFailure = alipayFailure;
	}

	@Override
	public final void run() {
		StringBuffer buildReportString = new StringBuffer();
		try {
			buildReportString.append(SdkResources.getInstance().getString(-1150751232));
			buildReportString.append("?uid=" + uid);
			buildReportString.append("&num=" + URLEncoder.encode(num, "UTF-8"));
			buildReportString.append("&id=" + URLEncoder.encode(id, "UTF-8"));
			buildReportString.append("&vercode="
					+ URLEncoder.encode(SdkResources.getInstance().getString(1382771929), "UTF-8"));

			// chargeid and alifail are appended only when their values are non-null.
			if (chargeId != null) {
				buildReportString.append("&chargeid="
						+ URLEncoder.encode(chargeId, "UTF-8"));
			}
			// Braces are removed before encoding; e.g. "{code=4000}" is sent as "code%3D4000".
			if (alipayFailure != null) {
				buildReportString.append("&alifail="
						+ URLEncoder.encode(alipayFailure.replace("{", "")
								.replace("}", ""), "UTF-8"));
			}
			ProtocolApi.fetchText(buildReportString.toString());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
