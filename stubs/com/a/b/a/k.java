/* Stand-in for Volley's toolbox Volley class under its obfuscated name. */
package com.a.b.a;

import android.content.Context;

import com.a.b.o;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class k {

    /** newRequestQueue(Context): a started queue with a disk cache in the cache dir over HTTP. */
    public static o a(Context context) {
        o queue = new o(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
