// Stand-in for the maker's library com.app.mylib, which is not to be had: written from its callers here.
package com.app.mylib.util;

/**
 * Text appended to what the app shares.
 */
public class ShareInfo {
    public static final String SHARE_SUFFIX = "\nShared from Girlfriend Photo Editor";
}
