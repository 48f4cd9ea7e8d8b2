/*
 * Shows a screen with a fixed title that plays the smile animated GIF in a GifImageView; the left
 * button closes it.
 */
package com.miverex.mood.dailymodules;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 微笑模块
 *
 */
public class SmileActivity extends BaseActivity {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.gifView)
    private GifImageView gifImageView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smile);
		
		// Injection has to follow setContentView so the annotated views exist before init uses
		// them.
		ViewUtils.inject(this);
		
		init();
		
	}//onCreate method
    private void init() {
        txt_title.setText("微笑");
        try {
            // The GIF is decoded from a drawable resource; if that fails, the error is logged and
            // the view is left without a drawable.
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.smile);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
	 @OnClick(R.id.btnLeft)
	    private void goBack(View v){
	        finish();
	    }
}//class
