/*
 * One of three request forms, chosen by the public constructor used. The private constructor
 * leaves the other forms' fields null, and toString tells the forms apart by which fields are set.
 */
package com.amazon.gloria.property;

import android.net.Uri;

import java.util.Arrays;

/**
 * What a template asks for on an event, handed to listeners as it is: a command (its name and the
 * whole text, e.g. "share" and "share(x)"), an action on a uri, or a list of intents.
 */
public class AndroidIntent {
    private final String mAction;
    private final String mCommand;
    private final Uri mUri;
    private final AndroidIntent[] mIntents;

    public AndroidIntent(String action, String command) {
        this(action, command, null, null);
    }

    public AndroidIntent(String action, Uri uri) {
        this(action, null, uri, null);
    }

    public AndroidIntent(AndroidIntent[] intents) {
        this(null, null, null, intents);
    }

    private AndroidIntent(String action, String command, Uri uri, AndroidIntent[] intents) {
        mAction = action;
        mCommand = command;
        mUri = uri;
        mIntents = intents;
    }

    @Override
    public String toString() {
        if (mIntents != null) {
            return Arrays.toString(mIntents);
        }
        // Prints the action and then the uri if there is one, else the command; ("share",
        // "share(x)") prints "share share(x)". A null action prints as "null".
        return mAction + " " + (mUri != null ? mUri : mCommand);
    }
}
