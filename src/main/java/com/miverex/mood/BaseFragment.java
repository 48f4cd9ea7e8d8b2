/*
 * Empty support-library Fragment subclass; it declares no fields, methods or overrides of its own.
 */
package com.miverex.mood;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
