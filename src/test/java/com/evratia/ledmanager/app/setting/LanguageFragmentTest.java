/*
 * Checks that picking a language restarts the app and that the next start uses that language.
 * chooseAndRestart opens the language page, taps a row, and checks that the activity finished and
 * asked for a new AdvancedActivity. It then imitates a fresh process by putting back the default
 * locale, rerunning LedApplication.onCreate and launching again. keepLocale and resetLocale
 * surround each test so the application's configuration is left as it was found.
 */
package com.evratia.ledmanager.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ListView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.base.LedApplication;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A language chosen on the drawer's language page is saved and shows at the next start. */
public class LanguageFragmentTest extends TerminalTestBase {

    private Locale startLocale;

    @Before
    public void keepLocale() {
        // This is read before the test body runs, so it holds the locale the application started
        // in.
        startLocale = RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
    }

    @After
    public void resetLocale() {
        setLocale(startLocale);
    }

    @Test
    public void chosenLanguageShowsAtNextStart() throws Exception {
        AdvancedActivity japanese = chooseAndRestart(launchApp(), 3);
        assertEquals("ja", LedApplication.getInstance().getLanguage());
        assertEquals("端末一覧", japanese.getSupportActionBar().getTitle());

        AdvancedActivity english = chooseAndRestart(japanese, 2);
        assertEquals("en", LedApplication.getInstance().getLanguage());
        assertEquals("Terminals", english.getSupportActionBar().getTitle());
    }

    /** Taps this row of the language page, then starts the app again as a new process would. */
    private AdvancedActivity chooseAndRestart(AdvancedActivity activity, int row) throws Exception {
        activity.findViewById(R.id.label_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findFragment("language").getView();
        // The row view is built from the adapter rather than taken from the ListView's children,
        // so the click does not depend on the row being laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The activity only asks for a restart. The intent is read from the shadow's record of
        // started activities and is not run.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // a new process starts in the system's locale; LedApplication.onCreate applies the saved one
        setLocale(Locale.getDefault());
        // Rerunning onCreate on the live application is what applies the saved language, after the
        // locale was reset to the default.
        LedApplication.getInstance().onCreate();
        return launchApp();
    }

    private static void setLocale(Locale locale) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
