/*
 * Replaces LocalActivityManager under Robolectric, so that each tab activity is built with
 * Robolectric.buildActivity and its lifecycle is driven from here. startActivity creates or reuses
 * one controller per id, marks that id current and resumes it. The dispatch methods then pass the
 * host's lifecycle on, either to the current child (resume, pause) or to every child (stop,
 * destroy). The fields currentId and resumed are shared by all of these methods, and resumed
 * decides whether switching tabs pauses the tab being left. dispatchCreate and saveInstanceState
 * do nothing, so child state is never saved or restored.
 */
package cn.dorvevia.station.game.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host part: the tab activities of a TabActivity/ActivityGroup, built by Robolectric
 * (the real LocalActivityManager fails inside ActivityThread.startActivityNow here).
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	/**
	 * The framework object behind this shadow; startActivity reads its private mParent field to
	 * find the hosting activity.
	 */
	@RealObject
	private LocalActivityManager realManager;

	/**
	 * Insertion order is kept, so dispatchStop and dispatchDestroy visit children in the order
	 * they were first started.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	private String currentId;
	/**
	 * Set true by startActivity and dispatchResume, and false by dispatchPause; dispatchPause and
	 * a tab switch pause a child only while this is true.
	 */
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = children.get(id);
		// && binds tighter than ||, so a new child is built when the id is unknown, or when the
		// intent has FLAG_ACTIVITY_CLEAR_TOP and filterEquals says it differs from the child's
		// intent; the same intent with CLEAR_TOP reuses the child.
		if (controller == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && !intent.filterEquals(controller.get().getIntent())) {
			if (controller != null) {
				// The child being replaced is torn down before its slot is reused.
				controller.pause().stop().destroy();
			}
			Class<? extends Activity> cls = classOf(intent);
			controller = Robolectric.buildActivity(cls, intent);
			// Setting the parent makes the child's getParent() return the activity that hosts the
			// tabs.
			Activity host = ReflectionHelpers.getField(realManager, "mParent");
			((ShadowActivity) Shadow.extract(controller.get())).setParent(host);
			// The child is created and started but not resumed here; it is resumed below, after
			// the previous tab has been paused.
			controller.create().start().postCreate(null);
			children.put(id, controller);
		}
		// Only a different, running tab is paused, so re-selecting the current id does not pause
		// it.
		if (currentId != null && !currentId.equals(id) && resumed) {
			children.get(currentId).pause();
		}
		currentId = id;
		// A child that finished itself during creation is not resumed.
		if (!controller.get().isFinishing()) {
			controller.resume();
		}
		resumed = true;
		return controller.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Needs an intent with an explicit component; with none, getComponent() returns null
			// and this line throws a NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = children.get(id);
		// An id that was never started gives null.
		return c == null ? null : c.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	/**
	 * Children are created in startActivity, not here.
	 */
	@Implementation
	protected void dispatchCreate(android.os.Bundle state) {
	}

	@Implementation
	protected android.os.Bundle saveInstanceState() {
		// Nothing is saved for the children.
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (currentId != null) {
			// Only the current tab is resumed; the other children stay paused.
			children.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// A host paused twice pauses its child once, because resumed is already false the second
		// time.
		if (currentId != null && resumed) {
			children.get(currentId).pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		// Every child is stopped, not just the current one.
		for (ActivityController<? extends Activity> c : children.values()) {
			c.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : children.values()) {
			c.destroy();
		}
		// After this, getActivity and getCurrentActivity return null until startActivity runs
		// again; resumed keeps its value.
		children.clear();
		currentId = null;
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}
}
