/*
 * Builds view intents for a URI and starts them from the given context. startIntentWithURL passes
 * no package or app URI, so its intent always opens browserUri.
 */
package ly.appt.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class IntentHelper {

	public static void startIntentWithURL(Context context, String uri) {
		Intent launchIntent = getIntent(context, null, null, uri);
		// A non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
		context.startActivity(launchIntent);
	}

	private static Intent getIntent(Context context, String packageName, String appUri, String browserUri) {
		Intent intent;

		// Missing either value falls back to the browser URI.
		if (appUri == null || packageName == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUri));
			return intent;
		}

		try {
			// A missing package is only logged, and the app URI is used anyway.
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));

		return intent;
	}

}
