package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvotec.share.ChannelUtil;
import com.ixvotec.util.NativeUtil;

/** The spring festival share screen: the song's H5 page share, sent with the bless sentence of that type. */
public class SpringShareActivity extends ShareActivity {
    private static final String EXTRA_TYPE = "type";

    public static void invokeActivity(Activity activity, int type) {
        activity.startActivity(new Intent(activity, SpringShareActivity.class).putExtra(EXTRA_TYPE, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ChannelUtil.sShareContentType = 0;
        ChannelUtil.BLESS_SENTENCES_INDEX = getIntent().getIntExtra(EXTRA_TYPE, -1);
        ChannelUtil.sSongName = NativeUtil.getSongName();
        ChannelUtil.sScore = NativeUtil.getScore();
        super.onCreate(savedInstanceState);
    }
}
