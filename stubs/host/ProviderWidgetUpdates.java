/*
 * Host stand-in, not part of the app: Robolectric 4.18.1's AppWidgetManager shadow updates
 * widgets by id only, and drops updateAppWidget(ComponentName, RemoteViews) and
 * partiallyUpdateAppWidget. On a phone the first updates every placed widget of the provider, and
 * the second merges its changes into each widget's last views; this shadow does the same, so
 * that what the providers push shows under the host. robolectric.properties registers it.
 */
package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(AppWidgetManager.class)
public class ProviderWidgetUpdates extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
		Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
		for (int id : appWidgetIds) {
			RemoteViews last = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
			if (last != null) { // a phone ignores it before the widget's first full update
				last.mergeRemoteViews(views);
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}
		}
	}
}
