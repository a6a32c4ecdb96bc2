package com.rennotra;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's {@link RequestOptions}, the type {@link GlideRequests} keeps its options in.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
