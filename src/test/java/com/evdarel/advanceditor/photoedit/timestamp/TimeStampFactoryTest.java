/*
 * Robolectric tests of TimeStampFactory.buildDisplay: stamp() builds a StampInfo with a fixed type
 * and time, and each test checks the text of the display built from it. Tests cover the five stamp
 * types, noon in 12-hour form, and a locale whose week starts on Monday.
 */
package com.evdarel.advanceditor.photoedit.timestamp;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.evdarel.advanceditor.model.StampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeStampFactoryTest {

    /**
     * Id and config path are built from the type, so each stamp type resolves its own config.
     */
    private static StampInfo stamp(final int type, final long time) {
        return new StampInfo() {
            @Override
            public String getId() {
                return "timestamp_" + type;
            }

            @Override
            public String getConfigPath() {
                return "timestamp/" + type + "/config.json";
            }

            @Override
            public long getTimeMillis() {
                return time;
            }

            @Override
            public int getType() {
                return type;
            }
        };
    }

    @Test
    public void theFiveFormatsShowTheStampsTime() {
        Calendar time = Calendar.getInstance();
        // The five-argument set keeps the current seconds and milliseconds, which none of the
        // expected texts show.
        time.set(2026, Calendar.MARCH, 5, 14, 7);
        TimeStampFactory factory = new TimeStampFactory(RuntimeEnvironment.getApplication());
        // Index is the stamp type: 24-hour time, 12-hour time with a lowercase suffix, hours and
        // minutes without a separator, the weekday and the month with day in capitals.
        String[] expected = {"14:07", "2:07pm", "1407", "THURSDAY", "MARCH 5"};
        for (int type = 0; type < 5; type++) {
            EditorDisplay display = factory.buildDisplay(RuntimeEnvironment.getApplication(), stamp(type, time.getTimeInMillis()), new RectF(0, 0, 300, 300));
            assertEquals(expected[type], display.getDisplay().getText());
        }
    }

    @Test
    public void theTwelveHourStampShowsNoonAsTwelve() {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 5, 12, 30);
        TimeStampFactory factory = new TimeStampFactory(RuntimeEnvironment.getApplication());
        EditorDisplay display = factory.buildDisplay(RuntimeEnvironment.getApplication(), stamp(1, time.getTimeInMillis()), new RectF(0, 0, 300, 300));
        // Noon shows as 12 in the 12-hour form, not 0.
        assertEquals("12:30pm", display.getDisplay().getText());
    }

    @Test
    public void aMondayFirstLocaleShowsTheDaysOwnWeekday() {
        Locale locale = Locale.getDefault();
        // The default locale is changed for this test and put back in finally so later tests see
        // the old one.
        Locale.setDefault(Locale.GERMANY);
        try {
            Calendar time = Calendar.getInstance();
            time.set(2026, Calendar.MARCH, 5, 14, 7);
            TimeStampFactory factory = new TimeStampFactory(RuntimeEnvironment.getApplication());
            EditorDisplay display = factory.buildDisplay(RuntimeEnvironment.getApplication(), stamp(3, time.getTimeInMillis()), new RectF(0, 0, 300, 300));
            // Under a Monday-first locale the weekday must still be the day's own, and the
            // expected text stays in English.
            assertEquals("THURSDAY", display.getDisplay().getText());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
