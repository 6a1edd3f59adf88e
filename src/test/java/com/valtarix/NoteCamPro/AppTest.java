/*
 * A base for app tests: one launched MainActivity per test and helpers that act on it as a user
 * would. start must run first, because every helper reads the controller and activity fields it
 * sets. idle moves the main looper's clock forward, which runs delayed posts such as timed hides
 * and lets spaced presses through, while await polls with real sleeps for work done on other
 * threads. After each test stop pauses the activity unless it already is paused.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A run of the app from its start, paused after each test so that its overlay thread ends. */
public abstract class AppTest {
    /**
     * Both fields stay null until start runs; stop checks activity, so a test that never starts
     * passes through it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Starts the app on a device with cameras facing these ways, or a back and a front one. */
    void start(int... facings) {
        // Empty varargs picks the default device with a back and a front camera.
        controller = facings.length == 0 ? StartApp.launch() : StartApp.launch(facings);
        activity = controller.get();
    }

    @After
    public void stop() {
        // Skips pausing an activity the test has already paused, as the controller would otherwise
        // pause it twice.
        if (activity != null && !activity.paused) {
            controller.pause();
        }
    }

    static void idle(int millis) {
        // idleFor advances the looper's clock by millis and runs every task due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to five seconds for the overlay thread (or another) to bring the condition about. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 250 tries of 20 ms without failing, so the caller must assert the
        // condition itself afterwards.
        for (int wait = 0; wait < 250 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(20);
        }
    }

    /** Presses the shutter a second after the last press and lets the camera deliver the picture. */
    void shoot() {
        // A second of clock first spaces this press from any earlier one.
        idle(1000);
        activity.shutterButton.performClick();
        idle(500);
    }

    /** Taps the menu button, then the settings row, and returns the row's dialog. */
    Dialog open(int row) {
        idle(1000);
        // Child 3 of the root layout is taken as the menu button by position, so reordering the
        // layout changes what is clicked.
        activity.rootLayout.getChildAt(3).performClick();
        ListView list = activity.dialogController.listView;
        // Running posted work lets the list lay out its rows before one is clicked.
        idle(0);
        // getChildAt(row) matches the position only while the list shows its first rows from the
        // top.
        list.performItemClick(list.getChildAt(row), row, row);
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /** Turns System.exit into an exception that the test catches. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Every other permission is allowed, so installing this manager and running the rest of
         * the test proceed normally.
         */
        @Override public void checkPermission(java.security.Permission permission) { }
        /**
         * The message carries the exit status, which assertExits compares with "exit 0".
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    /** Runs the action and checks that it ends the app with System.exit(0). */
    static void assertExits(Runnable action) {
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
            // Reached only when the action returns without calling System.exit.
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally, so later tests run without the trap even when the assertion
            // fails.
            System.setSecurityManager(null);
        }
    }
}
