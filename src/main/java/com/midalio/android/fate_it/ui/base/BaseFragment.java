package com.midalio.android.fate_it.ui.base;

import android.support.v4.app.Fragment;

/** Base of the app's fragments (support library). */
public class BaseFragment extends Fragment {
}
