/*
 * Builds an e from spec.a and spec.b, optionally attaches an h retry policy, passes it with spec.e
 * to field a, and wraps the reply together with the spec in a g.
 */
package com.bytedance.sdk.openadsdk.i.e;

import b.a.a.b.d.h;
import b.a.a.b.d.m;

import java.io.IOException;

public class d implements b_2 {
    private b.a.a.b.g.a_2 a;

    public d() {
        a = com.bytedance.sdk.openadsdk.h.d.a();
        if (a == null) {
            a = new m();
        }
    }

    @Override
    public a_2 a(f spec) throws IOException {
        b.a.a.b.d.c request = new e(spec.a, spec.b);
        // A c of -1 keeps the request's default policy; any other value is narrowed to int.
        if (spec.c != -1L) {
            h retryPolicy = new h();
            retryPolicy.a((int) spec.c);
            request.setRetryPolicy(retryPolicy);
        }
        b.a.a.b.d.b_2 response = a.a(request, spec.e);
        return new g(response, spec);
    }
}
