/*
 * Tests with one case-insensitive regular expression whether text has the shape of an email
 * address; null gives false.
 */
package com.syvinor.shake.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmailValidator {

    private EmailValidator() {
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }

        String regex = "^[\\w.+-]+@([\\w\\-]+\\.)+[A-Z]+$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }
}
