package com.gensee.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context the player databases are opened and deleted through; it wraps the application context.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }
}
