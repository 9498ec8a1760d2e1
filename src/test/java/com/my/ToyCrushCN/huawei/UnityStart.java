/*
 * Runs the app under Robolectric as a console: main runs the single test play through JUnitCore
 * and exits with 0 or 1. play reads one command per line of standard input until end of input. The
 * first word picks an AdMobUnityActivity method by name and by its count of non-Context
 * parameters, and the other words fill the arguments in order. After each call the main looper is
 * drained, and the return value, any started intents and any new toast are printed. Static methods
 * are called with no target, the others on AdMobUnityActivity.instance().
 */
package com.my.ToyCrushCN.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, no test: it does Unity's part. It launches the app under Robolectric, then reads lines of
 * "method argument…" from standard input and calls AdMobUnityActivity as the game's scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(UnityStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Log lines, Unity messages among them, print to the console as they are logged.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Unlike the tests, this takes the class from the launcher entry, but every command still
        // calls AdMobUnityActivity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Kept so that only a toast newer than the last one printed is shown; the comparison is by
        // identity.
        Toast shown = ShadowToast.getLatestToast();
        for (String line; (line = in.readLine()) != null; ) {
            // For example, "PurchaseItem coinsPack1 6.00 Coins 100coins" gives the name
            // PurchaseItem and four words. A blank line gives the name "" and ends in "no such
            // method".
            List<String> words = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
            Method method = find(words.remove(0), words.size());
            if (method == null) {
                System.out.println("no such method: " + line);
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // A Context parameter gets the activity and uses up no word, an int is parsed (a
            // non-number throws and ends play), and any other type gets the word as a String.
            for (int i = 0, word = 0; i < types.length; i++) {
                values[i] = types[i] == Context.class ? activity
                        : types[i] == int.class ? Integer.parseInt(words.get(word++)) : words.get(word++);
            }
            method.setAccessible(true);
            Object returned = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : AdMobUnityActivity.instance(), values);
            shadowOf(Looper.getMainLooper()).idle();
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + returned);
            }
            // Drains every intent started by the call, newest first.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started.toUri(0));
            }
            if (ShadowToast.getLatestToast() != shown) {
                shown = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** The method of that name whose arguments, the Context aside, are as many as given; public ones first. */
    private static Method find(String name, int arguments) {
        List<Method> methods = new ArrayList<>(Arrays.asList(AdMobUnityActivity.class.getMethods()));
        methods.addAll(Arrays.asList(AdMobUnityActivity.class.getDeclaredMethods()));
        for (Method method : methods) {
            if (method.getName().equals(name)
                    && Arrays.stream(method.getParameterTypes()).filter(type -> type != Context.class).count() == arguments) {
                return method;
            }
        }
        return null;
    }
}
