/*
 * Only supplies a layout id; initData is empty, so everything the screen does comes from the
 * fragment declared in act_chat_room_theme.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;

import com.midalio.android.fate_it.ui.base.BaseFragmentActivity;
import com.ralrarix.xl.R;

/** The theme rooms: hosts ThemeMatchFragment, whose tiles match the user into a room. */
public class ChatRoomThemeActivity extends BaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_chat_room_theme;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
