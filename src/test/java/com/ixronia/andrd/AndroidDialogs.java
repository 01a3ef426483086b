package com.ixronia.andrd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for managed dialogs: as on a phone, a dialog is created before the activity
 * prepares it, and prepared on every show. Robolectric prepares it before creating it, so its
 * views cannot be found yet.
 */
@Implements(Activity.class)
public class AndroidDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		try {
			Field shown = ShadowActivity.class.getDeclaredField("dialogForId");
			shown.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<Integer, Dialog> dialogs = (Map<Integer, Dialog>) shown.get(this);
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
				create.setAccessible(true);
				dialog = (Dialog) create.invoke(activity, id, args);
				if (dialog == null) {
					return false;
				}
				dialog.create();
				dialogs.put(id, dialog);
			}
			Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
			prepare.setAccessible(true);
			prepare.invoke(activity, id, dialog, args);
			dialog.show();
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
