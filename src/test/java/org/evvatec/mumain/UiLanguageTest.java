/*
 * Tests UiLanguage. of() takes the Locale key from the [UI] section of config.ini in the app's
 * external files directory and falls back to the device language. text() returns the caller's
 * Vietnamese, a Tagalog translation, or the English string. Each test starts with a Filipino
 * device, so "tl" is the device-language answer throughout.
 */
package org.evvatec.mumain;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiLanguageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void deviceSpeaksFilipino() {
        Locale.setDefault(new Locale("fil"));
    }

    /**
     * This is static so that MuActivityTest can write the config before launching the activity.
     */
    static void writeConfig(String ini) throws Exception {
        // Latin-1 writes each char as one byte, so 0xFF stands for a byte that UTF-8 cannot read.
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config.ini")
                .toPath(), ini.getBytes(StandardCharsets.ISO_8859_1));
    }

    private String of(String ini) throws Exception {
        writeConfig(ini);
        return UiLanguage.of(context);
    }

    @Test
    public void localeOfTheUiSectionOverridesTheDevice() throws Exception {
        // The section name matches in any case, a Locale under [Game] is ignored, and "vi_VN"
        // reduces to "vi".
        assertEquals("vi", of("[Game]\nLocale=de\n[ui]\nLocale=vi_VN\n"));
        // Only the first Locale in the section counts. Here that is "de", which is not a supported
        // UI language, so the result falls back to English.
        assertEquals("en", of("[UI]\nLocale=de\nLocale=vi\n"));
        assertEquals("tl", of("[UI]\nLocale=\nLocale=vi\n"));
        // A Locale after the next section header no longer belongs to [UI].
        assertEquals("tl", of("[UI]\n[Game]\nLocale=vi\n"));
        Locale.setDefault(Locale.ENGLISH);
        // Spaces are trimmed, and "fil" maps to "tl" from the config as it does from the device.
        assertEquals("tl", of("[UI]\n  Locale=fil_PH  \n"));
    }

    @Test
    public void withoutAReadableLocaleTheDeviceLanguageHolds() throws Exception {
        assertEquals("tl", UiLanguage.of(context));
        // 0xFF makes the file unreadable as UTF-8, so the device language is used.
        assertEquals("tl", of("[UI]\nLocale=vi\u00FF\n"));
        of("[UI]\nLocale=vi\n");
        // ofDevice ignores config.ini even when it names a supported language.
        assertEquals("tl", UiLanguage.ofDevice());
    }

    @Test
    public void textIsTheCallersVietnameseTheTagalogTableOrTheEnglish() {
        assertEquals("Đang khởi động game…", UiLanguage.text("vi", "Starting the game…", "Đang khởi động game…"));
        assertEquals("Sinisimulan ang laro…", UiLanguage.text("tl", "Starting the game…", "Đang khởi động game…"));
        // A string missing from the Tagalog table comes back in English.
        assertEquals("Loading", UiLanguage.text("tl", "Loading", "Đang tải"));
        assertEquals("Starting the game…", UiLanguage.text("en", "Starting the game…", "Đang khởi động game…"));
    }
}
