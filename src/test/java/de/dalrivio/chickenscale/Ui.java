package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Test helpers that act on a screen as a user does: tap a labelled button, read a text. */
final class Ui {

	private Ui() {}

	static void tap(Activity activity, int label)
	{
		Button button = find(activity.getWindow().getDecorView(), activity.getString(label));
		assertTrue("no button " + activity.getString(label), button != null);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button find(View view, String label)
	{
		if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				Button found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
	}

	/** The message of the latest dialog. */
	static String message()
	{
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** Answers the latest dialog with its button (AlertDialog.BUTTON_POSITIVE, ...) and returns its message. */
	static String answer(int button)
	{
		String message = message();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** Picks a day in the open date dialog; month counts from 0 as in Calendar. */
	static void pickDate(int year, int month, int day)
	{
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets up the screen that the given one started last, as Android would open it. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, for work that arrives from other threads. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
