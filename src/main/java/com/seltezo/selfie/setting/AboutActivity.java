/*
 * An About screen: onCreate inflates the layout, then initViews finds the back button, the version
 * label and seven clickable rows, stretches a bottom area to fill the screen height left over, and
 * makes this activity the click listener for all of them. onClick picks the action by view id. The
 * back button finishes the activity. Two rows hand off to AppGlobals. The support row opens a
 * chooser for a SENDTO intent. Four rows open SettingWebActivity with "text" and "http" extras.
 * initViews depends on setContentView having run first, because every lookup reads the inflated
 * layout.
 */
package com.seltezo.selfie.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnetor.util.AppGlobals;
import com.melnetor.util.VersionUtil;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row is found in initViews and given this activity as its listener; onClick tells the
	 * rows apart by view id, not by these fields.
	 */
	private RelativeLayout facebookLayout;
	private RelativeLayout instagramLayout;
	private RelativeLayout supportLayout;
	private RelativeLayout thankLayout;
	private RelativeLayout serviceLayout;
	private RelativeLayout privacyLayout;
	private RelativeLayout honorLayout;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initViews, or each findViewById returns null and the casts and
		// listener calls that follow throw.
		setContentView(R.layout.activity_about);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.setting_back_btn);
		backButton.setOnClickListener(this);
		// Ripple drawables exist from API 21 on, so older devices keep the background set in the
		// layout.
		if (Build.VERSION.SDK_INT >= 21)
			backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		
		TextView mTv= (TextView) findViewById(R.id.set_version_txt);
		// The label is the update_version string, two spaces, then the name VersionUtil returns
		// for this context.
		mTv.setText(getString(R.string.update_version)+ "  "+VersionUtil.getVersionName(this));
		
		
		facebookLayout = (RelativeLayout) findViewById(R.id.model_facebook_rl);
		instagramLayout = (RelativeLayout) findViewById(R.id.model_instagram_rl);
		supportLayout = (RelativeLayout) findViewById(R.id.model_support_rl);
		thankLayout = (RelativeLayout) findViewById(R.id.model_thank_rl);

		serviceLayout = (RelativeLayout) findViewById(R.id.model_service_rl);
		privacyLayout = (RelativeLayout) findViewById(R.id.model_pravicy_rl);
		honorLayout = (RelativeLayout) findViewById(R.id.model_honor_rl);

		// The bottom area takes the screen height left over by the scroll view and the top bar
		int maxheight = appState.screenHeight;
		ScrollView sv = (ScrollView) findViewById(R.id.s);
		// measure(0, 0) passes an UNSPECIFIED spec, so the height is what the view wants. This
		// works before the first layout pass has run.
		sv.measure(0, 0);
		int bh = sv.getMeasuredHeight();
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_set_rl);
		rl.measure(0, 0);
		int th = rl.getMeasuredHeight();

		RelativeLayout ds = (RelativeLayout) findViewById(R.id.other);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ds.getLayoutParams();
		// If the two measured heights exceed screenHeight, the height is clamped to 0. Example: 1920 -
		// 1500 - 144 leaves 276 px.
		params.height = Math.max(0, maxheight - bh - th);
		// Changing params.height does nothing until a new layout pass, so one is requested on the
		// parent.
		ds.getParent().requestLayout();

		facebookLayout.setOnClickListener(this);
		instagramLayout.setOnClickListener(this);
		supportLayout.setOnClickListener(this);
		thankLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		honorLayout.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {

		// Only the four web rows use these resources.
		Resources resources = getResources();
		switch (v.getId()) {
		case R.id.setting_back_btn:
			finish();
			break;
		case R.id.model_facebook_rl:
			AppGlobals.openFacebook(this);
			break;
		case R.id.model_instagram_rl:
			AppGlobals.openInstagram(this,  "");
			break;
		case R.id.model_support_rl:
			Uri uri = Uri.parse(""); 
			String[] inittos = new String[] { "" };
			// The extras carry CC recipients, a subject and a body. The chooser lets the user pick
			// which app receives the intent.
			Intent inittoData = new Intent(Intent.ACTION_SENDTO,uri); 
			inittoData.putExtra(Intent.EXTRA_CC, inittos); 
			inittoData.putExtra(Intent.EXTRA_SUBJECT, ""); 
			inittoData.putExtra(Intent.EXTRA_TEXT, ""); 
			startActivity(Intent.createChooser(inittoData, "")); 
			break;
		case R.id.model_thank_rl:
			// The "text" extra is a string resource and "http" is the address to open. Each web
			// row differs only in these two values.
			Intent thanksIntent = new Intent(getApplicationContext(), SettingWebActivity.class);
			thanksIntent.putExtra("text", resources.getString(R.string.about_thank));
			thanksIntent.putExtra("http", "");
			// If a SettingWebActivity is already in this task, everything above it is cleared and
			// it is started with these extras, rather than a second copy being stacked.
			thanksIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(thanksIntent);
			break;
		case R.id.model_service_rl:
			Intent serviceIntent = new Intent(getApplicationContext(), SettingWebActivity.class);
			serviceIntent.putExtra("text", resources.getString(R.string.about_service));

			serviceIntent.putExtra("http", "");
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(serviceIntent);
			break;
		case R.id.model_pravicy_rl:
			Intent privacyIntent = new Intent(getApplicationContext(), SettingWebActivity.class);
			privacyIntent.putExtra("text", resources.getString(R.string.about_privacy));
			privacyIntent.putExtra("http", "https://www.baidu.com/");
			privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(privacyIntent);
			break;
		case R.id.model_honor_rl:
			Intent honorIntent = new Intent(getApplicationContext(), SettingWebActivity.class);
			honorIntent.putExtra("text", resources.getString(R.string.about_honor));
			honorIntent.putExtra("http", "");
			honorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(honorIntent);
			break;
		// Only the eight views registered in initViews send clicks here, and each has its own
		// case, so this branch is never taken for them.
		default:
			break;
		}

	}
	
	
}
