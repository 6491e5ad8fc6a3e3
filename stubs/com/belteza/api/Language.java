/*
 * Stand-in for the host application's translations: the text for a key from the translation
 * file (a ResourceBundle) of the given base name.
 */
package com.belteza.api;

import java.util.Locale;
import java.util.ResourceBundle;

public class Language {

    public static String getTranslatedText(String file, String key) {
        return getTranslatedText(file, key, Locale.getDefault());
    }

    public static String getTranslatedText(String file, String key, Locale locale) {
        return ResourceBundle.getBundle(file, locale).getString(key);
    }
}
