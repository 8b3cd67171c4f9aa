package com.switfpass.pay.utils;

import java.security.MessageDigest;

/**
 * Stand-in for the SwiftPass plug-in's MD5 helper: the lower-case hex MD5 of the UTF-8 bytes.
 */
public class MD5 {
    public static String md5s(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
