/*
 * Static helpers for a network check, MD5 hashing, and finding a phone number's region with
 * libphonenumber.
 */
package com.seldevan.haititalk.reseller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline, just like a network that is
        // not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * Lower-case hex, 32 digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // The sign argument 1 keeps the digest positive, and %032x pads the leading zeros that
            // BigInteger drops, so a digest starting with byte 0x0a still yields 32 digits,
            // beginning "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so callers get an unchecked
            // exception and need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ISO region of an E.164 number written with "+", e.g. "HT" for "+50937000000". A number
     * that can't be parsed gives null, one of no known region "ZZ".
     */
    public static String getISOCountryByPhone(String phone) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, only numbers written with "+" and a country code can be
            // parsed.
            return util.getRegionCodeForNumber(util.parse(phone, null));
        } catch (NumberParseException e) {
            return null;
        }
    }
}
