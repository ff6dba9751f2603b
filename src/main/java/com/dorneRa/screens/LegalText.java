/*
 * Shows the legal notice screen and records that it was accepted. onCreate installs an inflater
 * factory that gives every inflated Button the Roboto typeface, then initializeControl builds the
 * layout and the toolbar. Pressing accept opens IntroScreenActivity flagged as a first launch,
 * stores isthisfirstlaunch = 1 in the FirstBootup preferences and closes this screen.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.utils.Utility;

/**
 * This class is responsible for UI for Legal Text screen
 *
 */
public class LegalText extends AppCompatActivity {

	private Button mAccept;
	/**
	 * Editor for the FirstBootup preferences; it is created in initializeControl and written only
	 * by the accept button's listener.
	 */
	SharedPreferences.Editor editor;

	private void initializeControl() {
		setContentView(R.layout.legal_text);

		mAccept = (Button) findViewById(R.id.bLDAccept);
		setToolbar();
		editor = getSharedPreferences("FirstBootup", MODE_PRIVATE).edit();

		// The intro screen is started first, then the flag is committed synchronously so it is on
		// disk before this activity goes away, and finish removes the legal screen from the back
		// stack.
		mAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent RegLoAction = new Intent(
						CobraApplication.getAppContext(),
						IntroScreenActivity.class);
				RegLoAction.putExtra("FIRST_TIME_LAUNCH", true);
				startActivity(RegLoAction);
				editor.putInt("isthisfirstlaunch", 1);
				editor.commit();
				finish();
			}
		});

	}


	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_legal);
		CustomTextviewRobotoMedium toolbarTitle = (CustomTextviewRobotoMedium) toolbar.findViewById(R.id.toolbar_title);
		ImageView toolbarBack = (ImageView) toolbar.findViewById(R.id.toolbarBack);
		toolbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbarTitle.setText(getResources().getString(R.string.legal_notice_text));
		setSupportActionBar(toolbar);
		// The action bar's own title and home/up icon are cleared, so only the toolbar's custom
		// title view and back image show.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	private void nullifyResources() {
		mAccept.setOnClickListener(null);
		mAccept=null;

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Typeface TYPEFACE_MEDIUM = TypefaceManager.typeface_roboto_regular(this);
		// The factory is set before super.onCreate because a LayoutInflater takes only one factory
		// and AppCompat installs its own during onCreate. Whatever tryInflate returns, null
		// included, is handed back unchanged, and only Button instances get the typeface.
		LayoutInflater.Factory factory = new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = Utility.tryInflate(name, context, attrs);
				if (view instanceof Button) {
					((Button) view).setTypeface(TYPEFACE_MEDIUM);
				}
				return view;
			}
		};
		getLayoutInflater().setFactory(factory);

		super.onCreate(savedInstanceState);

		initializeControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		nullifyResources();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
