package com.miverex.mood.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placed over a screen's content in its layout, this view shows the state of a load:
 * 1 network error, 2 loading, 3 no data, 4 hidden (the content shows), 5 no data or failure
 * that can be retried. In states 1 and 5 a tap on the layout calls the listener given to
 * setOnLayoutClickListener, so the caller can load again.
 */
public class EmptyLayout extends LinearLayout {

    private static final int NETWORK_ERROR = 1;
    private static final int NETWORK_LOADING = 2;
    private static final int NODATA = 3;
    private static final int HIDE_LAYOUT = 4;
    private static final int NODATA_ENABLE_CLICK = 5;

    private final ProgressBar progressBar;
    private final TextView txtMessage;
    private final TextView txtRetry;
    private int errorState = NETWORK_LOADING;
    /** Text given by the caller for the no-data states; dropped when a new load starts. */
    private String errorMessage;
    private View.OnClickListener layoutClickListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        progressBar = new ProgressBar(context);
        txtMessage = new TextView(context);
        txtMessage.setGravity(Gravity.CENTER);
        txtRetry = new TextView(context);
        txtRetry.setGravity(Gravity.CENTER);
        txtRetry.setText("点击屏幕重新加载");
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(txtMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(txtRetry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The layout takes every tap so nothing behind it is touched; in the error states the tap
        // means "retry".
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((errorState == NETWORK_ERROR || errorState == NODATA_ENABLE_CLICK)
                        && layoutClickListener != null) {
                    layoutClickListener.onClick(v);
                }
            }
        });
        // Starts in the loading look; its visibility is left as the layout file set it.
        txtMessage.setText("加载中...");
        txtRetry.setVisibility(View.GONE);
    }

    /** The listener called when the user taps the layout in an error state. */
    public void setOnLayoutClickListener(View.OnClickListener listener) {
        layoutClickListener = listener;
    }

    /** Shows the text now, and in the no-data states until the next load starts. */
    public void setErrorMessage(String msg) {
        errorMessage = msg;
        txtMessage.setText(msg);
    }

    public void setErrorType(int type) {
        errorState = type;
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        boolean retry = type == NETWORK_ERROR || type == NODATA_ENABLE_CLICK;
        txtRetry.setVisibility(retry ? View.VISIBLE : View.GONE);
        if (type == NETWORK_LOADING || type == HIDE_LAYOUT) {
            errorMessage = null;
        }
        switch (type) {
            case NETWORK_ERROR:
                txtMessage.setText("网络异常，请检查网络设置");
                break;
            case NETWORK_LOADING:
                txtMessage.setText("加载中...");
                break;
            case NODATA:
            case NODATA_ENABLE_CLICK:
                txtMessage.setText(errorMessage != null ? errorMessage : "暂无数据");
                break;
            default:
                break;
        }
    }
}
