/*
 * Displays the conversation list layout and adds no behaviour beyond what its base activity
 * supplies.
 */
package com.miverex.mood.rongim;

import android.os.Bundle;

import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;

public class ConversationListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
    }
}
