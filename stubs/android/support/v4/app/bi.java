/*
 * Stand-in for the notification builder that the code calls under the obfuscated name bi, which
 * no package serves. Each member hands on to the served NotificationCompat.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bi {

	private final NotificationCompat.Builder builder;

	public bi(Context context) {
		builder = new NotificationCompat.Builder(context);
	}

	/** Small icon. */
	public bi a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** Title. */
	public bi a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Content intent, sent on a tap. */
	public bi a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
