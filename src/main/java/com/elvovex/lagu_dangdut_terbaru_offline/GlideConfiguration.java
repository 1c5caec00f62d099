package com.elvovex.lagu_dangdut_terbaru_offline;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    /**
     * Only the decode format is changed, and other builder settings keep their values.
     */
    @Override
    public void a(GlideBuilder builder) {
        //decode images preferring the ARGB_8888 format
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
