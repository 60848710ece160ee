/*
 * Host stand-in, not part of the app: Robolectric 4.18.1's AppWidgetManager shadow updates
 * widgets by id only, and drops updateAppWidget(ComponentName, RemoteViews). On a phone that call
 * updates every placed widget of the provider; this shadow does the same, so that what the
 * providers push by component shows under the host. robolectric.properties registers it.
 */
package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ProviderWidgetUpdates extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
